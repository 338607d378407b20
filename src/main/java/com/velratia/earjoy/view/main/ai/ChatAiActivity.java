/*
 * Runs a chat screen where typed text or recognized speech goes to an AI presenter, both sides of
 * the chat appear in a RecyclerView, and each message is stored in a Room database. A user message
 * goes through showSendText: it is stored as type 2, appended to the adapter, and sent through
 * aiResultPresenter. The reply comes back in loadRecListSuccess or timeOutError and is stored and
 * shown as type 1. The speech synthesizer listener and the recognizer listener both post to
 * mainHandler, and handleMsg dispatches on msg.what. initView must open the database before initUI
 * reads history. The recognizer is created in onResume and released in onPause.
 */
package com.velratia.earjoy.view.main.ai;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ai.MessageAiBean;
import com.velratia.earjoy.bean.ai.MsgAiInfo;
import com.velratia.earjoy.bean.ai.xf.ResponseData;
import com.velratia.earjoy.bean.ai.xf.ResultBean;
import com.velratia.earjoy.database.ai.AiMessage;
import com.velratia.earjoy.database.ai.MessageDao;
import com.velratia.earjoy.database.ai.MyMessageDatabase;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.ai.presenter.AiResultPresenter;
import com.velratia.earjoy.view.main.ai.presenter.AiTranslatePresenter;
import com.velratia.earjoy.view.main.ai.sample.listener.UiMessageListener;
import com.velratia.earjoy.widget.dialog.AudioRecordDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.AsrChecker;
import unnamed.ChatAdapter;
import unnamed.ChatAiBinding;
import unnamed.RecognizerStatusListener;
import unnamed.VoiceRecognizer;

public class ChatAiActivity extends BaseActivity<ChatAiBinding> implements AiContract.AiResultView, AiContract.AiTranslateView {

    private final static String TAG = "ChatAiActivity";
    /**
     * Replaced by a new dialog on each press in showDialog; handleMsg writes recognizer text into
     * it and reads it back for the long-speech case.
     */
    private AudioRecordDialog dialog;

    private AiResultPresenter aiResultPresenter;
    private AiTranslatePresenter aiTranslatePresenter;
    private ChatAdapter adapter;
    /**
     * Written by the touch handler and by handleMsg for STATUS_RECOGNITION and STATUS_FINISHED.
     */
    protected int status;
    /**
     * True while the hold-to-talk button replaces the text field; the voice icon toggles it.
     */
    private boolean isVoice;

    private boolean isPlayer = false;// true为正在播放，false未播放任何音频或者已暂停播放
    /**
     * Play button of the message tapped last; handleMsg resets its icon once the final chunk
     * reports.
     */
    private View mView;
    /**
     * Message whose text is being spoken; its pause flag is cleared when another message is
     * tapped.
     */
    private AiMessage mData;
    protected SpeechSynthesizer mSpeechSynthesizer;
    private VoiceRecognizer myRecognizer;
    private boolean isRecording = false;
    /**
     * Text of the message spoken last; a tap on a message with different text restarts playback
     * instead of resuming.
     */
    private String mText;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMsg can touch views.
     */
    protected Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMsg(msg);
        }
    };

    public static ChatAiActivity newInstance() {
        return new ChatAiActivity();
    }

    /**
     * As soon as one of the three permissions is missing, the whole array is requested with code
     * 200.
     */
    private void checkPermission() {  // 校验录音权限
        String[] permission = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (int i = 0; i < permission.length; i++) {
            int checkpermission = ContextCompat.checkSelfPermission(this,
                    permission[i]);
            if (checkpermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permission, 200);
                return;
            }
        }
    }

    /**
     * start passes one map instance to both the availability check and the recognizer.
     */
    private Map<String, Object> fetchParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vad", "touch"); // 使用touch
        params.put("appid", Const.APPID);
        params.put("key", Const.APPKEY);
        params.put("secret", Const.SECRETKEY);
        return params;
    }

    private MyMessageDatabase db;

    private MessageDao messageDao;
    /**
     * Number of chunks in the current playback batch, or -1 before the first one; handleMsg
     * compares it with chunk reports to find the last one.
     */
    private int textSize = -1;

    /**
     * Order matters: the DAO must exist before initUI, because initUI reads getLatestTen.
     * allowMainThreadQueries lets the inserts and queries below run on the UI thread.
     */
    @Override
    public void initView() {
        super.initView();
        aiResultPresenter = new AiResultPresenter(this);
        aiTranslatePresenter = new AiTranslatePresenter(this);
        db = Room.databaseBuilder(this, MyMessageDatabase.class, "chatAi").allowMainThreadQueries().build();
        messageDao = db.messageDao();
        initAiSpeechSynthesizer();
        initUI();
        setListener();
    }

    private void setListener() {
    }

    /**
     * The listener wraps mainHandler, so synthesizer events reach handleMsg; a nonzero initTts
     * result is only logged.
     */
    private void initAiSpeechSynthesizer() {
        UiMessageListener synthesizerListener = new UiMessageListener(mainHandler);
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(synthesizerListener);

        mSpeechSynthesizer.setAppId(String.valueOf(Const.APPID));
        mSpeechSynthesizer.setApiKey(Const.APPKEY, Const.SECRETKEY);

        int result = mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        checkResult(result, "initTts");
    }

    /**
     * Builds a new recognizer on each resume; its listener also posts to mainHandler.
     */
    private void initAiVoice() {
        RecognizerStatusListener listener = new RecognizerStatusListener(mainHandler);
        //  初始化语音识别器
        myRecognizer = new VoiceRecognizer(this, listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.rvChat.setLayoutManager(manager);
        adapter = new ChatAdapter(this, binding.rvChat);
        binding.rvChat.setAdapter(adapter);
        // The rows are reversed before display, so the row scrolled to at the end is the first one
        // getLatestTen returned.
        List<AiMessage> latestTen = messageDao.getLatestTen();
        if (!CommonUtils.isEmpty(latestTen)) {
            Collections.reverse(latestTen);
            adapter.setData(latestTen, false, false);
            binding.rvChat.smoothScrollToPosition(binding.rvChat.getAdapter().getItemCount() - 1);
        } else {
            // Shown only when there is no stored history; showSendText hides it again.
            binding.layoutEmpty.setVisibility(View.VISIBLE);
        }

        binding.rvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // loadMoreData runs only when a drag starts with the first row visible.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //SCROLL_STATE_FLING惯性滑动，SCROLL_STATE_DRAGGING滑动
                    int firstItem = manager.findFirstVisibleItemPosition();
                    if (firstItem == 0) {
                        loadMoreData();
                    }
                }
            }
        });
        binding.etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reScroll();
            }
        });
        binding.etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) ChatAiActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(binding.etContent, InputMethodManager.SHOW_IMPLICIT);
                    reScroll();
                }
            }
        });
        // checkPermission runs on every tap, before the input mode flips.
        binding.ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
                if (!isVoice) {
                    binding.etContent.setVisibility(View.GONE);
                    binding.ivVoice.setBackgroundResource(R.drawable.ic_keyboard);
                    binding.btnRecord.setVisibility(View.VISIBLE);
                    hideSoftInputFromWindow(binding.layoutInput);
                    isVoice = true;
                } else {
                    isVoice = false;
                    binding.ivVoice.setBackgroundResource(R.drawable.ic_voice);
                    binding.etContent.setVisibility(View.VISIBLE);
                    binding.etContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) ChatAiActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(binding.etContent, InputMethodManager.SHOW_IMPLICIT);
                    binding.btnRecord.setVisibility(View.GONE);
                }
            }
        });
        binding.btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Because status is set to STATUS_NONE for every event, ACTION_DOWN always takes
                // its first branch.
                status = IStatus.STATUS_NONE;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:   // 按钮第一次被点击
                        if (status == IStatus.STATUS_NONE) {
                            // getAiText sets the working flag before each request. Returning false
                            // here declines the gesture, so no ACTION_UP arrives and stop() is not
                            // called.
                            if (adapter.isWorking()) {
                                ToastUtil.show(R.string.str_no_spack_tip);
                                return false;
                            }
                            // The dialog exists before start(), so early recognizer status
                            // messages can update its text.
                            showDialog();
                            start();
                            status = IStatus.STATUS_WAITING_READY;  // 修改状态 变为等待长语音输入
                            binding.btnRecord.setText(R.string.str_recorder_recording);
                        } else if (status == IStatus.STATUS_READY || status == IStatus.STATUS_SPEAKING
                                || status == IStatus.STATUS_RECOGNITION || status == IStatus.STATUS_FINISHED) {
                            stop();
                            status = IStatus.STATUS_STOPPED;
                        } else if (status == IStatus.STATUS_LONG_SPEECH_FINISHED) { // 取消
                            cancel();
                            status = IStatus.STATUS_NONE; // 将状态重置为未开始
                            binding.btnRecord.setText(R.string.str_recorder_normal);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing the button stops recognition, restores the label and dismisses
                        // the dialog if it is showing.
                        stop();
                        status = IStatus.STATUS_NONE;
                        binding.btnRecord.setText(R.string.str_recorder_normal);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isRecording) {
                            binding.btnRecord.setText(R.string.str_recorder_recording);
                        }
                        break;
                    default:
                }
                // Returning true consumes ACTION_DOWN, so the same gesture's MOVE and UP events
                // reach this listener.
                return true;
            }
        });
        binding.btnSend.setOnClickListener(v -> {
            // A send is refused while a reply is pending; empty text is ignored, and the field is
            // cleared only after a send.
            if (adapter.isWorking()) {
                ToastUtil.show(R.string.str_no_spack_tip);
                return;
            }
            String textContent = binding.etContent.getText().toString();
            if (!TextUtils.isEmpty(textContent)) {
                hideSoftInputFromWindow(binding.layoutInput);
                showSendText(textContent);
                binding.etContent.setText("");
            }
        });
        adapter.setItemClickListener(new ChatAdapter.ItemClickListener() {
            @Override
            public void onItemChatVoice(View view, int position, String voiceStr) {
            }

            @Override
            public void onItemChatPlayVoice(View view, int position, AiMessage data) {
                mView = view;
                String messageText = data.getResult();

                // Tapping a different message than the one last spoken stops the old one, drops
                // its queued chunks and clears isPause, so the new text starts fresh rather than
                // resuming.
                if (!TextUtils.isEmpty(mText) && !mText.equals(messageText)) {
                    view.setBackgroundResource(R.drawable.ic_pause);
                    mData.setPause(false);
                    mSpeechSynthesizer.stop();
                    isPause = false;
                    isPlayer = false;
                }
                // Trace for message A: the first tap speaks it (isPlayer true), the second pauses
                // it (isPause true), and the third resumes it. A tap on message B while A plays
                // goes through the switch branch above first, so B is spoken from its start.
                if (!isPlayer) {
                    data.setPause(true);
                    view.setBackgroundResource(R.drawable.ic_playing_btn);
                    if (isPause) {
                        mSpeechSynthesizer.resume();
                    } else {
                        mText = messageText;
                        mData = data;
                        // Line breaks and whitespace runs collapse to single spaces; for example
                        // "Hi\n\n there" becomes "Hi  there" and then "Hi there".
                        String replaceText = messageText.replaceAll("[\\n\\r]+", " ").replaceAll("\\s+", " ").trim();
                        // The text is split by Utils.splitLongText called with 60; textSize keeps
                        // the chunk count so the last chunk can be recognized.
                        List<Pair<String, String>> pairs = Utils.splitLongText(replaceText, 60);
                        textSize = pairs.size();
                        int result = batchSpeak(pairs);
                        checkResult(result, "batchSpeak");
                    }
                    isPlayer = true;
                } else {
                    data.setPause(false);
                    view.setBackgroundResource(R.drawable.ic_pause);
                    mSpeechSynthesizer.pause();
                    isPlayer = false;
                    isPause = true;
                }
                // Pushes the changed pause flag back into the adapter so the row's icon redraws.
                adapter.updateMessage(data, position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemTranslate(int position, AiMessage model) {
            }
        });
    }

    /**
     * Each pair's first value becomes a chunk of text, and a non-null second value becomes its
     * utterance id; the synthesizer's return code is passed back to the caller.
     */
    public int batchSpeak(List<Pair<String, String>> textList) {
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        for (Pair<String, String> pair : textList) {
            SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
            speechSynthesizeBag.setText(pair.first);
            if (pair.second != null) {
                speechSynthesizeBag.setUtteranceId(pair.second);
            }
            bags.add(speechSynthesizeBag);
        }
        return mSpeechSynthesizer.batchSpeak(bags);
    }

    private boolean isPause = false;

    /**
     * Synthesizer and recognizer events share this switch, so their what values must not collide.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10001:
                adapter.setPlaying(true);
                break;
            case 10005:
                // With 3 chunks, textSize is 3, so only an obj of "2" resets both play flags and
                // the icon.
                if (msg.obj.toString().equals(String.valueOf(textSize - 1))) {
                    isPause = false;
                    isPlayer = false;
                    mView.setBackgroundResource(R.drawable.ic_pause);
                }
                break;
            // Shows the message text in the dialog, or the default tip when obj is null.
            case IStatus.STATUS_NONE:
            case IStatus.STATUS_READY:
            case IStatus.STATUS_SPEAKING:
                String voiceTipStr = getResources().getString(R.string.str_recorder_dialog_tip);
                if (msg.obj != null) {
                    voiceTipStr = msg.obj.toString();
                }
                if (dialog != null) {
                    dialog.setVoiceText(voiceTipStr);
                }
                break;
            case IStatus.STATUS_RECOGNITION:
                status = msg.what;
                break;
            case IStatus.STATUS_FINISHED:  //  语音识别的所有结果
                // Only results with arg2 == 1 are handled. The substring tests run in order and
                // the first match wins; any other text counts as recognized speech and is sent.
                if (msg.arg2 == 1) {
                    String result = msg.obj.toString();
                    if (result.contains("Long speech")) {
                        ToastUtil.show(getString(R.string.str_dialog_long_speech_tip));
                        if (dialog != null) {
                            // The long-speech case sends whatever text the dialog holds at that
                            // moment.
                            showSendText(dialog.getVoiceText());
                            dialog.dismiss();
                        }
                    } else if (result.contains("Download network connect failed")) {
                        ToastUtil.show("Download network connect failed");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else if (result.contains("onAsrFinishError error")) {
                        ToastUtil.show(R.string.str_recorder_short);
                    } else {
                        showSendText(result);
                    }
                }
                status = msg.what;
                break;
        }
    }

    private void showDialog() {
        dialog = new AudioRecordDialog(this);
        dialog.show();
    }

    /**
     * The user message must be shown and stored before the request goes out; the reply path
     * appends after it.
     */
    private void showSendText(String resultStr) {
        binding.layoutEmpty.setVisibility(View.GONE);
        showSendTextListAdapter(resultStr);
        getAiText(resultStr);
    }

    private void getAiText(String resultStr) {
        adapter.setWorking(true);
        // When no uid is stored, each call uses a new random id, which is not saved.
        String uid = SPUtils.getInstance().getString("KEY_UID");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
        }
        String token = SPUtils.getInstance().getString("SP_TOKEN");
        // Only the current message is sent, as a single "user" entry, with no earlier turns.
        List<MessageAiBean> msgList = new ArrayList<>();
        MessageAiBean member = new MessageAiBean();
        member.setRole("user");
        member.setContent(resultStr);
        msgList.add(member);
        aiResultPresenter.refreshData(uid, token, msgList);
        toBottom();
        binding.rvChat.smoothScrollToPosition(binding.rvChat.getAdapter().getItemCount() - 1);
    }

    private void showSendTextListAdapter(String resultStr) {
        ArrayList<AiMessage> list = new ArrayList<>();
        AiMessage model = new AiMessage();
        model.setResult(resultStr);
        // Type 2 marks the user side; AI replies use type 1 and pass the opposite setData flags.
        model.setType(2);
        model.setMultipleOptions(1);
        model.setMessageTime(System.currentTimeMillis());
        model.setPause(false);
        // The message is stored before it is shown, so getLatestTen includes it on later reads.
        messageDao.insert(model);
        list.add(model);
        adapter.setData(list, false, true);
    }

    private void toBottom() {
        // The guard keeps an empty list from scrolling to position -1.
        if (adapter.getItemCount() > 0) {
            binding.rvChat.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void loadMoreData() {

    }

    @Override
    public void loadRecListSuccess(MsgAiInfo data, boolean isLoadMore, boolean hasMore, boolean isOnRefresh) {
        //  AI 返回结果
        if (data != null) {
            AiMessage aiMessage = new AiMessage();
            String content = data.getResult();
            if (!TextUtils.isEmpty(content)) {
                // Asterisks are removed and doubled newlines collapse, for example
                // "**Hi**\n\nThere" becomes "Hi\nThere"; with empty content the result stays
                // unset, but the message is still stored.
                aiMessage.setResult(content.replace("*", "").replace("\n\n", "\n"));
            }
            aiMessage.setType(1);
            aiMessage.setMultipleOptions(1);
            aiMessage.setMessageTime(System.currentTimeMillis());
            aiMessage.setPause(false);
            messageDao.insert(aiMessage);
            ArrayList<AiMessage> messages = new ArrayList<>();
            messages.add(aiMessage);
            adapter.setData(messages, true, false);
            binding.rvChat.smoothScrollToPosition(binding.rvChat.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void loadRecListSuccess(ResponseData data, boolean isLoadMore, boolean hasMore, boolean isOnRefresh) {
        // Translation results are only logged, after null checks on each level.
        if (data != null && data.getData() != null) {
            ResultBean resultBean = data.getData().getResult();
            if (resultBean != null && resultBean.getTrans_result() != null) {
                Log.d("aaaaaaaa", "resultBean =" + resultBean.getTrans_result().getDst());
            }
        }
    }

    private void reScroll() {
        List<AiMessage> latestTen = messageDao.getLatestTen();
        // Only with more than two stored messages does it post a scroll of 900 pixels, 100 ms
        // later.
        if (!CommonUtils.isEmpty(latestTen) && latestTen.size() > 2) {
            binding.rvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.rvChat.scrollBy(0, 900);
                }
            }, 100);
        }
    }

    public void start() {
        Map<String, Object> params = fetchParams();
        final Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with what 100 carry the checker; it is locked while its error message
                // is read.
                if (msg.what == 100) {
                    AsrChecker checker = (AsrChecker) msg.obj;
                    synchronized (checker) {
                        checker.obtainErrorMessage();
                    }
                }
            }
        };
        AsrChecker asrChecker = new AsrChecker(getApplicationContext(), uiHandler, false);
        asrChecker.checkAsr(params);
        // Recognition starts right after the check, with the same parameter map.
        myRecognizer.start(params);
    }

    private void stop() {
        myRecognizer.stop();
    }

    private void cancel() {
        myRecognizer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the release in onPause, so each resume works with a new recognizer.
        initAiVoice();
    }

    @Override
    public void onPause() {
        super.onPause();
        myRecognizer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myRecognizer.release();
        // The synthesizer is stopped before it is released, then nulled; the database closes last.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        db.close();
        Log.i(TAG, "onDestory");
    }

    private void hideSoftInputFromWindow(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void checkResult(int result, String method) {
        // Zero counts as success; any other code is only logged with the method name.
        if (result != 0) {
            Log.d("aaaaaaaa", "error code :" + result + " method:" + method);
        }
    }

    @Override
    public ChatAiBinding getViewBinding() {
        return ChatAiBinding.inflate(getLayoutInflater());
    }

    @Override
    public String getPageName() {
        // Page name that this activity reports to BaseActivity.
        return "ai";
    }

    @Override
    public void timeOutError(String resultStr) {
        AiMessage aiMessage = new AiMessage();
        aiMessage.setResult(resultStr);
        aiMessage.setType(1);
        aiMessage.setMultipleOptions(1);
        aiMessage.setMessageTime(System.currentTimeMillis());
        aiMessage.setPause(false);
        messageDao.insert(aiMessage);
        ArrayList<AiMessage> messages = new ArrayList<>();
        messages.add(aiMessage);
        adapter.setData(messages, true, false);
        binding.rvChat.smoothScrollToPosition(binding.rvChat.getAdapter().getItemCount() - 1);
    }
}
