package com.velratia.earjoy.view.main.ai.trans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ai.xf.IatCwBean;
import com.velratia.earjoy.bean.ai.xf.IatResultBean;
import com.velratia.earjoy.bean.ai.xf.IatWsBean;
import com.velratia.earjoy.bean.ai.xf.ResponseData;
import com.velratia.earjoy.bean.ai.xf.ResultBean;
import com.velratia.earjoy.database.chatModel.MigrationTwoEarHelper;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarDao;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarDatabase;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarMessage;
import com.velratia.earjoy.utils.AiLangUtil;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.utils.notification.Subscriber;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.ai.AiContract;
import com.velratia.earjoy.view.main.ai.MediaNewButtonReceiver;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.manager.AudioPlayerManager;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptAiAudioFilePresenter;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptAiTextToAudioPresenter;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptTransPresenter;
import com.velratia.earjoy.view.main.ai.presenter.AiTranslatePresenter;
import com.velratia.earjoy.view.main.ai.xf.XfIatService;
import com.velratia.earjoy.view.main.ai.xf.XfTransService;
import com.velratia.earjoy.view.main.home.EarJoyHomeFragment;
import com.velratia.earjoy.widget.dialog.PermissionExplanationDialog;
import com.velratia.earjoy.widget.dialog.PhoneEarModelShowTipDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceRequest;
import unnamed.BleException;
import unnamed.ButtonEvent;
import unnamed.DeviceConnectionManager;
import unnamed.DeviceViewModel;
import unnamed.KeyCodes;
import unnamed.NetworkUtils;
import unnamed.OperationCallback;
import unnamed.QueryConfigRequest;
import unnamed.RequestCallback;
import unnamed.StartSessionRequest;
import unnamed.StopSessionRequest;
import unnamed.TalkNetManager;
import unnamed.TransMessageAdapter;
import unnamed.TransTwoEarAiBinding;
import unnamed.TransViewModel;
import unnamed.WakeLockManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The presenters created in initView report back through the overridden callbacks below: a
 * translation result object, a translated string, a transcript string, or an audio file to play.
 */
public class TransTwoEarAiActivity extends BaseActivity<TransTwoEarAiBinding> implements AiContract.AiTranslateView, GPTContract.AiGPTAudioView, GPTContract.AiGPTTextToAudioView, GPTContract.AiGPTTransView, AudioPlayerManager.AudioPlayerListener, MediaNewButtonReceiver.IKeyDownListener {
    /**
     * Sent to SpeechUtility.createUtility in initView as the "appid=" parameter, before the
     * dictation and synthesis services are initialised.
     */
    private static final String APPID="YOUR_APP_ID";
    private static final String TAG = "TransTwoEarAiActivity";
    private final String resultType = "json";
    private AudioRecord audioRecord;
    int audioResult;
    private GptTransPresenter gptTransPresenter;
    private GptAiTextToAudioPresenter aiTextToAudioPresenter;
    private AiTranslatePresenter aiTranslatePresenter;
    private TransViewModel transViewModel;
    private WakeLockManager wakeLockManager;
    private TalkNetManager talkNetManager;
    private AudioManager audioManager;
    private XfTransTwoEarDao messageDao;
    private Toast mToast;
    private MediaNewButtonReceiver mediaNewButtonReceiver;

    /**
     * Only events of type 1 act. A value equal to Arrays.toString(KeyCodes.VALUES), the bracketed
     * comma-separated form of that array, presses the phone button and any other value presses the
     * ear button, so the event goes through the same permission, network and mode checks as a tap.
     */
    private final Subscriber<ButtonEvent> mUpdateSubscriber = event -> {
        if (event.type == 1) {
            if (event.value.equals(Arrays.toString(KeyCodes.VALUES))) {
                binding.tvPhoneSpeak.performClick();
            } else {
                binding.tvEarSpeak.performClick();
            }

        }
    };

    private GptAiAudioFilePresenter gptAiAudioFilePresenter;
    private XfTransTwoEarDatabase db;
    private TransLanguageData fromLanguage;
    private TransLanguageData toLanguage;
    private TransMessageAdapter adapter;
    /**
     * Cleared at the start of each dictation and read by printResult in insertion order, which
     * LinkedHashMap keeps.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * Which side is speaking: phoneType (1) or earType (2), and -1 before the first press. Set by
     * each button and by replaying a message; saved in new messages and read by getTransResult and
     * loadRecListSuccess to choose direction and voice.
     */
    private int type = -1;
    private int phoneType = 1;
    private int earType = 2;
    private DeviceViewModel lxBaseViewModel;
    private String resultText;
    protected int status;
    private int ret = 0;
    /**
     * True only when both languages' trans ids lie in 1..11; then the buttons use the dictation
     * path, otherwise the recorded-audio path. Recomputed in onResume and imgExchange.
     */
    private boolean isPrimary;

    private StringBuffer buffer = new StringBuffer();
    /**
     * The message most recently saved by showTextResult or showTextGPTResult. Both translation
     * callbacks look up the stored row by this object's text and time, so a translation lands on
     * whichever message was saved last.
     */
    XfTransTwoEarMessage messageResult = new XfTransTwoEarMessage();
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;


    /**
     * Text segments of the current dictation, cleared when input starts; printResult edits and
     * concatenates them to build resultText.
     */
    private List<String> dataList = new ArrayList<>();
    /**
     * Set only when phone-side dictation starts, so an ear press can stop that session before
     * starting its own.
     */
    private boolean isPhoneSpeak = false;
    /**
     * True from showGptVoice until recording stops; onKeyDown ignores media keys while it is set.
     * The dictation path never sets it.
     */
    private boolean isClickEar = false;
    /**
     * Checked by findMissingPermissions and requested as one group with request code 200.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WAKE_LOCK,
    };
    private PermissionExplanationDialog mPermissionExplanationDialog;


    @Override
    public void initView() {
        super.initView();
        // Reads the key settings of the device in use only to log them: keyNum 1 is logged as left
        // and any other number as right, action 1 under the "One" label and any other action under
        // "Two". Errors are ignored, and nothing here feeds the rest of the screen.
        DeviceConnectionManager.getInstance().getDeviceSettingsInfo(DeviceConnectionManager.getInstance().getUsingDevice(), -1, new OperationCallback<ADVInfoResponse>() {
            @Override
            public void onSuccess(BluetoothDevice device, ADVInfoResponse response) {

                for (int i = 0; i < response.getKeySettingsList().size(); i++) {
                    if (response.getKeySettingsList().get(i).getKeyNum() == 1) {
                        if (response.getKeySettingsList().get(i).getAction() == 1) {
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "leftOneFunction =" + response.getKeySettingsList().get(i).getFunction());
                        } else {
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "leftTwoFunction =" + response.getKeySettingsList().get(i).getFunction());
                        }
                    } else {
                        if (response.getKeySettingsList().get(i).getAction() == 1) {
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "rightOneFunction =" + response.getKeySettingsList().get(i).getFunction());
                        } else {
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "rightTwoFunction =" + response.getKeySettingsList().get(i).getFunction());
                        }
                    }
                }
            }

            @Override
            public void onError(BluetoothDevice device, BleException exception) {

            }
        });
        // Used only in onDestroy, to restore the key settings.
        transViewModel = new ViewModelProvider(TransTwoEarAiActivity.this).get(TransViewModel.class);
        checkAndRequestPermissions();
        // Unsubscribed in onDestroy with the same subscriber instance.
        NotificationCenter.defaultCenter().subscriber(ButtonEvent.class, mUpdateSubscriber);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        aiTranslatePresenter = new AiTranslatePresenter(this);

        // Reset keeps the new player in the idle state that setDataSource in setupMediaPlayer
        // needs.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        setupMediaPlayer();
        wakeLockManager = new WakeLockManager(this); // 初始化WakeLockManager
        // Must exist before the two requests below, since sendRequestAndWaitSuccess sends through
        // this view model.
        lxBaseViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        // Opens a device session and queries its configuration; with a null callback both outcomes
        // are dropped. onDestroy sends the matching StopSessionRequest.
        sendRequestAndWaitSuccess(new StartSessionRequest(), null);
        sendRequestAndWaitSuccess(new QueryConfigRequest(), null);
        // 应用程序ID
        SpeechUtility.createUtility(this, "appid=" + APPID);
        // The database file is named "transTwoEar" and is upgraded from versions 1 and 2 through
        // the two migrations. allowMainThreadQueries is what lets every DAO call in this class run
        // directly on the UI thread.
        db = Room.databaseBuilder(this, XfTransTwoEarDatabase.class, "transTwoEar")
                .addMigrations(MigrationTwoEarHelper.MIGRATION_1_2,MigrationTwoEarHelper.MIGRATION_2_3) // 如果存在旧数据库，执行迁移
                .allowMainThreadQueries()
                .build();
        messageDao = db.messageDao();
        // Must follow the DAO assignment, because initUI loads the latest messages and hands
        // messageDao to the adapter.
        initUI();
        XfIatService.initSpeech(this);
        XfTransService.initTrans(this);
        // The recorder and presenters are used only by click handlers and callbacks, so creating
        // them after initUI has set up the listeners is enough.
        talkNetManager = new TalkNetManager();
        gptAiAudioFilePresenter = new GptAiAudioFilePresenter(this);
        aiTextToAudioPresenter = new GptAiTextToAudioPresenter(this);
        gptTransPresenter = new GptTransPresenter(this);

    }

    /**
     * Appends the bytes to the end of the file, creating it first when absent. Seeking to the
     * current length before writing is what makes this an append rather than an overwrite; any
     * IOException is printed and the method returns normally.
     */
    private void appendFile(File file, byte[] bytes) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(file.length());
            randomAccessFile.write(bytes);
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only ACTION_DOWN for the play, pause, next and previous media keys, forwarding each
     * to mediaSession's transport controls and returning true; every other key or action returns
     * false.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    mediaSession.getController().getTransportControls().play();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    mediaSession.getController().getTransportControls().pause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mediaSession.getController().getTransportControls().skipToNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mediaSession.getController().getTransportControls().skipToPrevious();
                    return true;
            }
        }
        return false;
    }

    /**
     * Loads saved history into the list and wires every control: the language pickers, the swap
     * button, the two speak buttons, the voice panel that ends input, and replay of a saved
     * translation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        //-------------------------------------
        if (!SPUtils.getInstance().getBoolean("SP_KEY_TWO_EAR_TIP", false)) {
            // The two-ear tip appears on each open until the dialog has returned isDoNotShowAgain
            // as true.
            showDialog();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.rvMessages.setLayoutManager(layoutManager);
        adapter = new TransMessageAdapter(this, binding.rvMessages, messageDao);
        // Reversing puts the rows in the opposite order from the query's before they reach the
        // adapter, and the view then scrolls to its last position, which is 9 when ten rows load.
        List<XfTransTwoEarMessage> messages = messageDao.getLatestTen(); // 获取最后10条消息
        if (!CommonUtils.isEmpty(messages)) {
            binding.layoutEmpty.setVisibility(View.GONE);
            Collections.reverse(messages);
            adapter.setData(messages);
            int count = adapter.getItemCount();
            binding.rvMessages.scrollToPosition(count - 1);
        } else {
            // With no history, an animated model picture fills the empty layout; showVoice and
            // showGptVoice hide it again once input starts.
            binding.layoutEmpty.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.ic_trans_two_ear_model)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(binding.ivModel);
        }
        binding.rvMessages.setAdapter(adapter);
        //-------------------------------------
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        //-------------------------------------
        binding.ivExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgExchange();
            }
        });

        //-------------------------------------
        binding.tvFromLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the language picker for the source side (key_type 1), passing the current
                // label and the other side's label; onResume reloads both languages from
                // preferences when this screen shows again.
                Intent intent = new Intent(TransTwoEarAiActivity.this, SelectTransActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_title", binding.tvFromLanguage.getText().toString());
                bundle.putString("key_other_title", binding.tvToLanguage.getText().toString());
                bundle.putInt("key_type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //-------------------------------------
        binding.tvToLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target side's picker, with key_type 2 and the two labels in swapped roles.
                Intent intent = new Intent(TransTwoEarAiActivity.this, SelectTransActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_title", binding.tvToLanguage.getText().toString());
                bundle.putString("key_other_title", binding.tvFromLanguage.getText().toString());
                bundle.putInt("key_type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //-------------------------------------
        binding.rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging while the first item is visible only writes a log entry.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && layoutManager.findFirstVisibleItemPosition() == 0) {
                    Log.d("aaaaaaaa", "滑動到頂部");
                }

            }
        });
        //-------------------------------------
        binding.tvEarSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and asks for permissions when the stored flag is unset or any permission
                // is now missing; the press is not kept, so the user presses again after granting.
                if (!SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) || findMissingPermissions(permissions).length > 0) {
                    checkAndRequestPermissions();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(TransTwoEarAiActivity.this)) {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                    return;
                }
                // The disconnection warning checks the connection manager in mode 1 and the view
                // model's active device in mode 2; the press carries on after the message.
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1) || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)) {
                    ToastUtil.show("耳机已断开");
                }
                // Ends phone-side dictation still running, so the ear side does not start over an
                // open phone session.
                if (isPhoneSpeak) {
                    XfIatService.stop();
                    isPhoneSpeak = false;
                }
                // Set before input starts, so the result is stored as an ear message and
                // translated from the target language back to the source.
                type = earType;
                binding.tvRecognizeResult.setText(R.string.str_recorder_dialog_ear_tip);
                if (isPrimary) {
                    // The dictation path listens in toLanguage; the recorded path uploads with
                    // toLanguage's key when input ends.
                    xfRightVoice();
                } else {
                    gptRightVoice();
                }

            }
        });
        //-------------------------------------

        binding.tvPhoneSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) || findMissingPermissions(permissions).length > 0) {
                    checkAndRequestPermissions();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(TransTwoEarAiActivity.this)) {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                    return;
                }
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1) || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)) {
                    ToastUtil.show("耳机已断开");
                }
                binding.tvRecognizeResult.setText(R.string.str_recorder_dialog_tip);
                // Mirror of the ear button: the result is stored as a phone message, translated
                // from source to target, and heard or uploaded in fromLanguage.
                type = phoneType;
                if (isPrimary) {
                    xfLeftVoice();
                } else {
                    gptLeftVoice();
                }

            }
        });
        //-------------------------------------
        binding.layoutVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the visible panel ends input: the dictation path cancels and stops the
                // recognizer, and the recorded path stops recording and uploads the file.
                if (isPrimary) {
                    voiceViewGone();
                } else {
                    voiceViewGptGone();
                }

            }
        });
        //-------------------------------------
        adapter.setOnItemClickListener(new TransMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemChatPlayVoice(View view, int position, XfTransTwoEarMessage message) {
                // The replayed message's side becomes the current side.
                type = message.getType();

                // A value of 0 replays through the synthesizer with the voice saved on the row;
                // any other value sends the translation text to the text-to-audio presenter, whose
                // file is played in loadAudioListSuccess.
                if (message.getIsGptOrXF() == 0) {
                    Log.d("aaaaaaaaaaaaaaaaaaaaaaaaa", "onItemChatPlayVoice xfAiMessage.getVoiceName()" + message.getVoiceName() );
                    XfTransService.play(message.getTransResult(), mTtsListener, message.getVoiceName());

                } else {
                    aiTextToAudioPresenter.refreshData(TransTwoEarAiActivity.this, message.getTransResult());

                }

            }
        });
        //-------------------------------------

    }

    /**
     * Loads and starts the bundled raw audio. The media key receiver is created each time playback
     * starts, releasing the one before, and on completion the player is reset and the clip loaded
     * again, so it plays in a loop.
     */
    private void setupMediaPlayer() {
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            // The clip is the bundled raw resource aaa, addressed by this package's name and the
            // resource id.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.aaa));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start();
                if (mediaNewButtonReceiver != null) {
                    mediaNewButtonReceiver.release();
                }
                mediaNewButtonReceiver = new MediaNewButtonReceiver(this, this);

            });
            mediaPlayer.setOnCompletionListener(mp -> {
                // Reset returns the player to the idle state, which setDataSource requires before
                // the recursive call loads the clip again.
                mediaPlayer.reset();
                setupMediaPlayer(); // 重新初始化MediaPlayer并加载音频文件
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever the checkbox holds on cancel is stored: false keeps the tip showing on the next
     * open, true stops it.
     */
    private void showDialog() {
        new PhoneEarModelShowTipDialog(TransTwoEarAiActivity.this, 0, -1, new PhoneEarModelShowTipDialog.OnDialogClickListener() {
            @Override
            public void onCancel(boolean isDoNotShowAgain) {
                SPUtils.getInstance().putBoolean("SP_KEY_TWO_EAR_TIP", isDoNotShowAgain);
            }

        }).show();
    }

    /**
     * Sends recognised text for translation. The parameter type picks the service (0 the
     * translation presenter, anything else the GPT presenter after "cn" is mapped to "zh"), while
     * the field this.type picks direction: phone speech goes from→to, ear speech to→from. Both GPT
     * calls pass the target key before the source key; with the Chinese and English defaults a
     * phone sentence gives refreshData(this, value, "en", "zh") and an ear sentence gives (this,
     * value, "zh", "en").
     */
    private void getTransResult(String value, int type) {
        if (this.type == phoneType) {
            if (type == 0) {
                // Only this path trims the text, and the translation presenter receives source
                // then target.
                aiTranslatePresenter.refreshData(value.trim(), fromLanguage.getLangKey(), toLanguage.getLangKey());
            } else {
                String toKey = toLanguage.getLangKey();
                String fromKey = fromLanguage.getLangKey();
                if (toKey.equals("cn")) {
                    toKey = "zh";
                }
                if (fromKey.equals("cn")) {
                    fromKey = "zh";
                }
                gptTransPresenter.refreshData(this, value, toKey, fromKey);
            }
        } else {
            if (type == 0) {
                aiTranslatePresenter.refreshData(value.trim(), toLanguage.getLangKey(), fromLanguage.getLangKey());
            } else {

                String toKey = toLanguage.getLangKey();
                String fromKey = fromLanguage.getLangKey();
                if (toKey.equals("cn")) {
                    toKey = "zh";
                }
                if (fromKey.equals("cn")) {
                    fromKey = "zh";
                }
                gptTransPresenter.refreshData(this, value, fromKey, toKey);
            }
        }
    }

    /**
     * Handles a translated string from the recorded path. The row saved by showTextGPTResult is
     * found again by messageResult's text and time, given the translation and an empty voice name,
     * and the adapter's last position is refreshed: index 3 with 4 items, index 0 with none. The
     * translation then goes to the text-to-audio presenter, whose file arrives in
     * loadAudioListSuccess.
     */
    @Override
    public void loadRecTransListSuccess(String responseData, boolean isRefresh, boolean isLoadMore, boolean canLoadMore) {
        if (!TextUtils.isEmpty(responseData)) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + responseData);
            String result = messageResult.getResult();
            long messageTime = messageResult.getMessageTime();
            XfTransTwoEarMessage message = messageDao.findByResult(result, messageTime);
            message.setTransResult(responseData);
            messageDao.updateTransResult(message.getId(), responseData, "");
            int itemCount = adapter.getItemCount();
            if (itemCount != 0) {
                itemCount = itemCount - 1;
                adapter.updateMessage(message, itemCount);
            } else {
                adapter.updateMessage(message, itemCount);
            }
            updateRecyclerViewScrollPosition(responseData);
            aiTextToAudioPresenter.refreshData(TransTwoEarAiActivity.this, responseData);
        }
    }

    /**
     * Handles a result from the translation presenter on the dictation path. The voice is the
     * target side's: toLanguage's for phone speech and fromLanguage's for ear speech, so with the
     * defaults a Chinese phone sentence is spoken with "catherine". The voice is saved with the
     * row so a later replay uses it, then the last list position is refreshed and the translation
     * is spoken.
     */
    @Override
    public void loadRecListSuccess(ResponseData responseData, boolean isRefresh, boolean isLoadMore, boolean canLoadMore) {
        if (responseData != null && responseData.getData() != null) {
            ResultBean result = responseData.getData().getResult();
            if (result != null && result.getTrans_result() != null) {
                String translation = result.getTrans_result().getDst();
                String original = messageResult.getResult();
                long messageTime = messageResult.getMessageTime();
                String voiceName;
                if (type == phoneType) {
                    voiceName = toLanguage.getVoiceName();
                } else {
                    voiceName = fromLanguage.getVoiceName();
                }
                // The lookup expects showTextResult to have inserted messageResult's row before
                // this result arrives.
                XfTransTwoEarMessage xfAiMessage = messageDao.findByResult(original, messageTime);
                xfAiMessage.setTransResult(translation);
                xfAiMessage.setVoiceName(voiceName);
                messageDao.updateTransResult(xfAiMessage.getId(), translation, voiceName);
                int itemCount = adapter.getItemCount();
                if (itemCount != 0) {
                    itemCount = itemCount - 1;
                    adapter.updateMessage(xfAiMessage, itemCount);
                } else {
                    adapter.updateMessage(xfAiMessage, itemCount);
                }
                XfTransService.play(translation, mTtsListener, voiceName);
                updateRecyclerViewScrollPosition(translation);
            }
        }
    }

    /**
     * Takes a transcript from the recorded path, removes its line breaks, and passes it on to be
     * saved and translated.
     */
    @Override
    public void loadRecListSuccess(String responseData, boolean isRefresh, boolean isLoadMore, boolean canLoadMore) {
        if (!TextUtils.isEmpty(responseData)) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + responseData);
            showTextGPTResult(responseData.replace("\n", ""));
        }
    }

    /**
     * The file comes from the text-to-audio presenter and plays through the shared
     * AudioPlayerManager.
     */
    @Override
    public void loadAudioListSuccess(File file) {
        // 播放返回的音频文件
        AudioPlayerManager.getInstance().playAudioFile(file);
    }

    /**
     * Estimates a scroll target from the text length. itemHeight is the list's measured height
     * divided by its item count, or 20 when both are zero; with a height of 1200 and 6 items it is
     * 200, and a 45-character message gives 45 * 200 / 60 + 300 = 450. A zero height with items
     * present gives 0 and so position 300; any non-negative product yields at least 300.
     */
    private void updateRecyclerViewScrollPosition(String message) {
        int itemHeight = binding.rvMessages.getMeasuredHeight() == 0 && binding.rvMessages.getLayoutManager().getItemCount() == 0 ?
                20 : binding.rvMessages.getMeasuredHeight() / binding.rvMessages.getLayoutManager().getItemCount();

        int position = message.length() * itemHeight / 60 + 300;

        binding.rvMessages.smoothScrollToPosition(position);
    }


    /**
     * Starts ear-side recording; the speaker's language is applied only at upload, when
     * voiceViewGptGone reads toLanguage.
     */
    private void gptRightVoice() {
        dataList.clear();
        showGptVoice();
        Log.d("aaaaaaaa", "toLanguage.getIatLanguage() =" + toLanguage.getIatLanguage());
    }

    /**
     * Starts phone-side recording; fromLanguage is applied only at upload in voiceViewGptGone.
     */
    private void gptLeftVoice() {
        showGptVoice();
        dataList.clear();
    }

    /**
     * Starts phone-side dictation in fromLanguage's recognizer language after clearing the
     * previous dictation's state. The panel is shown either way, and a non-success code hides it
     * again at once.
     */
    private void xfLeftVoice() {
        dataList.clear();
        buffer.setLength(0);
        isPhoneSpeak = true;
        mIatResults.clear();

        Log.d("aaaaaaaa", "fromLanguage.getIatLanguage() =" + fromLanguage.getIatLanguage());
        int code = XfIatService.play(fromLanguage.getIatLanguage(), mRecognizerListener);
        showVoice();
        if (code != ErrorCode.SUCCESS) {
            voiceViewGone();
            showTip("听写失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        } else {
            showTip(getString(R.string.text_phone_begin));
        }
    }

    /**
     * Ear-side counterpart in toLanguage; it leaves isPhoneSpeak unchanged.
     */
    private void xfRightVoice() {
        buffer.setLength(0);
        dataList.clear();
        mIatResults.clear();
        int code = XfIatService.play(toLanguage.getIatLanguage(), mRecognizerListener);
        showVoice();
        if (code != ErrorCode.SUCCESS) {
            voiceViewGone();
            showTip("听写失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        } else {
            showTip(getString(R.string.text_ear_begin));
        }
    }

    /**
     * Acts only while the panel is visible, so a second call does nothing. Removing the bottom
     * padding undoes the 150dp space showVoice reserves.
     */
    private void voiceViewGone() {
        if (binding.layoutVoice.getVisibility() == View.VISIBLE) {
            XfIatService.cancel();
            XfIatService.stop();
            binding.layoutHint.setVisibility(View.GONE);
            binding.layoutVoice.setVisibility(View.GONE);
            binding.tvRecognizeResult.setText("");
            binding.rvMessages.setPadding(0, 0, 0, 0);  // RecyclerView底部间距
            binding.rvMessages.setClipToPadding(true);
        }
    }

    /**
     * Acts only while the panel is visible, so one recording is uploaded once even when
     * showTextGPTResult calls this again. The file is uploaded with the speaker's language key,
     * "cn" sent as "zh": phone speech uses fromLanguage and ear speech toLanguage.
     */
    private void voiceViewGptGone() {
        if (binding.layoutVoice.getVisibility() == View.VISIBLE) {
            isClickEar = false;
            File file = talkNetManager.stopRecordAndUpload(this);
            if (this.type == phoneType) {
                String langKey = fromLanguage.getLangKey();
                if (langKey.equals("cn")) {
                    langKey = "zh";
                }
                gptAiAudioFilePresenter.refreshData(file, langKey);

            } else {
                String langKey = toLanguage.getLangKey();
                if (langKey.equals("cn")) {
                    langKey = "zh";
                }
                gptAiAudioFilePresenter.refreshData(file, langKey);
            }

            binding.tvRecognizeResult.setText("");
            stopRecording();
            binding.layoutVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Saves a transcript from the recorded path as a new row with isGptOrXF 1 and an empty
     * translation, makes it messageResult and sends it to the GPT translator. Empty text and the
     * literal "null" are dropped, and resultText is cleared either way.
     */
    private void showTextGPTResult(String data) {
        voiceViewGptGone();
        resultText = "";
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            XfTransTwoEarMessage message = new XfTransTwoEarMessage();
            List<XfTransTwoEarMessage> messages = new ArrayList<>();
            message.setResult(data);
            message.setType(type);
            message.setTransResult("");
            message.setMessageTime(System.currentTimeMillis());
            message.setPause(false);
            message.setIsGptOrXF(1);
            messageResult = message;
            messageDao.insert(message);
            messages.add(message);
            // The adapter is given a one-item list holding only the new row.
            adapter.setData(messages);
            updateRecyclerViewScrollPosition(data);
            getTransResult(data, 1);
        }
    }

    /**
     * Dictation-path counterpart: the row gets an empty voice name, which loadRecListSuccess fills
     * later, and the text goes to the translation presenter.
     */
    private void showTextResult(String data) {
        voiceViewGone();
        resultText = "";
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            XfTransTwoEarMessage message = new XfTransTwoEarMessage();
            List<XfTransTwoEarMessage> messages = new ArrayList<>();
            message.setResult(data);
            message.setType(type);
            message.setTransResult("");
            message.setVoiceName("");
            message.setMessageTime(System.currentTimeMillis());
            message.setPause(false);
            messageResult = message;
            messageDao.insert(message);
            messages.add(message);
            adapter.setData(messages);
            updateRecyclerViewScrollPosition(data);
            getTransResult(data, 0);
        }
    }


    /**
     * Shows the panel and starts recording for the recorded path. A state of 0 from the recorder
     * ends input as a panel tap does, uploading the file; any other state closes the panel without
     * an upload.
     */
    private void showGptVoice() {
        isClickEar = true;
        binding.layoutVoice.setVisibility(View.VISIBLE);
        // Glide refuses loads for a destroyed activity, so the animation is skipped once the
        // screen is going away.
        if (!isDestroyed() && !isFinishing()) {
            Glide.with(TransTwoEarAiActivity.this)
                    .asGif()
                    .load(R.drawable.ic_volume_black)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(binding.ivVolume);
        }
        binding.layoutEmpty.setVisibility(View.GONE);
        talkNetManager.startRecord(this);
        talkNetManager.setOnStateListener(new TalkNetManager.StateListener() {
            @Override
            public void onState(int state, String msg) {
                if (state == 0) {
                    voiceViewGptGone();
                } else {
                    isClickEar = false;
                    stopRecording();
                    binding.tvRecognizeResult.setText("");
                    binding.layoutVoice.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the dictation panel and reserves 150dp below the list, which is 300 pixels at a
     * density of 2.0. With clipping off, items still draw through that space instead of stopping
     * above it.
     */
    private void showVoice() {
        binding.layoutHint.setVisibility(View.GONE);
        binding.layoutVoice.setVisibility(View.VISIBLE);
        if (!isDestroyed() && !isFinishing()) {
            Glide.with(TransTwoEarAiActivity.this)
                    .asGif()
                    .load(R.drawable.ic_volume_black)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(binding.ivVolume);
        }
        binding.layoutEmpty.setVisibility(View.GONE);

        int dpValue = 150;
        int pixelOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());

        Log.d(TAG, "Calculated offset in pixels: " + pixelOffset);

        binding.rvMessages.setPadding(0, 0, 0, pixelOffset);  // RecyclerView底部留出空间
        binding.rvMessages.setClipToPadding(false);  // 允许在内边距内绘制
    }

    /**
     * Only onResult acts: every partial and final recognizer result goes to printResult, with
     * isLast marking the final one; errors are only logged.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "onError " + error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
        }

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
    };

    /**
     * Reports playback states through showTip and logs progress; onEvent logs the session id and
     * the size of each synthesized buffer.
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
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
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
            // 会话id
            if (SpeechEvent.EVENT_SESSION_ID == eventType) {
                String sid = obj.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
                Log.d(TAG, "session id =" + sid);
            }

            // 合成音频
            if (SpeechEvent.EVENT_TTS_BUFFER == eventType) {
                Log.e(TAG, "EVENT_TTS_BUFFER = " + obj.getByteArray("buffer").length);
            }
        }
    };

    /**
     * Builds the running dictation text from one recognizer result. Each result's JSON is parsed
     * into an IatResultBean. While the result is not the last one ("ls" false), dataList holds the
     * text so far and resultText is rebuilt from it. The final result's words are added to
     * dataList too, and showTextResult receives whatever the result view then shows.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        StringBuilder stringBuilder = new StringBuilder();

        try {

            IatResultBean bean = new Gson().fromJson(results.getResultString(), IatResultBean.class);
            if (!bean.isLs()) {
                // A "rpl" result replaces the latest segment: for each word the last entry is
                // removed and the words so far are added back, so with dataList [X, Y] and words
                // A, B the list ends as [X, "AB"].
                if (bean.getPgs().equals("rpl")) {
                    for (IatWsBean ws : bean.getWs()) {
                        for (IatCwBean cw : ws.getCw()) {
                            if (!CommonUtils.isEmpty(dataList)) {
                                dataList.remove(dataList.size() - 1);
                            }
                            stringBuilder.append(cw.getW());
                            dataList.add(stringBuilder.toString());
                        }
                    }
                } else if (bean.getPgs().equals("apd")) {
                    List<String> words = new ArrayList<>();
                    for (IatWsBean ws : bean.getWs()) {
                        for (IatCwBean cw : ws.getCw()) {
                            words.add(cw.getW());
                        }
                    }
                    stringBuilder.append(String.join(" ", words));
                    dataList.add(stringBuilder.toString());
                }
                StringBuilder textBuilder = new StringBuilder();
                for (String dataStr : dataList) {
                    textBuilder.append(dataStr);
                }
                resultText = textBuilder.toString();
            }else {
                stringBuilder.append(resultText);
                // Final words are appended one by one with no separator and nothing replaced, then
                // joined into resultText below.
                for (IatWsBean ws : bean.getWs()) {
                    for (IatCwBean cw : ws.getCw()) {
                        dataList.add(cw.getW());
                    }
                }
            }
            // Rebuilt for both branches, so the view always shows the concatenation of dataList.
            StringBuilder textBuilder = new StringBuilder();
            for (String dataStr : dataList) {
                textBuilder.append(dataStr);
            }
            resultText = textBuilder.toString();
            new JSONObject(results.getResultString());

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }

            binding.tvRecognizeResult.setText(resultText);
            if (isLast) {
                // 最后的结果
                showTextResult(binding.tvRecognizeResult.getText().toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the languages by writing each side's stored JSON under the other side's key and
     * reading both back, then relabels the pickers and both buttons and recomputes isPrimary. It
     * relies on both keys being stored, which onResume ensures; with the defaults the phone button
     * then shows English and the ear button Chinese.
     */
    private void imgExchange() {
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        SPUtils.getInstance().putString("language_to_new_now", TransLanguageData.toJson(fromLanguage));
        SPUtils.getInstance().putString("language_from_new_now", TransLanguageData.toJson(toLanguage));
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        binding.tvFromLanguage.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
        binding.tvPhoneSpeak.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
        binding.tvEarSpeak.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));

        binding.tvToLanguage.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));
        isPrimary = fromLanguage.getTransId() >= 1 && fromLanguage.getTransId() <= 11
                && toLanguage.getTransId() >= 1 && toLanguage.getTransId() <= 11;

    }

    /**
     * The wake lock is held from here until onPause. Each language is loaded from preferences;
     * when absent, a default (Chinese with trans id 1 and key "cn", English with trans id 2 and
     * key "en") is built and saved so imgExchange and later resumes find it. With both defaults,
     * ids 1 and 2 make isPrimary true.
     */
    @Override
    public void onResume() {
        super.onResume();
        wakeLockManager.acquireWakeLock(); // 获取唤醒锁

        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));

        if (fromLanguage != null) {

            binding.tvFromLanguage.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));
            binding.tvPhoneSpeak.setText(AiLangUtil.getValue(this, fromLanguage.getLangLau()));

        } else {

            fromLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("Chinese");
            langLau.setZh("中文");
            fromLanguage.setLangLau(langLau);
            fromLanguage.setTransId(1);
            fromLanguage.setDefaultName("中文");
            fromLanguage.setSelect(true);
            fromLanguage.setVoiceName("xiaoyan");
            fromLanguage.setIatLanguage("zh_cn");
            fromLanguage.setLangKey("cn");
            binding.tvFromLanguage.setText(R.string.ai_trans_zh);
            binding.tvPhoneSpeak.setText(R.string.ai_trans_zh);
            SPUtils.getInstance().putString("language_from_new_now", TransLanguageData.toJson(fromLanguage));
        }
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));

        if (toLanguage != null) {
            binding.tvEarSpeak.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));
            binding.tvToLanguage.setText(AiLangUtil.getValue(this, toLanguage.getLangLau()));
        } else {
            toLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("English");
            langLau.setZh("英语");
            toLanguage.setTransId(2);
            toLanguage.setDefaultName("English");
            toLanguage.setSelect(true);
            toLanguage.setLangLau(langLau);
            toLanguage.setVoiceName("catherine");
            toLanguage.setIatLanguage("en_us");
            toLanguage.setLangKey("en");
            SPUtils.getInstance().putString("language_to_new_now", TransLanguageData.toJson(toLanguage));
            binding.tvToLanguage.setText(R.string.ai_trans_en);
            binding.tvEarSpeak.setText(R.string.ai_trans_en);
        }

        isPrimary = fromLanguage.getTransId() >= 1 && fromLanguage.getTransId() <= 11
                && toLanguage.getTransId() >= 1 && toLanguage.getTransId() <= 11;

    }


    @Override
    public void onPause() {
        super.onPause();
        wakeLockManager.releaseWakeLock();
    }

    /**
     * Returns null for a null or empty string, which onResume treats as no stored choice.
     */
    private TransLanguageData getTransLanguageData(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, TransLanguageData.class);
        }
        return null;
    }


    /**
     * Releases the key receiver and speech services, restores the key settings, ends the device
     * session, stops the looping media player and closes the database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaNewButtonReceiver != null) {
            mediaNewButtonReceiver.release();
            mediaNewButtonReceiver = null;
        }
        XfIatService.destroy();
        XfTransService.destroy();
        // Restores the key settings and ends the device session opened in initView.
        transViewModel.recoveryKeySetting();
        sendRequestAndWaitSuccess(new StopSessionRequest(), null);
        NotificationCenter.defaultCenter().unsubscribe(ButtonEvent.class, mUpdateSubscriber);
        // Releasing the player ends the looping playback set up in setupMediaPlayer.
        stopPlayback();
        // Closed last; no DAO call may run after this.
        db.close();
    }

    /**
     * Releases the player once and clears the reference, so a second call does nothing.
     */
    public void stopPlayback() {
        Log.d("MediaSession", "stopPlayback--------------------- =");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Stops the recorder only while it records, then releases it and clears the field; with no
     * recorder the call does nothing.
     */
    public void stopRecording() {
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void showTip(String str) {
    }

    @Override
    public TransTwoEarAiBinding getViewBinding() {
        return TransTwoEarAiBinding.inflate(getLayoutInflater());
    }

    @Override
    public String getPageName() {
        return "ai";
    }


    public static TransTwoEarAiActivity newInstance() {
        return new TransTwoEarAiActivity();
    }

    /**
     * Returns as soon as the request is handed to the view model; completion and timeout reach
     * callback later and are dropped when it is null.
     */
    private void sendRequestAndWaitSuccess(DeviceRequest request, RequestCallback callback) {
        lxBaseViewModel.sendRequest(request, new RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (callback != null) {
                    callback.onComplete(isSuccess);
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        });
    }

    /**
     * The stored flag counts only while every permission is still held, so a revoked one is asked
     * for again. It is set here only when no permission is missing; otherwise the explanation
     * dialog is shown first.
     */
    private void checkAndRequestPermissions() {
        boolean permissionsGranted = SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) && findMissingPermissions(permissions).length == 0;

        if (!permissionsGranted) {
            // 检测未授予的权限
            String[] missingPermissions = findMissingPermissions(permissions);

            if (missingPermissions.length > 0) {

                // 有未授予的权限，显示权限解释对话框
                showPermissionExplanationDialog();
            } else {

                // 没有未授予的权限，直接更新SP标记
                SPUtils.getInstance().putBoolean("SP_KEY_PERMISSIONSGRANTED", true);
            }
        }
    }


    /**
     * Requests the whole permission group with code 200 as soon as any one is missing; the answer
     * arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        // 检查权限是否已经授权
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // 如果有任何一个权限没有被授权，就请求授权
                ActivityCompat.requestPermissions(this,
                        permissions,
                        200);
                return;
            }
        }

    }

    /**
     * Dismissing clears the field, so the null check below always builds a fresh dialog, whose OK
     * runs checkPermission.
     */
    private void showPermissionExplanationDialog() {
        dismissPermissionExplanationDialog();
        if (mPermissionExplanationDialog == null) {

            PermissionExplanationDialog.OnClickListListener onClickListListener = new PermissionExplanationDialog.OnClickListListener() {
                @Override
                public void onOk() {
                    checkPermission();
                }

                @Override
                public void onRefuse() {
                    // Refusal only shows a message; the stored flag stays unset, so the next speak
                    // press asks again.
                    Toast.makeText(TransTwoEarAiActivity.this, R.string.permission_tip5, Toast.LENGTH_SHORT).show();


                }
            };
            mPermissionExplanationDialog = new PermissionExplanationDialog(this, onClickListListener);
        }
        if (!mPermissionExplanationDialog.isShowing()) mPermissionExplanationDialog.show();
    }

    private void dismissPermissionExplanationDialog() {
        if (mPermissionExplanationDialog != null) {
            if (mPermissionExplanationDialog.isShowing())
                mPermissionExplanationDialog.dismiss();
            mPermissionExplanationDialog = null;
        }
    }

    /**
     * Returns the missing permissions in their input order, or an empty array when all are
     * granted.
     */
    private String[] findMissingPermissions(String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(TransTwoEarAiActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 200 matches checkPermission; the stored flag is set only when no result in the list
        // is a denial.
        if (requestCode == 200) {
            boolean allPermissionsGranted = true;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                // 权限已被授权，可以进行相应操作
                SPUtils.getInstance().putBoolean("SP_KEY_PERMISSIONSGRANTED", true);
            }
        }
    }

    @Override
    public void onAudioPlaybackCompleted() {

    }

    /**
     * From the media key receiver: next presses the ear button and previous the phone button, both
     * ignored while a recording on the recorded path is running.
     */
    @Override
    public void onKeyDown(int key) {
        Log.d("--------------------------", "keyAction...");
        switch (key) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.d("--------------------------", "下一首...");

                if (!isClickEar) binding.tvEarSpeak.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.d("--------------------------", "上一首..."+isClickEar);

                if (!isClickEar) binding.tvPhoneSpeak.performClick();
                break;
            default:
                break;
        }
    }
}
