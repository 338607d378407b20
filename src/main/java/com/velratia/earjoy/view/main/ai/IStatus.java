/*
 * Integer status codes for the voice flow; ChatAiActivity compares handler what values and its
 * status field against them, so they must stay distinct from the 10001 and 10005 codes that
 * handleMsg also matches.
 */
package com.velratia.earjoy.view.main.ai;

public interface IStatus {

    /**
     * 待命的状态（INIT成功，release和stop一般也回到这个状态
     */
    int STATUS_NONE = 2;
    /**
     * 引擎准备就绪，可以开始说话
     */
    int STATUS_READY = 3;
    /**
     * 开始合成（合成引擎才有，收到音频回调时。并不对外回调音频）
     */
    int STATUS_SPEAKING = 4;
    /**
     * 识别中，已经开始识别录音中的语音，尚未输出最终结果
     */
    int STATUS_RECOGNITION = 5;
    /**
     * 引擎完成合成或识别
     */
    int STATUS_FINISHED = 6;
    int STATUS_LONG_SPEECH_FINISHED = 7;

    /**
     * 手动停止，用于单词，长语音，离线命令词
     */
    int STATUS_STOPPED = 10;
    /**
     * 已开始录音，长语音 or 唤醒
     */
    int STATUS_WAITING_READY = 8001;

    /**
     * 唤醒的录音过程
     */
    int STATUS_WAKEUP_SUCCESS = 7001;
    int STATUS_WAKEUP_EXIT = 7003;

    int WHAT_MESSAGE_STATUS = 9001;
}
