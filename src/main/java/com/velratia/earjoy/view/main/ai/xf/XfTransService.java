/*
 * Static text-to-speech helper around one SDK SpeechSynthesizer. initTrans stores the context and
 * creates the synthesizer. play reapplies parameters for the given voice on every call, then
 * speaks the text and reports progress to the caller's listener. destroy stops and releases the
 * synthesizer. play and setParam need initTrans to have run, because mTts and mContext are null
 * until then.
 */
package com.velratia.earjoy.view.main.ai.xf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.velratia.earjoy.utils.SPUtils;

public class XfTransService {

    // 语音合成对象
    private static SpeechSynthesizer mTts;

    private static Context mContext;

    private static String mEngineType = "cloud";

    private static Handler mHandler;

    /**
     * The null check lets this run even if initTrans never did.
     */
    public static void destroy(){
        if(mTts !=null){
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }

    public static void initTrans(Context context) {
        mContext = context;
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void play(String text, SynthesizerListener listener, String voiceName) {
        setParam(voiceName);
        mTts.startSpeaking(text, listener);
    }

    /**
     * The voice comes from the argument and falls back to the default name when it is null or
     * empty; speed, pitch, volume and stream type are read from preferences, with each literal as
     * the fallback.
     */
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
        mTts.setParameter("stream_type", SPUtils.getInstance().getString("stream_preference", "3"));

        // Audio focus is not requested here, unlike XfTransSpeakerService, which sets this to
        // true.
        mTts.setParameter("request_audio_focus", "false");

        // 设置音频格式和保存路径
        mTts.setParameter("audio_format", "pcm");
        // Both this service and XfTransSpeakerService are given the same tts.pcm path.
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
}
