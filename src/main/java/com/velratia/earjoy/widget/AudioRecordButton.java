/*
 * Button that times how long the user holds it for a press-to-record gesture and drives an
 * AudioRecordDialog through the recording, want-to-cancel and too-short states. ACTION_DOWN marks
 * recording as started through mHandler, which launches a thread adding to mTime; ACTION_MOVE
 * switches to the cancel state when the finger leaves the button area; ACTION_UP shows the
 * too-short hint for holds under 1.5 s and then resets every flag. The long-click listener only
 * sets mReady, which ACTION_UP needs before it checks the duration.
 */
package com.velratia.earjoy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.velratia.earjoy.R;
import com.velratia.earjoy.widget.dialog.AudioRecordDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.FullRunner;

public class AudioRecordButton extends Button {

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    /**
     * Pixels the touch may go above the top edge or below the bottom edge before it counts as a
     * cancel; there is no horizontal margin.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;

    // 是否触发OnLongClick事件
    private boolean mReady;

    private int mCurrentState = STATE_NORMAL;
    private volatile boolean isRecording = false; // 已经开始录音

    private AudioRecordDialog mDialogManager;
    private volatile FullRunner fullRunner;

    private volatile float mTime;
    private static final int MODE_REAL_TIME_STREAM = 100;
    private static final int DEFAULT_MODE = MODE_REAL_TIME_STREAM; // 默认

    private InputStream is = null;

    // 为false时 pollCheckStop() 停止轮询并释放资源
    private volatile boolean isRunning = false;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new AudioRecordDialog(context);

        // The timing thread is started on each press (ACTION_DOWN), not when the view is built.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed; the flag only tells ACTION_UP
                // that a long press happened.
                mReady = true;
                return false;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    // Setting isRecording before the thread starts lets its loop run; ACTION_DOWN
                    // delivers this message synchronously through dispatchMessage, so both happen
                    // before changeState(STATE_RECORDING).
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_DIALOG_DIMISS:
                    // Posted 1000 ms after the too-short hint, so the hint stays for one second.
                    mDialogManager.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 关闭
     */
    private void close(boolean isInterrupt) {
        try {
            // A null stream throws NullPointerException, which the RuntimeException catch
            // swallows; the finally block clears both fields whenever isInterrupt is true, even
            // when close failed.
            this.is.close();
            if (isInterrupt) {
                this.is = null;
                this.fullRunner = null;
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            if (isInterrupt) {
                this.is = null;
                this.fullRunner = null;
            }
        }
    }

    /**
     * 轮询检测 isRunning，为false时停止轮询并释放资源
     */
    private void pollCheckStop() {
        // First check after 500 ms, then every 500 ms; once isRunning is false the task cancels
        // itself and the timer, then closes the stream with the fields cleared.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (!isRunning) {
                    // 轮询停止定时器
                    cancel();
                    timer.cancel();
                    // 释放资源
                    close(true);
                }
            }
        }, 500, 500);
    }

    /**
     * 计时线程，每100ms累加录音时长
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop ends when reset() or a detach clears isRecording. mTime grows by 0.1 every
            // 100 ms, so 1.5 s takes about 15 ticks.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    private AudioFinishRecorderListener audioFinishRecorderListener;
    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        audioFinishRecorderListener = listener;
    }

    /**
     * 按下、滑动、松开时切换录音状态
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN: // 按下为开始录音
            mHandler.dispatchMessage(mHandler.obtainMessage(MSG_AUDIO_PREPARED));
            changeState(STATE_RECORDING);
            break;
        case MotionEvent.ACTION_MOVE: // 滑动时判断是否需要取消
            if (isRecording) // 如果已经准备好可以进行取消的移动
            {
                if (wantToCancle(x, y)) {
                    changeState(STATE_WANT_TO_CANCEL);
                } else {
                    changeState(STATE_RECORDING);
                }
            }
            break;
        case MotionEvent.ACTION_UP:// 松开停止
            // Without a long press the gesture ends with no hint; reset still clears the time and
            // ends the timing thread.
            if (!mReady) {
                reset();
                return super.onTouchEvent(event);
            }
            Log.d("aaaaaaaa","mTime ="+ mTime );
            // A hold of about 1.2 s leaves mTime near 1.2, below 1.5, so the too-short hint shows
            // and is dismissed a second later; longer holds only reset.
            if (!isRecording || mTime < 1.5f) {
                mDialogManager.tooShort();
                mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
            }
            reset();
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the timing thread of a press that was never released.
        isRecording = false;
        super.onDetachedFromWindow();
    }

    /**
     * 恢复状态标志
     */
    private void reset() {
        isRecording = false;
        mTime = 0;
        mReady = false;
        changeState(STATE_NORMAL);
    }

    /**
     * 是否取消
     */
    private boolean wantToCancle(int x, int y) {
        // With a 200x100 button, x = 210 cancels; y = -60 cancels because it passes -50, while y =
        // 140 keeps recording because it is within 100 + 50.
        if (x < 0 || x > getWidth()) {
            return true;
        }

        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }

        return false;
    }

    /**
     * 改变录音状态
     */
    private void changeState(int state) {
        // Repeated moves within one zone return here, so the text and the dialog change only when
        // the state does.
        if (mCurrentState == state) {
            return;
        }

        mCurrentState = state;
        switch (mCurrentState) {
        case STATE_NORMAL:
            setText(R.string.str_recorder_normal);
            break;
        case STATE_RECORDING:
            setText(R.string.str_recorder_recording);
            // The recording dialog shows only once ACTION_DOWN has set isRecording; moving back
            // from the cancel zone shows it again.
            if (isRecording) {
                mDialogManager.recording();
            }
            break;
        case STATE_WANT_TO_CANCEL:
            setText(R.string.str_recorder_want_cancel);
            mDialogManager.wantToCancel();
            break;
        }
    }

}
