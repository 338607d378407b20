/*
 * Runs a two-way spoken translation chat. The bottom button records the phone side, and the right
 * button or a headset media key records the ear side. The recognized text becomes an XfAiMessage
 * row in Room and a list item. When isPrimary holds, recognition, translation and speech go
 * through XfIatService, AiTranslatePresenter and XfTransService. Otherwise TalkNetManager records
 * a file that the Gpt presenters transcribe, translate and voice. The fields type and
 * messageResult carry which side spoke and which row awaits its translation between these
 * asynchronous callbacks, and onResume must load both languages before any recording starts.
 */
package com.velratia.earjoy.view.main.ai.trans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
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
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.utils.notification.Subscriber;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.ai.AiContract;
import com.velratia.earjoy.view.main.ai.MediaButtonTestReceiver;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.manager.AudioPlayerManager;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptAiAudioFilePresenter;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptAiTextToAudioPresenter;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptTransPresenter;
import com.velratia.earjoy.view.main.ai.presenter.AiTranslatePresenter;
import com.velratia.earjoy.view.main.ai.xf.XfIatService;
import com.velratia.earjoy.view.main.ai.xf.XfTransService;
import com.velratia.earjoy.widget.dialog.PermissionExplanationDialog;
import com.velratia.earjoy.widget.dialog.PhoneEarModelShowTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransAiBinding;
import unnamed.DeviceRequest;
import androidx.core.content.ContextCompat;
import unnamed.DeviceViewModel;
import unnamed.MessageAdapter;
import unnamed.NetStateEvent;
import unnamed.NetworkUtils;
import androidx.core.app.ActivityCompat;
import unnamed.RequestCallback;
import unnamed.TalkNetManager;
import unnamed.TransExitRequest;
import unnamed.TransInitRequest;
import unnamed.TransViewModel;
import unnamed.WakeLockManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Acts as the view for every presenter it creates. The two loadRecListSuccess overloads receive a
 * transcript or a translation, loadRecTransListSuccess and loadAudioListSuccess receive Gpt
 * results, and onAudioPlaybackCompleted hears from AudioPlayerManager.
 */
public class TransAiActivity extends BaseActivity<ActivityTransAiBinding> implements AiContract.AiTranslateView, GPTContract.AiGPTAudioView, GPTContract.AiGPTTextToAudioView, GPTContract.AiGPTTransView, AudioPlayerManager.AudioPlayerListener {

    private static final String TAG = "TransAiActivity";
    /**
     * Cleared at the start of each recognition session. As a LinkedHashMap it iterates in
     * insertion order, so concatenating its values follows arrival order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * Passed to SpeechUtility.createUtility in initView as the "appid=" parameter string.
     */
    private static final String APPID = "YOUR_APP_ID";
    private TransViewModel transViewModel;
    private MessageAdapter adapter;
    private XfMessageDatabase db;
    private XfMessageDao messageDao;
    private TalkNetManager talkNetManager;
    private WakeLockManager wakeLockManager;
    private MediaPlayer mediaPlayer;
    protected int status;

    /**
     * Holds -1 until a recording or an item tap sets it to phoneType or earType. It picks the
     * translation direction, the voice name and whether an automatic phone recording follows
     * playback.
     */
    private int type = -1;
    /**
     * The two side markers, stored in each message's type field and compared against type
     * throughout.
     */
    private int phoneType = 1;
    private int earType = 2;
    /**
     * The phone-side language (fromLanguage) and the ear-side language (toLanguage). onResume and
     * imgExchange reload them from the preference keys "language_from_new_now" and
     * "language_to_new_now".
     */
    private TransLanguageData fromLanguage;
    private TransLanguageData toLanguage;
    private AiTranslatePresenter aiTranslatePresenter;
    private GptAiTextToAudioPresenter aiTextToAudioPresenter;
    private GptAiAudioFilePresenter gptAiAudioFilePresenter;
    private GptTransPresenter gptTransPresenter;
    private DeviceViewModel lxBaseViewModel;

    private int ret = 0;// 函数调用返回值

    private StringBuffer buffer = new StringBuffer();
    /**
     * The message most recently inserted by showTextResult or showTextGPTResult. Its result text
     * and message time are the key that the translation callbacks use to find the same row in the
     * database.
     */
    XfAiMessage messageResult = new XfAiMessage();
    private AudioRecord audioRecord;
    /**
     * Recognized fragments of the current session, in order. printResult concatenates them into
     * resultText, and every recording start clears it.
     */
    private List<String> dataList = new ArrayList<>();


    /**
     * Always requested together under request code 200, so one system prompt covers all three
     * permissions.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WAKE_LOCK
    };
    /**
     * Set when playback was started by tapping a list item and cleared when a fresh translation is
     * played. While set, finishing playback does not start a phone recording on its own.
     */
    private boolean isClickItem = false;
    /**
     * True only when both languages have a transId from 1 to 11 inclusive. It selects the
     * XfIatService path over the Gpt path on both record buttons.
     */
    private boolean isPrimary = false;
    private PermissionExplanationDialog mPermissionExplanationDialog;
    /**
     * True while a recording overlay is up. The media key handler ignores presses while it is set,
     * so a headset key cannot start a second ear recording on top of the first.
     */
    private boolean isClickEar = false;


    /**
     * A network event with state 1 replays a right-button click, so an ear recording starts
     * through the same permission and network checks. It is subscribed in initView and
     * unsubscribed in onDestroy.
     */
    private final Subscriber<NetStateEvent> mUpdateSubscriber = event -> {
        if (event.state == 1) {
            binding.btnRightLayout.performClick();
        }
    };
    /**
     * The granted flag is cached in preferences once every permission is held. A permission
     * revoked later is still found here and asked for again.
     */
    private void checkAndRequestPermissions() {
        // The block is entered when the flag is unset or a permission is missing. For example,
        // with the flag true and all three permissions granted, nothing happens.
        if (!SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) || findMissingPermissions(permissions).length > 0) {
            String[] deniedPermissions = findMissingPermissions(permissions);
            if (deniedPermissions.length > 0) {
                showPermissionExplanationDialog();
            } else {
                // Reached only when every permission is already held but the flag was never
                // stored, so the flag is saved without showing the dialog.
                SPUtils.getInstance().putBoolean("SP_KEY_PERMISSIONSGRANTED", true);
            }
        }
    }
    /**
     * dismissPermissionExplanationDialog nulls the field, so each call builds a new dialog instead
     * of reusing an old one.
     */
    private void showPermissionExplanationDialog() {
        dismissPermissionExplanationDialog();
        if (mPermissionExplanationDialog == null) {
            mPermissionExplanationDialog = new PermissionExplanationDialog(this, new PermissionExplanationDialog.OnClickListListener() {
                @Override
                public void onOk() {
                    // The system's answer arrives in onRequestPermissionsResult, which stores the
                    // granted flag.
                    checkPermission();
                }

                @Override
                public void onRefuse() {
                    // Refusing only shows a message. The record buttons keep returning early and
                    // reopening this dialog until the permissions are granted.
                    Toast.makeText(TransAiActivity.this, R.string.permission_tip5, Toast.LENGTH_SHORT).show();
                    return;
                }
            });
        }
        if (!mPermissionExplanationDialog.isShowing()) {
            mPermissionExplanationDialog.show();
        }
    }
    private void dismissPermissionExplanationDialog() {
        if (mPermissionExplanationDialog != null) {
            if (mPermissionExplanationDialog.isShowing()) {
                mPermissionExplanationDialog.dismiss();
            }
            mPermissionExplanationDialog = null;
        }
    }
    /**
     * At the first permission not yet granted, the whole array is requested once and the loop
     * stops, so at most one request goes out per call.
     */
    private void checkPermission() {
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 200);
                return;
            }
        }
    }
    /**
     * Returns the permissions not granted, in input order. The array is empty when all of them are
     * held, which is what the callers test with length.
     */
    private String[] findMissingPermissions(String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                result.add(perm);
            }
        }
        return result.toArray(new String[0]);
    }


    /**
     * Handed to XfIatService.play by both recording starters. Errors tear the overlay down, and
     * every result chunk goes to printResult.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onError(SpeechError error) {

            Log.d(TAG, "onError " + error.getPlainDescription(true));
            // voiceViewGone cancels the session and brings back the bottom button; it does nothing
            // if the overlay is already hidden.
            voiceViewGone();

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (isLast) {
                Log.d("aaaaaaaa", "onResult 结束");
            }
            // Partial results update the on-screen text. The chunk with isLast set also commits
            // the text as a message.
            printResult(results, isLast);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) { }


    };
    /**
     * The running transcript of the current session. The two commit methods reset it to an empty
     * string.
     */
    private String resultText;
    private final String resultType = "json";

    /**
     * Builds the message list and wires every click listener. It reads messageDao, so initView
     * must open the database first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        // Read once. The listeners below capture this value, so a later change to the preference
        // does not reach them while this activity lives.
        int projectType = SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1);
        Drawable dropDown = ContextCompat.getDrawable(this, R.drawable.ic_drop_down);
        if (projectType == 2) {
            Drawable deviceIcon = ContextCompat.getDrawable(this, R.drawable.ic_tab_glasses);
            if (deviceIcon != null) {
                deviceIcon.setBounds(10, 0, deviceIcon.getIntrinsicWidth(), deviceIcon.getIntrinsicHeight());
            }
            binding.tvLanguageTo.setCompoundDrawablesWithIntrinsicBounds(deviceIcon, null, dropDown, null);

        } else {
            Drawable deviceIcon = ContextCompat.getDrawable(this, R.drawable.ic_tab_ear);
            binding.tvLanguageTo.setCompoundDrawablesWithIntrinsicBounds(deviceIcon, null, dropDown, null);
        }
        // The tip dialog keeps appearing on each launch until the user ticks its checkbox. The key
        // is chosen by projectType.
        if (!SPUtils.getInstance().getBoolean(projectType == 2 ? "SP_KEY_PHONE_GLASSES_MODEL_TIP" : "SP_KEY_PHONE_EAR_MODEL_TIP", false)) {
            showModelDialog(projectType);
        }

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.rvMessage.setLayoutManager(manager);
        adapter = new MessageAdapter(this, binding.rvMessage, messageDao);
        // Stored messages are reversed before display, and the list is scrolled to its last index.
        // With three rows, that is position 2.
        List<XfAiMessage> xfMessages = messageDao.getLatestTen();
        if (!CommonUtils.isEmpty(xfMessages)) {
            binding.layoutEmpty.setVisibility(View.GONE);
            Collections.reverse(xfMessages);
            adapter.setData(xfMessages);
            int itemCount = adapter.getItemCount();
            binding.rvMessage.scrollToPosition(itemCount - 1);
        } else {
            // With no stored messages, an animated placeholder and a tip text are shown, both
            // chosen by projectType.
            binding.layoutEmpty.setVisibility(View.VISIBLE);
            if (projectType == 2) {
                Glide.with(this).asGif().load(R.drawable.ic_trans_glasses_dialog)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(binding.ivEmptyModel);
                binding.tvEmptyTip.setText(R.string.ai_tarns_glasses_empty);
            } else {
                Glide.with(this).asGif().load(R.drawable.ic_trans_ear_model)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(binding.ivEmptyModel);
                binding.tvEmptyTip.setText(R.string.ai_tarns_empty);
            }
        }
        //设置Adapter
        binding.rvMessage.setAdapter(adapter);
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransAiActivity.this.finish();
            }
        });

        // The overlay starts hidden. voiceViewGone and voiceViewGptGone act only while it is
        // visible.
        binding.recorderContainer.setVisibility(View.GONE);

        binding.ivExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransAiActivity.this.imgExchange();
            }
        });
        binding.tvLanguageFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both language pickers pass the current and the other language name, with
                // key_type 1 for the phone side and 2 for the ear side. onResume rereads the
                // preferences when the user comes back, which is how a choice made there shows up
                // here.
                Intent intent = new Intent(TransAiActivity.this, SelectTransActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_title", binding.tvLanguageFrom.getText().toString());
                bundle.putString("key_other_title", binding.tvLanguageTo.getText().toString());
                bundle.putInt("key_type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Registers this activity so that the end of Gpt audio playback calls
        // onAudioPlaybackCompleted.
        AudioPlayerManager.getInstance().setAudioPlayerListener(this);
        binding.tvLanguageTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransAiActivity.this, SelectTransActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_title", binding.tvLanguageTo.getText().toString());
                bundle.putString("key_other_title", binding.tvLanguageFrom.getText().toString());
                bundle.putInt("key_type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The scroll listener only logs when a drag starts with the first item visible.
        binding.rvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    int firstVisibleItem = manager.findFirstVisibleItemPosition();
                    if (firstVisibleItem == 0) {
                        Log.d("aaaaaaaa", "滑動到頂部");
                    }
                }
            }
        });
        binding.btnRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs both the stored flag and a live check. If either fails, the
                // permission flow runs instead and no recording starts.
                boolean permissionsGranted = SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) && findMissingPermissions(permissions).length == 0;
                if (!permissionsGranted) {
                    checkAndRequestPermissions();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(TransAiActivity.this)) {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                    return;
                }
                Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "btnRightLayout isPrimary =" + isPrimary);
                // Both record buttons choose their engine by isPrimary, as computed in the latest
                // onResume or imgExchange.
                if (isPrimary) {
                    xfEarVoice(projectType);
                } else {
                    gptEarVoice();
                }

            }
        });
        binding.buttomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean permissionsGranted = SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) && findMissingPermissions(permissions).length == 0;
                if (!permissionsGranted) {
                    checkAndRequestPermissions();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(TransAiActivity.this)) {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                    return;
                }
                Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "buttomView isPrimary =" + isPrimary);
                if (isPrimary) {
                    xfPhoneVoice();
                } else {
                    gptPhoneVoice();
                }
            }
        });
        // Tapping the overlay ends the session. On the XfIatService path the session is cancelled,
        // and on the Gpt path the recorded file is uploaded for transcription.
        binding.recorderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPrimary) {
                    voiceViewGone();
                } else {
                    voiceViewGptGone();
                }


            }
        });

        // Replaying an item restores its side into type and sets isClickItem so no recording
        // follows. An isGptOrXF value of 0 replays through XfTransService with the stored voice
        // name; any other value asks the Gpt text-to-audio presenter again.
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemChatPlayVoice(View view, int position, XfAiMessage xfMessage) {
                type = xfMessage.getType();
                isClickItem = true;
                if (xfMessage.getIsGptOrXF() == 0) {
                    Log.d("aaaaaaaaaaaaaaaaaaaaaaaaa", "onItemChatPlayVoice xfAiMessage.getVoiceName()" + xfMessage.getVoiceName());
                    XfTransService.play(xfMessage.getTransResult(), mTtsListener, xfMessage.getVoiceName());
                } else {
                    aiTextToAudioPresenter.refreshData(TransAiActivity.this, xfMessage.getTransResult());
                }
            }
        });
    }




    // 定义成员变量
    private MediaSession mediaSession;
    /**
     * Registered in mediaPlayerSession and unregistered in onDestroy.
     */
    private BroadcastReceiver mediaButtonReceiver;

    /**
     * Starting and then pausing the player before the session is created leaves a paused
     * MediaPlayer in the mediaPlayer field, which stopPlayback releases in onDestroy.
     */
    private void mediaPlayerSession() {
        startPlayback();
        mediaButtonReceiver = new MediaButtonTestReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 设置最高优先级
        // The flag argument to registerReceiver exists from API 33. RECEIVER_EXPORTED lets
        // broadcasts from outside the app reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mediaButtonReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mediaButtonReceiver, filter);
        }

        pausePlayback();
        setupMediaSession();
    }
    /**
     * Parses each chunk into IatResultBean and keeps dataList as the list of fragments. An "rpl"
     * chunk removes the last entry for every word it carries and appends the growing word string.
     * For example, ["a","b"] with words "c","d" becomes ["a","c"] and then ["a","cd"]. An "apd"
     * chunk appends its words joined by spaces. resultText is always the concatenation of
     * dataList.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        StringBuilder rltSb = new StringBuilder();
        try {
            IatResultBean resultBean = new Gson().fromJson(results.getResultString(), IatResultBean.class);
            //根据是否是最后一段来等于不同逻辑
            if (resultBean.isLs()) {
                rltSb.append(resultText);
                List<IatWsBean> wsList = resultBean.getWs();
                for (IatWsBean wsBean : wsList) {
                    List<IatCwBean> cwList = wsBean.getCw();
                    for (IatCwBean cwBean : cwList) {
                        dataList.add(cwBean.getW());
                    }
                }

            } else {
                if (resultBean.getPgs().equals("rpl")) {
//替换
                    List<IatWsBean> wsList = resultBean.getWs();
                    for (IatWsBean wsBean : wsList) {
                        List<IatCwBean> cwList = wsBean.getCw();
                        for (IatCwBean cwBean : cwList) {
                            if (!CommonUtils.isEmpty(dataList)) {
                                dataList.remove(dataList.size() - 1);
                            }
                            rltSb.append(cwBean.getW());
                            dataList.add(rltSb.toString());
                        }
                    }
                } else if (resultBean.getPgs().equals("apd")) {
//直接拼接
                    List<String> words = new ArrayList<>();
                    List<IatWsBean> wsList = resultBean.getWs();
                    for (IatWsBean wsBean : wsList) {
                        List<IatCwBean> cwList = wsBean.getCw();
                        for (IatCwBean cwBean : cwList) {
                            words.add(cwBean.getW());
                        }
                    }
                    rltSb.append(String.join(" ", words));
                    dataList.add(rltSb.toString());
                }
                rltSb = new StringBuilder();
                for (String data : dataList) {
                    rltSb.append(data);
                }
                resultText = rltSb.toString();
            }
            // Rebuilt after either branch, so resultText matches dataList even when the last
            // segment arrives.
            rltSb = new StringBuilder();
            for (String data : dataList) {
                rltSb.append(data);
            }
            resultText = rltSb.toString();
            // This is the only call in the try block that throws JSONException. If it throws, the
            // display update and the commit below are skipped.
            new JSONObject(results.getResultString());

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            // Shows the running transcript while the user is still speaking.
            binding.tvVoiceResult.setText(resultText);
            if (isLast) {
                // Commits whatever the text view now shows, which is the full transcript.
                showTextResult(binding.tvVoiceResult.getText().toString());
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the session whose callback turns headset transport keys into ear recordings. Every
     * key is still passed on to super.
     */
    private void setupMediaSession() {
        mediaSession = new MediaSession(this, "MyMediaSession");
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-down is handled, so one press, which delivers both down and up,
                // triggers one click.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = keyEvent.getKeyCode();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (!isClickEar) {
                                binding.btnRightLayout.performClick();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            Log.d("MediaSession", "KEYCODE_MEDIA_REWIND");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_RECORD:
                            Log.d("MediaSession", "KEYCODE_MEDIA_RECORD");
                            break;
                        default:
                            Log.d("MediaSession", "Other button pressed: " + keyCode);
                    }
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
        // 启用MediaSession控制
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // 设置MediaSession激活
        mediaSession.setActive(true);
    }


    /**
     * Marks the session as ear-side before recording starts. voiceViewGptGone later uses type to
     * pick toLanguage for the upload.
     */
    private void gptEarVoice() {
        dataList.clear();
        type = earType;
        showGptVoice();
        Log.d("aaaaaaaa", "toLanguage.getIatLanguage() =" + toLanguage.getIatLanguage());
    }

    /**
     * Resets all per-session buffers and then recognizes in toLanguage's recognition language,
     * because the ear side speaks the target language.
     */
    private void xfEarVoice(int projectType) {
        buffer.setLength(0);
        dataList.clear();
        mIatResults.clear();
        type = earType;
        // The service returns a code that is compared with ErrorCode.SUCCESS below.
        int code = XfIatService.play(toLanguage.getIatLanguage(), mRecognizerListener);
        if (projectType == 2) {
            binding.tvVoiceResult.setText(R.string.str_recorder_dialog_glasses_tip);
        } else {
            binding.tvVoiceResult.setText(R.string.str_recorder_dialog_ear_tip);
        }
        // The overlay is made visible before the code is checked. voiceViewGone only acts on a
        // visible overlay, so this order lets the failure branch tear it down.
        showVoice();
        if (code != ErrorCode.SUCCESS) {
            voiceViewGone();
            showTip("听写失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        } else {
            if (projectType == 2) {
                showTip(getString(R.string.text_glasses_begin));
            } else {
                showTip(getString(R.string.text_ear_begin));
            }

        }

    }

    private void gptPhoneVoice() {
        showGptVoice();
        dataList.clear();
        type = phoneType;
    }

    /**
     * Shows the overlay and starts a file recording. The state listener uploads the file when
     * state is 0; any other state hides the overlay without uploading.
     */
    private void showGptVoice() {
        isClickEar = true;
        binding.recorderContainer.setVisibility(View.VISIBLE);
        Glide.with(this).asGif().load(R.drawable.ic_volume_black)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(binding.ivVolume);
        binding.layoutEmpty.setVisibility(View.GONE);
        talkNetManager.startRecord(this);
        talkNetManager.setOnStateListener(new TalkNetManager.OnStateListener() {
            @Override
            public void onState(int state, String filePath) {
                Log.d("aaaaaaaaaaaaaaaaaaaaaaaaa", "state =" + state);
                if (state == 0) {
                    // Uploads the recording, just as a tap on the overlay does.
                    voiceViewGptGone();
                } else {
                    isClickEar = false;
                    stopRecording();
                    binding.tvVoiceResult.setText("");
                    binding.recorderContainer.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Phone-side counterpart of xfEarVoice, recognizing in fromLanguage's recognition language.
     * Here too the overlay is shown before play so a failure can hide it.
     */
    private void xfPhoneVoice() {
        dataList.clear();
        buffer.setLength(0);
        type = phoneType;
        mIatResults.clear();
        binding.tvVoiceResult.setText(R.string.str_recorder_dialog_phone_tip);
        showVoice();
        int code = XfIatService.play(fromLanguage.getIatLanguage(), mRecognizerListener);
        if (code != ErrorCode.SUCCESS) {
            voiceViewGone();
            showTip("听写失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        } else {
            showTip(getString(R.string.text_phone_begin));
        }
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively with the literal below.
     */
    public static boolean isHONOR() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    /**
     * The checkbox state given to onCancel is stored under the key for this projectType. A ticked
     * box stops initUI from showing the dialog again.
     */
    private void showModelDialog(int projectType) {
        PhoneEarModelShowTipDialog tipDialog = new PhoneEarModelShowTipDialog(this, projectType, 1, new PhoneEarModelShowTipDialog.OnDialogClickListener() {
            @Override
            public void onCancel(boolean isChecked) {
                if (projectType == 2) {
                    SPUtils.getInstance().putBoolean("SP_KEY_PHONE_GLASSES_MODEL_TIP", isChecked);
                } else {
                    SPUtils.getInstance().putBoolean("SP_KEY_PHONE_EAR_MODEL_TIP", isChecked);
                }
            }
        });
        tipDialog.show();

    }


    /**
     * Commits a transcript from the XfIatService path. voiceViewGone first ends the recognizer
     * session and hides the overlay. An empty transcript or the literal "null" is dropped without
     * saving anything.
     */
    private void showTextResult(String result) {
        voiceViewGone();
        resultText = "";
        if (TextUtils.isEmpty(result) || result.equals("null")) {
            return;
        }
        List<XfAiMessage> messages = new ArrayList<>();
        XfAiMessage message = new XfAiMessage();
        message.setResult(result);
        message.setType(type);
        message.setTransResult("");
        message.setVoiceName("");
        // The current time in milliseconds, together with the text, is what findByResult later
        // matches to locate this row.
        message.setMessageTime(System.currentTimeMillis());
        message.setPause(false);
        message.setIsGptOrXF(0);
        // Must be set before the translation request below, because its reply reads messageResult
        // to find the row.
        messageResult = message;
        messageDao.insert(message);
        messages.add(message);
        adapter.setData(messages);
        updateRecyclerViewScrollPosition(result);
        // 0 selects AiTranslatePresenter, whose reply arrives in loadRecListSuccess(ResponseData).
        getTransResult(result, 0);
    }

    /**
     * Commits a Gpt transcript in the same way, marking the row with isGptOrXF 1. The translation
     * then arrives in loadRecTransListSuccess.
     */
    private void showTextGPTResult(String content) {
        voiceViewGptGone();
        resultText = "";
        if (TextUtils.isEmpty(content) || content.equals("null")) {
            return;
        }
        List<XfAiMessage> messages = new ArrayList<>();
        XfAiMessage message = new XfAiMessage();
        message.setResult(content);
        message.setType(type);
        message.setTransResult("");
        message.setMessageTime(System.currentTimeMillis());
        message.setPause(false);
        message.setIsGptOrXF(1);
        messageResult = message;
        messageDao.insert(message);
        messages.add(message);
        adapter.setData(messages);
        updateRecyclerViewScrollPosition(content);
        getTransResult(content, 1);
    }

    /**
     * Estimates a scroll target from the text length. itemHeight is the measured list height
     * divided by the item count, or 20 when both are zero. For example, a height of 1200 with 4
     * items gives 300, so 30 characters give 30*300/60+300 = 450. The integer multiplication
     * happens before the division.
     */
    private void updateRecyclerViewScrollPosition(String voice) {
        int contentLength = voice.length();
        int msgTime = 60;
        int itemHeight = binding.rvMessage.getMeasuredHeight() == 0 && binding.rvMessage.getLayoutManager().getItemCount() == 0 ? 20 : binding.rvMessage.getMeasuredHeight() / binding.rvMessage.getLayoutManager().getItemCount();
        int targetPosition = (contentLength * itemHeight / msgTime) + 300;
        binding.rvMessage.smoothScrollToPosition(targetPosition);
    }

    /**
     * Acts only while the overlay is visible, so a second call after an error or a final result
     * does nothing. It cancels and stops recognition, then undoes what showVoice changed.
     */
    private void voiceViewGone() {
        if (binding.recorderContainer.getVisibility() == View.VISIBLE) {
            isClickEar = false;
            XfIatService.cancel();
            XfIatService.stop();
            binding.buttomView.setVisibility(View.VISIBLE);
            binding.recorderContainer.setVisibility(View.GONE);
            binding.tvVoiceResult.setText("");
            binding.rvMessage.setPadding(0, 0, 0, 0);
            binding.rvMessage.setClipToPadding(true);
        }
    }

    /**
     * Stops the recording and sends the file with the speaker's language key, mapping "cn" to
     * "zh". For example, a phone recording in "cn" is sent as "zh", and "en" passes through
     * unchanged.
     */
    private void voiceViewGptGone() {
        if (binding.recorderContainer.getVisibility() == View.VISIBLE) {
            isClickEar = false;
            File file = talkNetManager.stopRecordAndUpload(this);
            if (type == phoneType) {
                String langKey = fromLanguage.getLangKey();
                langKey = langKey.equals("cn") ? "zh" : langKey;
                gptAiAudioFilePresenter.refreshData(file, langKey);
            } else {
                String langKey = toLanguage.getLangKey();
                langKey = langKey.equals("cn") ? "zh" : langKey;
                gptAiAudioFilePresenter.refreshData(file, langKey);
            }
            binding.tvVoiceResult.setText("");
            stopRecording();
            binding.recorderContainer.setVisibility(View.GONE);
        }

    }


    /**
     * Forces every ancestor of the overlay to be visible and sets isClickEar. It then hides the
     * bottom button so a phone recording cannot start during the session.
     */
    private void showVoice() {
        View parent = (View) binding.recorderContainer.getParent();
        while (parent != null) {
            isClickEar = true;
            parent.setVisibility(View.VISIBLE);
            parent.requestLayout();
            parent.invalidate();
            if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                break;
            }
        }
        binding.recorderContainer.setVisibility(View.VISIBLE);
        binding.recorderContainer.requestLayout();
        binding.recorderContainer.invalidate();
        binding.buttomView.setVisibility(View.GONE);
        Log.d("----------------------", "showVoice----------2222----------- =");
        Glide.with(this).asGif().load(R.drawable.ic_volume_black)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(binding.ivVolume);
        binding.layoutEmpty.setVisibility(View.GONE);
        float dp200 = 200f; // 200dp
        // Converts 200 dp to pixels using the screen density; at density 3 this gives 600. The
        // list gets that bottom padding with clipping off, so the last messages can scroll above
        // the overlay.
        int offsetPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp200,
                getResources().getDisplayMetrics()
        );
        Log.d(TAG, "Calculated offset in pixels: " + offsetPx);
        binding.rvMessage.setPadding(0, 0, 0, offsetPx);
        binding.rvMessage.setClipToPadding(false);

    }

    /**
     * 获取翻译
     *
     * @param result
     * @param isGPTOrXF
     */
    private void getTransResult(String result, int isGPTOrXF) {
        // The XfIatService path trims the text and passes the stored language keys unchanged. The
        // Gpt path maps "cn" to "zh" for both keys before calling gptTransPresenter.
        Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "isGPTOrXF =" + isGPTOrXF);
        // A phone recording translates from the "from" language (fromLanguage) to the "to"
        // language (toLanguage). An ear recording goes the other way.
        if (type == phoneType) {
            if (isGPTOrXF == 0) {
                aiTranslatePresenter.refreshData(result.trim(), fromLanguage.getLangKey(), toLanguage.getLangKey());
            } else {
                String toKey = toLanguage.getLangKey();
                toKey = toKey.equals("cn") ? "zh" : toKey;
                String fromKey = fromLanguage.getLangKey();
                fromKey = fromKey.equals("cn") ? "zh" : fromKey;
                gptTransPresenter.refreshData(this, result, toKey, fromKey);
            }
        } else {
            if (isGPTOrXF == 0) {
                aiTranslatePresenter.refreshData(result.trim(), toLanguage.getLangKey(), fromLanguage.getLangKey());
            } else {
                String toKey = toLanguage.getLangKey();
                toKey = toKey.equals("cn") ? "zh" : toKey;
                String fromKey = fromLanguage.getLangKey();
                fromKey = fromKey.equals("cn") ? "zh" : fromKey;
                gptTransPresenter.refreshData(this, result, fromKey, toKey);
            }
        }
    }

    /**
     * The order of steps matters here. lxBaseViewModel must exist before sendRequestAndWaitSuccess
     * uses it, and messageDao must exist before initUI reads it. The speech services and Gpt
     * presenters are created afterwards, which works because they are only used from click
     * handlers that run later.
     */
    @Override
    public void initView() {
        super.initView();

        transViewModel = new ViewModelProvider(this).get(TransViewModel.class);
        // 检查并请求权限
        checkAndRequestPermissions();

        wakeLockManager = new WakeLockManager(this);

        mediaPlayerSession();

        NotificationCenter.defaultCenter().subscriber(NetStateEvent.class, mUpdateSubscriber);

        aiTranslatePresenter = new AiTranslatePresenter(this);
        lxBaseViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        // TransInitRequest is paired with the TransExitRequest sent in onDestroy. Passing null
        // means the outcome is only logged.
        sendRequestAndWaitSuccess(new TransInitRequest(), null);
        SpeechUtility.createUtility(TransAiActivity.this, "appid=" + APPID);
        // allowMainThreadQueries is needed because DAO methods such as getLatestTen, insert and
        // findByResult are called directly on the UI thread. The migrations cover schema versions
        // 1 to 2 and 2 to 3.
        db = Room.databaseBuilder(this, XfMessageDatabase.class, "transAi")
                .addMigrations(MigrationHelper.MIGRATION_1_2, MigrationHelper.MIGRATION_2_3)
                .allowMainThreadQueries()
                .build();
        messageDao = db.messageDao();
        initUI();
        XfIatService.initSpeech(this);
        XfTransService.initTrans(this);
        talkNetManager = new TalkNetManager();
        gptAiAudioFilePresenter = new GptAiAudioFilePresenter(this);
        aiTextToAudioPresenter = new GptAiTextToAudioPresenter(this);
        gptTransPresenter = new GptTransPresenter(this);
        lxBaseViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
    }

    @Override
    public ActivityTransAiBinding getViewBinding() {
        return ActivityTransAiBinding.inflate(getLayoutInflater());
    }

    /**
     * 转换输出
     *
     * @param msg
     */
    @Override
    public void loadRecTransListSuccess(String msg, boolean isLocal, boolean isNetDate, boolean isNetErr) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + msg);
            String result = messageResult.getResult();
            long messageTime = messageResult.getMessageTime();
            XfAiMessage message = messageDao.findByResult(result, messageTime);
            message.setTransResult(msg);
            messageDao.updateTransResult(message.getId(), msg, "");
            int itemCount = adapter.getItemCount();
            // Updates the last position; for example, with 5 items that is index 4. An empty
            // adapter uses index 0.
            if (itemCount != 0) {
                adapter.updateMessage(message, itemCount - 1);
            } else {
                adapter.updateMessage(message, itemCount);
            }
            updateRecyclerViewScrollPosition(msg);
            // Cleared as on the iFlytek path, so that finishing this playback may trigger the
            // automatic phone recording in onAudioPlaybackCompleted.
            isClickItem = false;
            aiTextToAudioPresenter.refreshData(this, msg);
        }
    }

    @Override
    public void loadRecListSuccess(String resultBean, boolean isLocal, boolean isNetDate, boolean isNetErr) {
        if (!TextUtils.isEmpty(resultBean)) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + resultBean);
            showTextGPTResult(resultBean.replace("\n", ""));
        }
    }

    @Override
    public void loadAudioListSuccess(File file) {
        AudioPlayerManager.getInstance().playAudioFile(file);
    }

    /**
     * 转换输出
     *
     * @param response
     */
    @Override
    public void loadRecListSuccess(ResponseData response, boolean isLocal, boolean isNetDate, boolean isNetErr) {
        if (response != null && response.getData() != null) {
            ResultBean resultBean = response.getData().getResult();
            if (resultBean != null && resultBean.getTrans_result() != null) {
                String dst = resultBean.getTrans_result().getDst();
                String result = messageResult.getResult();
                // Speaks in the target side's voice: a phone recording uses toLanguage's voice and
                // an ear recording uses fromLanguage's. The voice is saved with the row so that
                // replaying the item sounds the same.
                String voiceName = type == phoneType ? toLanguage.getVoiceName() : fromLanguage.getVoiceName();
                long messageTime = messageResult.getMessageTime();
                XfAiMessage message = messageDao.findByResult(result, messageTime);
                message.setTransResult(dst);
                message.setVoiceName(voiceName);
                messageDao.updateTransResult(message.getId(), dst, voiceName);
                int itemCount = adapter.getItemCount();
                if (itemCount != 0) {
                    adapter.updateMessage(message, itemCount - 1);
                } else {
                    adapter.updateMessage(message, itemCount);
                }
                isClickItem = false;
                // Spoken through mTtsListener, whose onCompleted may start the next phone
                // recording.
                XfTransService.play(dst, mTtsListener, voiceName);
                updateRecyclerViewScrollPosition(dst);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                SPUtils.getInstance().putBoolean("SP_KEY_PERMISSIONSGRANTED", true);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XfIatService.destroy();
        XfTransService.destroy();
        transViewModel.recoveryKeySetting();
        sendRequestAndWaitSuccess(new TransExitRequest(), null);
        NotificationCenter.defaultCenter().unsubscribe(NetStateEvent.class, mUpdateSubscriber);
        if (mediaSession != null) {
            mediaSession.release();
        }
        unregisterReceiver(mediaButtonReceiver);
        stopPlayback();
        db.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLockManager.releaseWakeLock();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLockManager.acquireWakeLock();
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        if (fromLanguage != null) {
            binding.tvLanguageFrom.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
            binding.tvPhoneLanguage.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
        } else {
            fromLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("Chinese");
            langLau.setZh("中文");
            fromLanguage.setLangLau(langLau);
            fromLanguage.setTransId(1);
            fromLanguage.setVoiceName("xiaoyan");
            fromLanguage.setIatLanguage("zh_cn");
            fromLanguage.setDefaultName("中文");
            fromLanguage.setSelect(true);
            fromLanguage.setLangKey("cn");
            binding.tvLanguageFrom.setText(R.string.ai_trans_zh);
            binding.tvPhoneLanguage.setText(R.string.ai_trans_zh);
            SPUtils.getInstance().putString("language_from_new_now", TransLanguageData.toJson(fromLanguage));
        }
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        if (toLanguage != null) {
            binding.tvLanguageTo.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));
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
            toLanguage.setTransId(2);
            toLanguage.setLangKey("en");
            SPUtils.getInstance().putString("language_to_new_now", TransLanguageData.toJson(toLanguage));
            binding.tvLanguageTo.setText(R.string.ai_trans_en);
        }
        // For example, transIds 1 and 2 give true, while a transId of 0 or 12 on either side gives
        // false.
        isPrimary = (fromLanguage.getTransId() < 1 || fromLanguage.getTransId() > 11) || (toLanguage.getTransId() < 1 || toLanguage.getTransId() > 11) ? false : true;
    }

    /**
     * Returns null for a null or empty string; otherwise it parses the JSON with Gson.
     */
    private TransLanguageData getTransLanguageData(String data) {
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, TransLanguageData.class);
        }
        return null;
    }

    @Override
    public String getPageName() {
        return "ai";
    }

    /**
     * Used for every XfTransService playback, both fresh translations and item replays.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            Log.e("MscSpeechLog_", "onSpeakPaused ----------------暂停播放--------- ");
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            Log.e("MscSpeechLog_", "onSpeakResumed ----------------继续播放--------- ");
            showTip("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            Log.e("MscSpeechLog_", "onBufferProgress percent =" + percent);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Log.e("MscSpeechLog_", "onSpeakProgress percent =" + percent);
        }

        @Override
        public void onCompleted(SpeechError error) {
            Log.e("aaaaaaaaaaaaaaaaaaaaaaaa", "onCompleted 播放完成=");
            showTip("播放完成");
            // When project type is 2, after an ear-side translation has been spoken, a phone
            // recording starts automatically unless the playback came from an item tap.
            // performClick runs the button's full permission and network checks.
            if (SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1) == 2 && type == earType) {
                if (!isClickItem) {
                    binding.buttomView.performClick();
                }
            }
            if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 会话id事件
            if (SpeechEvent.EVENT_SESSION_ID == eventType) {
                String sid = obj.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
                Log.e("aaaaaaaaaaaaaaaaaaaaaaaa", "onEvent    用于获取与云端的会话id  session id=" + sid);
            }

            // 合成音频数据事件
            if (SpeechEvent.EVENT_TTS_BUFFER == eventType) {
                byte[] buf = obj.getByteArray("buffer");
                Log.e(TAG, "EVENT_TTS_BUFFER = " + buf.length);
            }
        }
    };

    /**
     * Creates the player once from the raw resource without looping, then starts it.
     */
    public void startPlayback() {
        Log.d("MediaSession", "startPlayback--------------------- =");
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.aaa);
            mediaPlayer.setLooping(false);
        }
        mediaPlayer.start();
    }

    public void pausePlayback() {
        Log.d("MediaSession", "pausePlayback--------------------- =");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Nulls the field after release, so later calls do nothing and startPlayback would create a
     * new player.
     */
    public void stopPlayback() {
        Log.d("MediaSession", "stopPlayback--------------------- =");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Swaps the languages through preferences. Both are read, written back under each other's key
     * and read again. For example, from A and to B become from B and to A. The labels and
     * isPrimary are then refreshed from the new pair.
     */
    private void imgExchange() {
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        SPUtils.getInstance().putString("language_to_new_now", TransLanguageData.toJson(fromLanguage));
        SPUtils.getInstance().putString("language_from_new_now", TransLanguageData.toJson(toLanguage));
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        binding.tvLanguageFrom.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
        binding.tvPhoneLanguage.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
        binding.btnRightLayout.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));
        binding.tvLanguageTo.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));
        isPrimary = (fromLanguage.getTransId() < 1 || fromLanguage.getTransId() > 11) || (toLanguage.getTransId() < 1 || toLanguage.getTransId() > 11) ? false : true;
    }

    public static TransAiActivity newInstance() {
        return new TransAiActivity();
    }

    /**
     * Stops only an active recording, releases it and nulls the field, so a repeated call does
     * nothing.
     */
    public void stopRecording() {
        // 停止录音
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }

            // 释放资源
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void showTip(final String str) {
    }

    private Toast mToast;

    /**
     * Forwards completion and timeout to the caller's callback when one is given. With null, the
     * results are only logged.
     */
    private void sendRequestAndWaitSuccess(DeviceRequest request, final RequestCallback callback) {
        lxBaseViewModel.sendRequest(request, new RequestCallback() {
            @Override
            public void onComplete(boolean result) {
                Log.d("aaaaaaaa", "onComplete result-----------" + result);
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onTimeout() {
                Log.d("aaaaaaaa", "onTimeout-----------");
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        });
    }


    @Override
    public void onAudioPlaybackCompleted() {
        runOnUiThread(() -> {
            if (SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1) == 2 && type == earType) {
                if (!isClickItem) {
                    binding.buttomView.performClick();
                }
            }
        });
    }


}
