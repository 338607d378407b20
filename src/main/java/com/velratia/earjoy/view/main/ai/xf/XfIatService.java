/*
 * Static wrapper around one SDK SpeechRecognizer shared process-wide: initSpeech stores the
 * context and creates the recognizer, play applies per-language parameters and starts listening
 * with the caller's listener, and cancel, stop and destroy act on that same instance. All of these
 * except destroy dereference mIat without a check, so initSpeech must come first.
 */
package com.velratia.earjoy.view.main.ai.xf;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.velratia.earjoy.utils.SPUtils;

public class XfIatService {

    private static Context mContext;

    private static SpeechRecognizer mIat;

    private static String mEngineType = "cloud";
    private static String resultType = "json";

    public static void destroy(){
        if(mIat!=null){
            mIat.cancel();
            mIat.destroy();
        }
    }

    public static void initSpeech(Context context) {
        mContext = context;
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
    }

    public static int play(String language, RecognizerListener listener) {
        setParam(language);
        return mIat.startListening(listener);
    }

    /**
     * Built at class load, so it exists before initSpeech passes it on; a nonzero code is only
     * logged and nothing stops later calls.
     */
    private static InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("aaaaaaaa", "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Log.d("aaaaaaaa", "初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    /**
     * Rebuilt on each play, so changed preferences apply to the next session; language must be
     * non-null since equals is called on it, and any code outside the four listed gets the
     * separate server URL.
     */
    public static void setParam(String language) {
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);

        mIat.setParameter("result_type", resultType);
        // 设置语言
        mIat.setParameter("language", language);
        // 小语种使用单独的服务地址
        if (!language.equals("zh_cn") && !language.equals("en_us") && !language.equals("ja_jp") && !language.equals("ko_kr")) {
            mIat.setParameter("server_url", "https://dz-xf-minoritylanguage.xf-yun.com/msp.do");
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", SPUtils.getInstance().getString("iat_vadbos_preference", "5000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", SPUtils.getInstance().getString("iat_vadeos_preference", "1200"));
        mIat.setParameter("asr_ptt", SPUtils.getInstance().getString("iat_punc_preference", "1"));
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("dwa", "wpgs");
        // Every session gets the same file path under the external files directory of the context
        // stored by initSpeech.
        mIat.setParameter("asr_audio_path", mContext.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    public static void cancel(){
        mIat.cancel();
    }

    public static void stop(){
        mIat.stopListening();
    }
}
