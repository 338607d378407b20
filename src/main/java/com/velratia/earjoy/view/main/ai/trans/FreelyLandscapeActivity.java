/*
 * Runs a landscape two-way speech translator that shows one conversation in two message lists.
 * Tapping a language label starts dictation in that side's language. Recognizer chunks are
 * assembled by printResult, and the final text is stored through the Room DAO, shown in both lists
 * and sent to the presenter for translation. The presenter's loadRecListSuccess callback writes
 * the translation back to that row, refreshes the last item of each list and speaks it. The field
 * type records which side spoke and decides translation direction and voice, and messageResult
 * carries the stored row from showTextResult to that callback.
 */
package com.velratia.earjoy.view.main.ai.trans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvent;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ai.xf.IatCwBean;
import com.velratia.earjoy.bean.ai.xf.IatResultBean;
import com.velratia.earjoy.bean.ai.xf.IatWsBean;
import com.velratia.earjoy.bean.ai.xf.ResponseData;
import com.velratia.earjoy.bean.ai.xf.ResultBean;
import com.velratia.earjoy.database.xf.MigrationHelper;
import com.velratia.earjoy.database.xf.XfAiMessage;
import com.velratia.earjoy.database.xf.XfMessageDao;
import com.velratia.earjoy.database.xf.XfMessageDatabase;
import com.velratia.earjoy.utils.AiLangUtil;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.ai.AiContract;
import com.velratia.earjoy.view.main.ai.presenter.AiTranslatePresenter;
import com.velratia.earjoy.view.main.ai.xf.XfIatService;
import com.velratia.earjoy.view.main.ai.xf.XfTransService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceConnectionManager;
import unnamed.FreelyLandscapeBinding;
import unnamed.MessageAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
* Class：横屏逍遥模式
*/
public class FreelyLandscapeActivity extends BaseActivity<FreelyLandscapeBinding> implements AiContract.AiTranslateView, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "FreelyLandscapeActivity";

    /**
     * Kept so showTip can cancel the previous toast before showing a new one.
     */
    private Toast mToast;
    private final String resultType = "json";
    /**
     * Text rebuilt from dataList on every recognizer chunk; reset to empty in showTextResult.
     */
    private String resultText;
    /**
     * fromLanguage belongs to the phone label and toLanguage to the ear label; onResume replaces
     * both every time the screen resumes.
     */
    private TransLanguageData fromLanguage;
    private TransLanguageData toLanguage;
    /**
     * Cleared at the start of each dictation; being a LinkedHashMap, printResult walks its keys in
     * insertion order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * adapter feeds the top list and bottomAdapter the bottom list; every new message and
     * translation is pushed to both.
     */
    private MessageAdapter adapter;
    private MessageAdapter bottomAdapter;
    private AudioManager audioManager;
    int audioResult;

    private XfMessageDatabase db;
    private XfMessageDao messageDao;
    private AiTranslatePresenter aiTranslatePresenter;
    /**
     * -1 until the first tap, then phoneType or earType; showTextResult stores it on the message,
     * and getTransResult and loadRecListSuccess use it to pick direction and voice.
     */
    private int type = -1;
    private int phoneType = 1;
    private int earType = 2;
    
    private static final String APPID = "YOUR_APP_ID";

    protected int status;
    private int ret = 0;
    private StringBuffer buffer = new StringBuffer();
    /**
     * Last message inserted by showTextResult; its text and time are the key loadRecListSuccess
     * uses to find the database row.
     */
    XfAiMessage messageResult = new XfAiMessage();
    private boolean isRecording = false;

    /**
     * Segments of the current dictation; printResult replaces or appends entries and concatenates
     * them in order to get the displayed text.
     */
    private List<String> dataList = new ArrayList<>();
    /**
     * Created by onPhone only while a device is connected; released on the next phone-side tap and
     * in onDestroy.
     */
    private AudioRecord audioRecord;

    @Override
    public FreelyLandscapeBinding getViewBinding() {
        return FreelyLandscapeBinding.inflate(getLayoutInflater());
    }

    @Override
    public String getPageName() {
        return "ai";
    }

    public static TransAiActivity newInstance() {
        return new TransAiActivity();
    }

    @Override
    public void initView() {
        // Order matters: the DAO must exist before initUI, which reads stored messages and hands
        // the DAO to both adapters.
        super.initView();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested for the music stream; changes arrive in onAudioFocusChange and the
        // focus is given up in onDestroy.
        audioResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Presenter replies come back to this activity through loadRecListSuccess.
        aiTranslatePresenter = new AiTranslatePresenter(this);
        //createUtility
        SpeechUtility.createUtility(this, "appid=" + APPID);
        //database
        db = Room.databaseBuilder(this, XfMessageDatabase.class, "transAi").addMigrations(MigrationHelper.MIGRATION_1_2).allowMainThreadQueries().build();
        // allowMainThreadQueries on the builder is what lets the synchronous DAO calls here, in
        // showTextResult and in loadRecListSuccess run on the UI thread, since Room otherwise
        // rejects main-thread queries.
        messageDao = db.messageDao();
        // The speech utility is set up before the dictation and synthesis services are initialised
        // on the next lines.
        initUI();
        XfIatService.initSpeech(this);
        XfTransService.initTrans(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        //adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Fills both lists with the same stored history and wires the two language labels and the
        // voice overlay.
        binding.rvMessageTop.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this, binding.rvMessageTop, messageDao);
        // One list serves both adapters; it is reversed in place inside the first check, so the
        // bottom list also gets oldest-first order.
        List<XfAiMessage> latestTen = messageDao.getLatestTen();
        if (!CommonUtils.isEmpty(latestTen)) {
            //正序
            Collections.reverse(latestTen);
            adapter.setData(latestTen);
            // With empty text the length term is zero, so the scroll target is position 300
            // whatever item height is estimated.
            updateRecyclerViewScrollPosition("");
        }
        binding.rvMessageTop.setAdapter(adapter);

        //bottomAdapter
        LinearLayoutManager bottomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.rvMessageBottom.setLayoutManager(bottomLayoutManager);
        bottomAdapter = new MessageAdapter(this, binding.rvMessageBottom, messageDao);
        // Repeats the top list's emptiness check so the bottom list is only filled when history
        // exists.
        if (!CommonUtils.isEmpty(latestTen)) {
            bottomAdapter.setData(latestTen);
            updateBottomRecyclerViewScrollPosition("");
            updateRecyclerViewScrollPosition("");
        }
        binding.rvMessageBottom.setAdapter(bottomAdapter);

        // Ear side: routes audio to the speakerphone when a device is connected, clears the
        // previous dictation state, marks the speaker as the ear side and dictates in toLanguage.
        binding.tvEarLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeakerChannel();
                // Clearing buffer, dataList and mIatResults makes printResult start from empty
                // text for this dictation.
                buffer.setLength(0);
                dataList.clear();
                mIatResults.clear();
                type = earType;
                showVoice();
                // toLanguage is filled in onResume, so it is not null by the time a click can happen.
                Log.d("aaaaaaaa", "toLanguage.getIatLanguage() =" + toLanguage.getIatLanguage());
                // 开始识别
                int ret = XfIatService.play(toLanguage.getIatLanguage(), mRecognizerListener);
                // A failed start hides the overlay, which also stops the dictation service;
                // otherwise the overlay stays until the final result or an error.
                if (ret != ErrorCode.SUCCESS) {
                    voiceViewGone();
                    showTip("听写失败,错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                } else {
                    showTip(getString(R.string.text_ear_begin));
                }
            }
        });

        binding.tvPhoneLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone side: onPhone opens a microphone recorder, then onSpeakerEar moves the
                // route to Bluetooth SCO. Dictation runs in fromLanguage, and the state is cleared
                // as on the ear side.
                onPhone();
                showVoice();
                onSpeakerEar();
                dataList.clear();
                buffer.setLength(0);
                type = phoneType;
                mIatResults.clear();
                // 开始识别
                int ret = XfIatService.play(fromLanguage.getIatLanguage(), mRecognizerListener);
                if (ret != ErrorCode.SUCCESS) {
                    voiceViewGone();
                    showTip("听写失败,错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                } else {
                    showTip(getString(R.string.text_phone_begin));
                }
            }
        });

        // Tapping the overlay ends the dictation early through voiceViewGone.
        binding.layoutVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceViewGone();
            }
        });

    }

    @SuppressLint("MissingPermission")
    private void onPhone() {
        // Does nothing unless a device is connected, and audioRecord then keeps whatever it held
        // before.
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            // Minimum buffer for 44100 Hz mono 16-bit PCM; the recorder below is built with
            // exactly this size.
            int bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO,//单声道
                    AudioFormat.ENCODING_PCM_16BIT);//一个采样点16比特-2个字节
            // The recorder of an earlier tap is released first.
            if (audioRecord != null) {
                audioRecord.release();
            }
            //创建AudioRecorder对象
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            //开始录制
            audioRecord.startRecording();
        }

    }

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        // Of the listener callbacks only onResult and onError act: each chunk goes to printResult
        // with its last flag, and errors close the overlay and show the description.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (isLast) {
                Log.d("aaaaaaaa", "onResult 结束");
            }
            printResult(results, isLast);
        }


        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "onError " + error.getPlainDescription(true));
            voiceViewGone();
            showTip(error.getPlainDescription(true));
        }
    };

    /**
     * Rebuilds the full dictation text from one recognizer chunk, shows it in the overlay, and on
     * the last chunk hands it to showTextResult.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        StringBuilder builder = new StringBuilder();
        try {
            // The raw JSON chunk is mapped by Gson onto the result bean; ls marks the last segment
            // and pgs says whether to append or replace.
            IatResultBean iatResultBean = new Gson().fromJson(results.getResultString(), IatResultBean.class);
            if (!iatResultBean.isLs()) {
                // For "rpl", each word removes the last entry and adds the words seen so far, so
                // the words replace the last entry. For example, ["hello "] plus words "wor","ld"
                // gives ["wor"] and then ["world"].
                if (iatResultBean.getPgs().equals("rpl")) {
                    for (IatWsBean ws : iatResultBean.getWs()) {
                        for (IatCwBean cw : ws.getCw()) {
                            if (!CommonUtils.isEmpty(dataList)) {
                                // 使用ArrayList的remove方法删除最后一个元素
                                dataList.remove(dataList.size() - 1);
                            }
                            builder.append(cw.getW());
                            dataList.add(builder.toString());
                        }
                    }
                } else if (iatResultBean.getPgs().equals("apd")) {
                    List<String> words = new ArrayList<>();
                    for (IatWsBean ws : iatResultBean.getWs()) {
                        for (IatCwBean cw : ws.getCw()) {
                            words.add(cw.getW());
                        }
                    }
                    builder.append(String.join(" ", words));
                    dataList.add(builder.toString());
                }
                StringBuilder textBuilder = new StringBuilder();
                for (String item : dataList) {
                    textBuilder.append(item);
                }
                resultText = textBuilder.toString();
            } else {
                // The words of the last segment are added as one more entry, so the text rebuilt
                // from dataList just below ends with them.
                for (IatWsBean ws : iatResultBean.getWs()) {
                    for (IatCwBean cw : ws.getCw()) {
                        builder.append(cw.getW());
                    }
                }
                dataList.add(builder.toString());
            }

            // Every path rebuilds the text here, so the last segment added above is included
            // before display.
            StringBuilder textBuilder = new StringBuilder();
            for (String item : dataList) {
                textBuilder.append(item);
            }
            resultText = textBuilder.toString();

            // The parsed object is discarded; if this throws JSONException the overlay text is not
            // updated for this chunk.
            new JSONObject(results.getResultString());

            //解析数据并填充对应String
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            binding.tvVoiceResult.setText(resultText);
            // The final text is read back from the overlay view, so it is exactly what was last
            // displayed.
            if (isLast) {
                showTextResult(binding.tvVoiceResult.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the finished dictation into a stored message, shows it in both lists and starts
     * translating it.
     */
    private void showTextResult(String data) {
        // The caller already passed the text by value, so voiceViewGone clearing the overlay view
        // here loses nothing.
        voiceViewGone();
        resultText = "";
        // Empty text or the literal string "null" produces no message and no translation request.
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            List<XfAiMessage> msgs = new ArrayList<>();
            //result
            XfAiMessage fromMessage = new XfAiMessage();
            fromMessage.setResult(data);
            fromMessage.setType(type);
            fromMessage.setTransResult("");
            fromMessage.setMessageTime(System.currentTimeMillis());
            fromMessage.setPause(false);
            messageResult = fromMessage;
            // The row is inserted before the translation request so loadRecListSuccess can find it
            // by text and time.
            messageDao.insert(fromMessage);
            msgs.add(fromMessage);
            adapter.setData(msgs);
            bottomAdapter.setData(msgs);
            updateRecyclerViewScrollPosition(data);
            updateBottomRecyclerViewScrollPosition(data);
            getTransResult(data);
        }
    }

    /**
    * Method：语音识别成功，获取翻译结果
    */
    private void getTransResult(String text) {
        // The phone side translates fromLanguage to toLanguage; the ear side reverses it and first
        // switches to the speakerphone route when a device is connected.
        if (type == phoneType) {
            aiTranslatePresenter.refreshData(text.trim(), fromLanguage.getLangKey(), toLanguage.getLangKey());
        } else {
            onSpeakerChannel();
            aiTranslatePresenter.refreshData(text.trim(), toLanguage.getLangKey(), fromLanguage.getLangKey());
        }
    }

    /**
    * Method：翻译成功回调
    */
    @Override
    public void loadRecListSuccess(ResponseData response, boolean success, boolean empty, boolean error) {
        // Acts only when response, data, result and trans_result are all non-null; any null ends
        // the callback without change.
        if (response != null) {
            if (response.getData() != null) {
                ResultBean result = response.getData().getResult();
                if (result != null && result.getTrans_result() != null) {
                    String transResult = result.getTrans_result().getDst();
                    //result
                    String original = messageResult.getResult();
                    String voiceName;
                    // Translated speech uses the voice of the target language: the phone side's
                    // translation is read in toLanguage's voice, the ear side's in fromLanguage's.
                    if (type == phoneType) {
                        voiceName = toLanguage.getVoiceName();
                    } else {
                        voiceName = fromLanguage.getVoiceName();
                    }
                    long messageTime = messageResult.getMessageTime();
                    // Looks up the row stored by showTextResult using its text and timestamp, then
                    // saves the translation and voice both on the object and in the database.
                    XfAiMessage message = messageDao.findByResult(original, messageTime);
                    //把翻译结果给对应的result存起来
                    message.setTransResult(transResult);
                    message.setVoiceName(voiceName);
                    messageDao.updateTransResult(message.getId(), transResult, voiceName);
                    //更新adapter中数据
                    int count = adapter.getItemCount();
                    int bottomCount = bottomAdapter.getItemCount();
                    // The translated message is assumed to be the last item: with 11 items index
                    // 10 is updated, and an empty adapter gets index 0.
                    if (count != 0) {
                        adapter.updateMessage(message, count - 1);
                    } else {
                        adapter.updateMessage(message, count);
                    }
                    if (bottomCount != 0) {
                        // The index passed here is count from the top adapter, not bottomCount. It is
                        // correct only while both lists hold the same number of items.
                        bottomAdapter.updateMessage(message, count - 1);
                    } else {
                        bottomAdapter.updateMessage(message, count);
                    }
                    //tts
                    XfTransService.play(transResult, mTtsListener, voiceName);
                    //视图更新
                    updateRecyclerViewScrollPosition(transResult);
                    // After the text is updated and speech synthesis is started, both lists are
                    // scrolled by an amount based on the translation's length.
                    updateBottomRecyclerViewScrollPosition(transResult);
                }
            }
        }
    }

    /**
     * Method：语音播报监听
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        // Only shows progress toasts and logs. On completion with an error, the second showTip
        // cancels the completion toast so the error text remains.
        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            Log.e("MscSpeechLog_", "percent =" + percent);
        }
        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Log.e("MscSpeechLog_", "percent =" + percent);
        }
        @Override
        public void onCompleted(SpeechError error) {
            showTip("播放完成");
            if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 获取与云端的会话id
            if (SpeechEvent.EVENT_SESSION_ID == eventType) {
                // EVENT_SESSION_ID carries the cloud session id in the bundle key "session_id".
                String sid = obj.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
                Log.d(TAG, "session id =" + sid);
            }
            // 合成的音频数据
            if (SpeechEvent.EVENT_TTS_BUFFER == eventType) {
                // EVENT_TTS_BUFFER carries synthesized audio under "buffer". A bundle without that key
                // would throw on buf.length.
                byte[] buf = obj.getByteArray("buffer");
                Log.e(TAG, "EVENT_TTS_BUFFER = " + buf.length);
            }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every branch only logs; no recording or playback is paused, stopped or ducked on focus
        // changes.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得焦点
                Log.d("aaaaaaaa", "重新获得音频焦点");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // 永久丢失焦点
                Log.d("aaaaaaaa", "完全失去音频焦点");

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 暂时丢失焦点
                Log.d("aaaaaaaa", "暂时失去音频焦点");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 此时需降低音量
                Log.d("aaaaaaaa", "可以调低音量继续播放");
                break;
            default:
                break;
        }
    }

    /**
     * Shuts down the speech services, closes the database, gives up audio focus and releases the
     * recorder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        XfIatService.destroy();
        XfTransService.destroy();
        db.close();
        audioManager.abandonAudioFocus(this);
        if (audioRecord != null) {
            audioRecord.release();
        }
        // Undoes the routing that onSpeakerEar and onSpeakerChannel set while a device is connected.
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Cancelling the previous toast makes a burst of tips show only the newest instead of queueing
     * them.
     */
    private void showTip(final String str) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void showVoice() {
        binding.layoutVoice.setVisibility(View.VISIBLE);
        // Plays the animated volume drawable; DiskCacheStrategy.RESOURCE caches the decoded result
        // for repeat showings.
        Glide.with(this).asGif().load(R.drawable.ic_volume_black).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(binding.ivVoice);
    }

    private void voiceViewGone() {
        // The visibility guard makes this a no-op when the overlay is already hidden, so dictation
        // is stopped at most once per showing.
        if (binding.layoutVoice.getVisibility() == View.VISIBLE) {
            XfIatService.stop();
            binding.layoutVoice.setVisibility(View.GONE);
            binding.tvVoiceResult.setText("");
        }
    }
    /**
     * 更新Recycler自动滑动到最新项
     */
    private void updateRecyclerViewScrollPosition(String data) {
        // Estimates item height as measured height divided by item count, or 20 when both are
        // zero, then targets 300 plus text length times that height over 60. For example, 600 px
        // over 6 items with 12 characters gives 300 + 12*100/60 = 320.
        int dataLength = data.length();
        int h = binding.rvMessageTop.getMeasuredHeight();
        int size = binding.rvMessageTop.getLayoutManager().getItemCount();
        if (h == 0 && size == 0) {
            h = 20;
        } else {
            h = h / size;
        }
        int newPosition = 300 + (dataLength * h / 60);
        binding.rvMessageTop.smoothScrollToPosition(newPosition);
    }

    /**
     * Same estimate as updateRecyclerViewScrollPosition, applied to the bottom list's height and
     * item count.
     */
    private void updateBottomRecyclerViewScrollPosition(String data) {
        int dataLength = data.length();
        int h = binding.rvMessageBottom.getMeasuredHeight();
        int size = binding.rvMessageBottom.getLayoutManager().getItemCount();
        if (h == 0 && size == 0) {
            h = 20;
        } else {
            h = h / size;
        }
        int newPosition = 300 + (dataLength * h / 60);
        binding.rvMessageBottom.smoothScrollToPosition(newPosition);
    }

    /**
     * Creates the file if absent, then seeks to its current length so the bytes land after
     * existing content; an IOException is only printed.
     */
    private void appendFile(File file, byte[] buffer) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.seek(file.length());
            out.write(buffer);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Requests all three permissions together with request code 200 as soon as any one is
        // missing, which onRequestPermissionsResult handles.
        for (int i = 0; i < 3; i++) {
            if (ContextCompat.checkSelfPermission(FreelyLandscapeActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FreelyLandscapeActivity.this, permissions, 200);
                break;
            }
        }
    }

    /**
     * For request code 200, the first denied permission opens this app's system settings page and
     * stops checking the rest.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Any denied permission opens this app's system settings page. A grantResults value
            // other than PERMISSION_GRANTED counts as denied.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 200);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //from
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        // A language saved as JSON under the preference key is used as-is; if the key is empty, a
        // Chinese default is built only in memory.
        if (fromLanguage != null) {
            binding.tvPhoneLanguage.setText(AiLangUtil.getValue(FreelyLandscapeActivity.this, fromLanguage.getLangLau()));
        } else {
            fromLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("Chinese");
            langLau.setZh("中文");
            fromLanguage.setLangLau(langLau);
            fromLanguage.setDefaultName("中文");
            fromLanguage.setSelect(true);
            fromLanguage.setVoiceName("xiaoyan");
            fromLanguage.setIatLanguage("zh_cn");
            fromLanguage.setLangKey("cn");
            binding.tvPhoneLanguage.setText(R.string.ai_trans_zh);
        }
        //to
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        // The ear side falls back the same way to an English default, with its own voice,
        // dictation language and translation key.
        if (toLanguage != null) {
            binding.tvEarLanguage.setText(AiLangUtil.getValue(FreelyLandscapeActivity.this, toLanguage.getLangLau()));
        } else {
            toLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("English");
            langLau.setZh("英语");
            toLanguage.setLangLau(langLau);
            toLanguage.setDefaultName("English");
            toLanguage.setSelect(true);
            toLanguage.setVoiceName("catherine");
            toLanguage.setIatLanguage("en_us");
            toLanguage.setLangKey("en");
            binding.tvEarLanguage.setText(R.string.ai_trans_en);
        }
    }

    /**
     * Returns null for a null or empty string, otherwise the Gson mapping of the JSON.
     */
    private TransLanguageData getTransLanguageData(String data) {
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, TransLanguageData.class);
        }
        return null;
    }


    /**
     * MethodName: onSpeakerChannel()
     * Function: 扬声器设置
     */
    public void onSpeakerChannel() {
        // With a device connected, switches to communication mode with Bluetooth SCO off,
        // microphone unmuted and speakerphone on; otherwise leaves routing untouched.
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
        }
    }


    /**
     * MethodName: onSpeakerEar()
     * Function: 切换到蓝牙SCO通话通道
     */
    public void onSpeakerEar() {
        Log.d("aaaaaaaa", "onSpeakerEar 未能获得音频焦点，mRCSPController.isDeviceConnected() =" + DeviceConnectionManager.getInstance().isDeviceConnected());

        // With a device connected, enters communication mode and moves audio to Bluetooth SCO with
        // the speakerphone off; onDestroy resets this to normal mode.
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setSpeakerphoneOn(false);
            audioManager.setBluetoothScoOn(true);
        }
    }
}
