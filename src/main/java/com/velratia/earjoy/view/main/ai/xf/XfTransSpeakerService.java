/*
 * Text-to-speech that routes playback to the loudspeaker before speaking. initTrans creates the
 * synthesizer, an AudioRoutingHelper and a main-looper Handler, all held in static fields. play
 * applies parameters, pauses current speech and switches output to the speaker, then starts
 * speaking at once or after a manufacturer-dependent delay posted on that Handler.
 * Build.MANUFACTURER checks drive both that delay and the default stream type. Every method other
 * than destroy and the manufacturer checks assumes initTrans has already run.
 */
package com.velratia.earjoy.view.main.ai.xf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.velratia.earjoy.utils.SPUtils;

import com.velratia.earjoy.view.main.ai.gpt.manager.AudioRoutingHelper;

public class XfTransSpeakerService {

    private static AudioRoutingHelper audioRoutingHelper;

    // 语音合成对象
    private static SpeechSynthesizer mTts;

    private static Context mContext;

    private static String mEngineType = "cloud";

    private static Handler mHandler;

    /**
     * The helper and the handler are assigned in the same initTrans call as mTts, so this one null
     * check covers all three.
     */
    public static void destroy(){
        if(mTts !=null){
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            audioRoutingHelper.releaseMediaPlayer();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * HONOR, Huawei, Xiaomi and OnePlus get a fixed wait in milliseconds, and any other maker gets
     * 0. Example: MANUFACTURER "xiaomi" fails the HONOR and HUAWEI checks, matches Xiaomi
     * case-insensitively and yields 1200; "Google" yields 0, so play starts at once.
     */
    private static long getDelayTime(){
        long delayTime = 0;

        if(isHONOR()){
            delayTime = 1400;
        }else if(isHuawei()) {
            delayTime = 1300;
        }else if(isXiaomi()||isOnePlus()){
            delayTime = 1200;
        }

        return delayTime;
    }
    public static void initTrans(Context context) {
        mContext = context;
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        audioRoutingHelper = new AudioRoutingHelper(mContext);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * text and listener are captured by the delayed lambda, so a posted start always runs on the
     * main thread, whatever thread called play.
     */
    public static void play(String text, SynthesizerListener listener, String voiceName) {
        setParam(voiceName);
        long delayTime = getDelayTime();
        // Current speech is paused before the route change, and the new utterance is started only
        // after the switch to the speaker has been requested.
        mTts.pauseSpeaking();
        audioRoutingHelper.playAudioThroughSpeaker();
        // 部分机型切换到扬声器后需等待一段时间再开始播放
        if(delayTime > 0){
            // Posted on mHandler, so destroy in the next 1.2 to 1.4 s drops the delayed start;
            // pause does not prevent it.
            mHandler.postDelayed(() -> {
                Log.d("AudioPlayback", "Starting audio playback after delay");
                mTts.startSpeaking(text, listener);
            }, delayTime);
        }else {
            mTts.startSpeaking(text, listener);
        }

    }

    public static void setParam(String voiceName) {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("tts_data_notify", "1");
            if (!TextUtils.isEmpty(voiceName)) {
                mTts.setParameter("voice_name", voiceName);
            } else {
                mTts.setParameter("voice_name", "xiaoyan");
            }

            //设置合成语速
            mTts.setParameter("speed", SPUtils.getInstance().getString("speed_preference", "40"));
            //设置合成音调
            mTts.setParameter("pitch", SPUtils.getInstance().getString("pitch_preference", "50"));
            //设置合成音量
            mTts.setParameter("volume", SPUtils.getInstance().getString("volume_preference", "100"));

        } else {
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name", "");
        }
        // 设置播放器音频流类型
        if (isOnePlus()) {
            mTts.setParameter("stream_type", SPUtils.getInstance().getString("stream_preference", "1"));
        } else {
            mTts.setParameter("stream_type", SPUtils.getInstance().getString("stream_preference", "3"));
        }

        // Audio focus is requested here, unlike XfTransService, which passes false.
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频格式和保存路径
        mTts.setParameter("audio_format", "pcm");
        // This is the same tts.pcm path that XfTransService uses.
        mTts.setParameter("tts_audio_path", mContext.getExternalFilesDir("msc").getAbsolutePath() + "/tts.pcm");
    }

    /**
     * 初始化监听器。
     */
    public static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("xxxxxxxxa", "InitListener init() code = " + code);
            if (code != 0) {
                Log.d("xxxxxxxxa", "初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    /**
     * The manufacturer checks compare Build.MANUFACTURER case-insensitively against a fixed name
     * and need no prior initTrans.
     */
    public static boolean isOnePlus() {
        return Build.MANUFACTURER.equalsIgnoreCase("OnePlus");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
    }

    public static boolean isHONOR() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    public static void pauseSpeaking() {
        mTts.pauseSpeaking();
    }

    public static void resumeSpeaking() {
        mTts.resumeSpeaking();
    }

    /**
     * Between play and a delayed start, startSpeaking has not yet been called for the new text.
     */
    public static boolean isSpeaking(){
        return mTts.isSpeaking();
    }
}
