/*
 * Runs a two-way spoken translation screen: a tap on the phone or ear button starts a speech
 * recognizer, whose streamed results are assembled into one sentence and shown live. When the
 * final chunk arrives, the sentence is stored as a message in a Room table, added to the list and
 * sent to AiTranslatePresenter for translation. loadRecListSuccess then finds that stored row
 * again, saves the translation and voice name, refreshes the last list item and speaks the
 * translation. The fields type, fromLanguage, toLanguage and messageResult carry one session from
 * button tap to translation callback. initView must build the database before initUI reads it, and
 * onResume must load the languages before either button is used.
 */
package com.velratia.earjoy.view.main.ai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.ai.presenter.AiTranslatePresenter;
import com.velratia.earjoy.view.main.ai.trans.LanguageNames;
import com.velratia.earjoy.view.main.ai.trans.SelectTransActivity;
import com.velratia.earjoy.view.main.ai.trans.TransLanguageData;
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

import unnamed.AiTranslateBinding;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DeviceConnectionManager;
import unnamed.MessageAdapter;

public class AiTranslateFragment extends BaseFragment<AiTranslateBinding> implements
        AiContract.AiTranslateView, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "ChatAiDemoFragment";
    private Toast mToast;
    /**
     * Keeps insertion order, so a walk over its keys yields values in the order they were put in.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private TransLanguageData toLanguage;
    private TransLanguageData fromLanguage;
    private MessageAdapter adapter;
    private XfMessageDatabase db;
    private XfMessageDao messageDao;
    /**
     * Mode of the current session: -1 until the first button tap, then phoneType (1) or earType
     * (2); it picks the translation direction, the spoken voice and the type saved with each
     * message.
     */
    private int type = -1;
    private int phoneType = 1;
    private String resultText;
    private int earType = 2;
    private AudioManager audioManager;
    private AudioRecord audioRecord;
    int audioResult;
    private AiTranslatePresenter aiTranslatePresenter;
    protected int status;
    private int ret = 0;
    private boolean isRecording = false;


    /**
     * Appends the bytes at the end of the file, creating the file first if needed, by opening it
     * read-write and seeking to its current length; an IOException is only printed.
     */
    private void appendFile(File file, byte[] data) {
        try {
            if (!file.exists()) { // 检查文件是否存在
                file.createNewFile(); // 如果文件不存在，则创建文件
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.seek(file.length()); // 移动到文件末尾
            raf.write(data); // 写入字节流数据
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a stored JSON string into a language object; null or empty input returns null, which
     * makes onResume fall back to its built-in default language.
     */
    private TransLanguageData getTransLanguageData(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, TransLanguageData.class);
        }
        return null;
    }

    /**
     * 获取翻译结果
     *
     * @param spText 原文本
     */
    private void getTransResult(String spText) {
        // Phone mode translates from the "from" language (fromLanguage) to the "to" language
        // (toLanguage). Ear mode passes the keys in the opposite order and switches output to the
        // speaker first.
        if (type == phoneType) {
            aiTranslatePresenter.refreshData(spText.trim(), fromLanguage.getLangKey(), toLanguage.getLangKey());
        } else {
            onSpeakerChannel();
            aiTranslatePresenter.refreshData(spText.trim(), toLanguage.getLangKey(), fromLanguage.getLangKey());
        }
    }

    /**
     * 初始化UI
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        // Builds a vertical list over the stored history, wires both language labels to the picker
        // screen and wires the two record buttons; it reads messageDao, so initView must create
        // the DAO before calling it.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        binding.rvMessage.setLayoutManager(manager);
        adapter = new MessageAdapter(getActivity(), binding.rvMessage, messageDao);
        // Only the ten rows the DAO returns are shown at start; their order is reversed before
        // being handed to the adapter.
        List<XfAiMessage> list = this.messageDao.getLatestTen();
        if (!CommonUtils.isEmpty(list)) {
            binding.layoutEmpty.setVisibility(View.GONE);
            Collections.reverse(list);
            adapter.setData(list);
            updateRecyclerViewScrollPosition("");
        } else {
            binding.layoutEmpty.setVisibility(View.VISIBLE);
            // With no history, an animated placeholder is shown instead of the list.
            Glide.with(getActivity())
                    .asGif()
                    .load(R.drawable.ic_trans)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(binding.ivEmptyTrans);

        }
        binding.rvMessage.setAdapter(adapter);

        binding.layoutHidden.setVisibility(View.GONE);
        // Opens the language picker with key_type 1 for the source side; both current labels are
        // passed so the picker knows the title of the other side too.
        binding.tvLangFrom.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SelectTransActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_title", binding.tvLangFrom.getText().toString());
            bundle.putString("key_other_title", binding.tvLangTo.getText().toString());
            bundle.putInt("key_type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        // Same picker with key_type 2 for the target side; the chosen language is read back from
        // SPUtils in onResume when this fragment resumes.
        binding.tvLangTo.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SelectTransActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_title", binding.tvLangTo.getText().toString());
            bundle.putString("key_other_title", binding.tvLangFrom.getText().toString());
            bundle.putInt("key_type", 2);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        binding.rvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //　recyclerView　拖动到顶部
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only reacts when the user starts dragging and the first item is visible, and
                // then only logs.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == 0) {
                        Log.d("aaaaaaaa", "滑動到頂部");
                    }
                }
            }

            //整个recyclerview　滑动
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The ear button recognizes the "to" language (toLanguage). Old text is cleared first so a new
        // session is not appended to the previous one.
        binding.btnEar.setOnClickListener(view -> {
            onSpeakerChannel();
            buffer.setLength(0);
            dataList.clear();
            mIatResults.clear();
            type = earType;
            showVoice();
            Log.d("aaaaaaaa", "toLanguage.getIatLanguage() =" + toLanguage.getIatLanguage());
            int ret = XfIatService.play(toLanguage.getIatLanguage(), mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                voiceViewGone();
                showTip("听写失败,错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            } else {
                showTip(getString(R.string.text_ear_begin));
            }
        });
        // The phone button opens the microphone recorder, routes audio through Bluetooth SCO,
        // clears the previous session's text and recognizes the "from" language (fromLanguage),
        // the reverse of the ear button.
        binding.btnPhone.setOnClickListener(view -> {
            onPhone();
            showVoice();
            onSpeakerEar();
            dataList.clear();
            buffer.setLength(0);
            type = phoneType;
            mIatResults.clear();
            // A non-success code from play means recognition did not start, so the voice panel is
            // hidden again and the code is shown to the user.
            int ret = XfIatService.play(fromLanguage.getIatLanguage(), mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                voiceViewGone();
                showTip("听写失败,错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            } else {
                showTip(getString(R.string.text_phone_begin));
            }
        });
        // Tapping the voice panel ends the session early through voiceViewGone, which stops the
        // recognizer.
        binding.layoutVoice.setOnClickListener(view -> {
            voiceViewGone();
        });

    }

    @SuppressLint("MissingPermission")
    private void onPhone() {
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            // 44100 Hz mono 16-bit PCM at the minimum buffer size. Capture starts only while a
            // device is connected, and RECORD_AUDIO must already be granted. The recorder of an
            // earlier tap is released first.
            if (audioRecord != null) {
                audioRecord.release();
            }
            int bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        }
    }

    /**
     * Acts only while the voice panel is visible, so calling it twice in one session (for example
     * from onError and then showTextResult) stops the recognizer and restores the buttons just
     * once.
     */
    private void voiceViewGone() {
        if (binding.layoutVoice.getVisibility() == View.VISIBLE) {
            XfIatService.stop();
            binding.layoutButtons.setVisibility(View.VISIBLE);
            binding.layoutVoice.setVisibility(View.GONE);
            binding.tvRecognizeResult.setText("");
        }
    }

    @Override
    public void initView() {
        super.initView();
        // 获取音频管理器
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // 请求音频焦点
        audioResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The presenter receives this fragment as its view and reports translations back through
        // loadRecListSuccess.
        aiTranslatePresenter = new AiTranslatePresenter(this);
        SpeechUtility.createUtility(getActivity(), "appid=" + APPID);
        // allowMainThreadQueries lets the DAO calls in this class run synchronously on the UI
        // thread; MIGRATION_1_2 is registered for the version 1 to 2 schema step.
        db = Room.databaseBuilder(getActivity(), XfMessageDatabase.class, "transAi")
                .addMigrations(MigrationHelper.MIGRATION_1_2)
                .allowMainThreadQueries()
                .build();
        messageDao = db.messageDao();
        initUI();
        XfIatService.initSpeech(getActivity());
        XfTransService.initTrans(getActivity());
    }

    /**
     * Per-session scratch state: buffer and dataList are cleared by each record button; dataList
     * holds the sentence pieces that printResult joins.
     */
    private StringBuffer buffer = new StringBuffer();
    private final String resultType = "json";
    private List<String> dataList = new ArrayList<>();

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        // Any recognizer error closes the voice panel and shows the error text in a toast.
        @Override
        public void onError(SpeechError error) {
            // 出错时调用
            Log.d(TAG, "onError " + error.getPlainDescription(true));
            voiceViewGone();
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
        }

        // Called once for each streamed chunk; isLast marks the final chunk, after which
        // printResult sends the sentence on for storage and translation.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // 听写结果回调接口
            Log.d("aaaaaaaa", "onResult results = " + results.getResultString());
            // isLast等于true时会话结束。
            printResult(results, isLast);

        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 处理听写结果并显示
     *
     * @param results 听写结果
     * @param isLast  是否为最后一块
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        // Rebuilds the whole recognized sentence on every chunk from dataList, where each entry is
        // one piece; chunks either replace the last piece ("rpl") or add a new one ("apd"), and
        // the final chunk adds its words as one more piece.
        StringBuilder builder = new StringBuilder();
        try {
            Gson gson = new Gson();
            IatResultBean resultBean = gson.fromJson(results.getResultString(), IatResultBean.class);
            if (!resultBean.isLs()) {
                // For "rpl", each word drops the last entry and adds the running text, so the
                // chunk's words replace the previous last piece: with ["hello"] and words
                // "hel","lo world", the list goes ["hel"] then ["hello world"].
                if (resultBean.getPgs().equals("rpl")) {
                    // 说明满足替换
                    for (IatWsBean ws : resultBean.getWs()) {
                        for (IatCwBean cw : ws.getCw()) {
                            if (!CommonUtils.isEmpty(dataList)) {
                                dataList.remove(dataList.size() - 1);
                            }
                            builder.append(cw.getW());
                            dataList.add(builder.toString());
                        }
                    }
                } else if (resultBean.getPgs().equals("apd")) {
                    // For "apd", the chunk's words are joined with spaces into one new entry:
                    // words "good","morning" add "good morning". A chunk with any other pgs value
                    // adds nothing.
                    List<String> list = new ArrayList<>();
                    for (IatWsBean ws : resultBean.getWs()) {
                        for (IatCwBean cw : ws.getCw()) {
                            list.add(cw.getW());
                        }
                    }
                    builder.append(String.join(" ", list));
                    dataList.add(builder.toString());
                }
                StringBuilder newBuilder = new StringBuilder();
                for (String str : dataList) {
                    newBuilder.append(str);
                }
                resultText = newBuilder.toString();
            } else {
                // The words of the final chunk are added as one more entry, so the text rebuilt
                // below ends with them.
                for (IatWsBean ws : resultBean.getWs()) {
                    for (IatCwBean cw : ws.getCw()) {
                        builder.append(cw.getW());
                    }
                }
                dataList.add(builder.toString());
            }
            // Pieces are joined with no separator, so ["Hi ", "there"] gives "Hi there" and the
            // text shown always reflects the latest replacement.
            StringBuilder newBuilder = new StringBuilder();
            for (String str : dataList) {
                newBuilder.append(str);
            }
            resultText = newBuilder.toString();
            // Parsing the raw string with org.json can raise the JSONException caught at the end
            // of this method.
            new JSONObject(results.getResultString());
            // 拼接结果
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            binding.tvRecognizeResult.setText(resultText);
            // Only the final chunk triggers storage and translation, using the text currently
            // shown in the result view.
            if (isLast) {
                showTextResult(binding.tvRecognizeResult.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message of the latest session; loadRecListSuccess uses its text and time to find the
     * stored row that the translation belongs to.
     */
    XfAiMessage messageResult = new XfAiMessage();

    /**
     * Closes the voice panel, then saves the recognized sentence as a new message with an empty
     * translation and asks for its translation.
     */
    private void showTextResult(String spData) {
        voiceViewGone();
        resultText = "";
        // Empty text and the literal string "null" are skipped, so a silent session stores nothing
        // and sends no request.
        if (!TextUtils.isEmpty(spData) && !spData.equals("null")) {
            List<XfAiMessage> messages = new ArrayList<>();
            XfAiMessage message = new XfAiMessage();
            message.setResult(spData);
            message.setType(type);
            message.setTransResult("");
            message.setMessageTime(System.currentTimeMillis());
            message.setPause(false);
            // Kept before the insert so the later translation callback can look the row up by the
            // same text and timestamp.
            messageResult = message;
            messageDao.insert(message);
            messages.add(message);
            // The adapter gets a list holding only the new message.
            adapter.setData(messages);
            updateRecyclerViewScrollPosition(spData);
            getTransResult(spData);
        }
    }

    /**
     * Cancels the previous toast first, so quick messages replace each other instead of queuing.
     */
    private void showTip(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }


    /**
     * Swaps the buttons for the animated voice panel and hides the empty-history placeholder,
     * since a session is starting.
     */
    private void showVoice() {
        binding.layoutButtons.setVisibility(View.GONE);
        binding.layoutVoice.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).asGif()
                .load(R.drawable.ic_volume_black)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(binding.ivVolume);
        binding.layoutEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得音频焦点
                Log.d("aaaaaaaa", "重新获得音频焦点");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // 失去音频焦点，永久失去焦点
                Log.d("aaaaaaaa", "完全失去音频焦点");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 暂时失去音频焦点
                Log.d("aaaaaaaa", "暂时失去音频焦点");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 可以调低音量继续播放
                Log.d("aaaaaaaa", "可以调低音量继续播放");
                break;
        }
    }

    /**
     * 参数设置
     */
    private static final String APPID = "YOUR_APP_ID";

    @Override
    public void onDestroy() {
        // db.close follows the service teardown; any DAO call after this point would act on a
        // closed database.
        super.onDestroy();
        // Releases both speech services, the audio focus and the recorder when the fragment is
        // destroyed.
        XfIatService.destroy();
        XfTransService.destroy();
        db.close();
        audioManager.abandonAudioFocus(this);
        if (audioRecord != null) {
            audioRecord.release();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarDark(getActivity(), true);
    }

    /**
     * Listener for spoken playback of translations: play state changes become toasts, progress is
     * logged.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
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
        public void onBufferProgress(int percent, int beginPos, int endPos
                , String info) {
            // 合成进度
            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        // "Playback finished" is shown first; a non-null error then replaces it with the error
        // text, because showTip cancels the earlier toast.
        @Override
        public void onCompleted(SpeechError error) {
            showTip("播放完成");
            if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        // Logs the cloud session id, and for buffer events the size of the audio byte array.
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 获取与云端的会话id
            if (SpeechEvent.EVENT_SESSION_ID == eventType) {
                String sid = obj.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
                Log.d(TAG, "session id =" + sid);
            }
            if (SpeechEvent.EVENT_TTS_BUFFER == eventType) {
                byte[] audio = obj.getByteArray("buffer");
                Log.e(TAG, "EVENT_TTS_BUFFER = " + audio.length);
            }
        }
    };

    /**
     * When a device is connected, turns Bluetooth SCO off and the speakerphone on, so spoken
     * output plays through the phone speaker; with no device it changes nothing.
     */
    public void onSpeakerChannel() {
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
        }
    }


    /**
     * The reverse of onSpeakerChannel: with a device connected it starts Bluetooth SCO and turns
     * the speakerphone off, so audio goes through the connected device.
     */
    public void onSpeakerEar() {
        Log.d("aaaaaaaa", "onSpeakerEar 未能获得音频焦点，mRCSPController.isDeviceConnected() =" + DeviceConnectionManager.getInstance().isDeviceConnected());
        if (DeviceConnectionManager.getInstance().isDeviceConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setSpeakerphoneOn(false);
            audioManager.setBluetoothScoOn(true);
        }
    }

    @Override
    public AiTranslateBinding provideViewBinding(ViewGroup container) {
        return AiTranslateBinding.inflate(getLayoutInflater(), container, false);
    }

    public static AiTranslateFragment newInstance() {
        return new AiTranslateFragment();
    }

    @Override
    public String getPageName() {
        return "ai";
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    private void updateRecyclerViewScrollPosition(String spText) {
        // 这里假设每个行的高度相同
        int itemHeight = binding.rvMessage.getMeasuredHeight() == 0 && binding.rvMessage.getLayoutManager().getItemCount() == 0 ? 20 : binding.rvMessage.getMeasuredHeight() / binding.rvMessage.getLayoutManager().getItemCount();
        // The target grows with text length from a base of 300: 30 characters at row height 120
        // gives 30*120/60+300 = 360, and empty text at height 20 gives 300.
        int position = spText.length() * itemHeight / 60 + 300;

        binding.rvMessage.smoothScrollToPosition(position);
    }


    /**
     * Presenter callback for a finished translation; a null response, data, result or trans_result
     * does nothing.
     */
    @Override
    public void loadRecListSuccess(ResponseData result, boolean isFirstPage, boolean isPullRefresh, boolean hasNextPage) {
        if (result != null && result.getData() != null) {
            ResultBean resultBean = result.getData().getResult();
            if (resultBean != null && resultBean.getTrans_result() != null) {
                String dst = resultBean.getTrans_result().getDst();
                String original = messageResult.getResult();
                String voiceName;
                // The voice follows the target language of the request: toLanguage in phone mode
                // and fromLanguage in ear mode, matching the key order in getTransResult.
                if (type == phoneType) {
                    voiceName = toLanguage.getVoiceName();
                } else {
                    voiceName = fromLanguage.getVoiceName();
                }
                long messageTime = messageResult.getMessageTime();
                // The row is found by the original text and timestamp kept in messageResult, the
                // session that sent this request.
                XfAiMessage message = messageDao.findByResult(original, messageTime);
                message.setTransResult(dst);
                messageDao.updateTransResult(message.getId(), dst,voiceName);
                // The translated message replaces the last list position, or position 0 when the
                // adapter is empty.
                int itemCount = adapter.getItemCount();
                if (itemCount != 0) {
                    adapter.updateMessage(message, itemCount - 1);
                } else {
                    adapter.updateMessage(message, itemCount);
                }

                // Speaks the translation with the chosen voice; mTtsListener shows the playback
                // state.
                XfTransService.play(dst, mTtsListener,voiceName);

                updateRecyclerViewScrollPosition(dst);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a language chosen in the picker screen takes effect on return;
        // saved choices are JSON strings in SPUtils.
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        if (fromLanguage != null) {

            binding.tvLangFrom.setText(AiLangUtil.getValue(getActivity(), fromLanguage.getLangLau()));
            binding.btnPhone.setText(AiLangUtil.getValue(getActivity(), fromLanguage.getLangLau()));
        } else {
            // With no saved source language, Chinese is used: language key "cn", recognizer
            // language "zh_cn", voice "xiaoyan".
            fromLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("Chinese");
            langLau.setZh("中文");
            fromLanguage.setLangLau(langLau);
            fromLanguage.setVoiceName("xiaoyan");
            fromLanguage.setIatLanguage("zh_cn");
            fromLanguage.setDefaultName("中文");
            fromLanguage.setSelect(true);
            fromLanguage.setLangKey("cn");
            binding.tvLangFrom.setText(R.string.ai_trans_zh);
            binding.btnPhone.setText(R.string.ai_trans_zh);
        }
        // The target side loads the same way; only the source language also sets the phone
        // button's label.
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));

        if (toLanguage != null) {
            binding.tvLangTo.setText(AiLangUtil.getValue(getActivity(), toLanguage.getLangLau()));

        } else {
            // With no saved target language, English is used: language key "en", recognizer
            // language "en_us", voice "catherine".
            toLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("English");
            langLau.setZh("英语");
            toLanguage.setDefaultName("English");
            toLanguage.setSelect(true);
            toLanguage.setLangLau(langLau);
            toLanguage.setVoiceName("catherine");
            toLanguage.setIatLanguage("en_us");
            toLanguage.setLangKey("en");
            binding.tvLangTo.setText(R.string.ai_trans_en);
        }
    }
}
