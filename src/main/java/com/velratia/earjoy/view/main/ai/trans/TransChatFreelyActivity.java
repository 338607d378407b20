/*
 * Runs a two-sided spoken translation chat in which the phone side and the ear side each have a
 * record button, and each side speaks its own language. The iFlytek streaming recognizer is used
 * when both stored languages have a transId from 1 to 11 (isPrimary). Otherwise TalkNetManager
 * records a file that the GPT audio presenter turns into text. Recognised text becomes an
 * XfTransFreelyMessage that is saved in Room, added to the adapter and remembered in
 * messageResult, and getTransResult then asks for its translation. The translation callbacks find
 * that row again by its text and time, save the translated text and speak it. The shared field
 * type records which side spoke, and it picks the direction, the voice and the language key.
 * onResume must load the two languages and set isPrimary before either button is used.
 */
package com.velratia.earjoy.view.main.ai.trans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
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
import com.velratia.earjoy.database.transfreely.MigrationFreelyHelper;
import com.velratia.earjoy.database.transfreely.XfTransFreelyDao;
import com.velratia.earjoy.database.transfreely.XfTransFreelyDatabase;
import com.velratia.earjoy.database.transfreely.XfTransFreelyMessage;
import com.velratia.earjoy.utils.AiLangUtil;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.ai.AiContract;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.manager.AudioPlayerManager;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptAiAudioFilePresenter;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptAiTextToAudioPresenter;
import com.velratia.earjoy.view.main.ai.gpt.presenter.GptTransPresenter;
import com.velratia.earjoy.view.main.ai.presenter.AiTranslatePresenter;
import com.velratia.earjoy.view.main.ai.xf.XfIatService;
import com.velratia.earjoy.view.main.ai.xf.XfTransSpeakerService;
import com.velratia.earjoy.widget.dialog.PermissionExplanationDialog;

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

import androidx.core.app.ActivityCompat;
import unnamed.ActivityTransChatFreelyBinding;
import com.velratia.earjoy.view.main.ai.gpt.manager.AudioRoutingHelper;
import unnamed.ChatMessageAdapter;
import androidx.core.content.ContextCompat;
import unnamed.DeviceViewModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.NetworkUtils;
import unnamed.TalkNetManager;
import unnamed.WakeLockManager;

/**
 * Acts as the view for four presenters. Recognised text comes in through
 * loadRecListSuccess(String). Translations come in through both loadRecListSuccess(ResponseData)
 * and loadRecTransListSuccess. Synthesised audio comes in through loadAudioListSuccess.
 */
public class TransChatFreelyActivity extends BaseActivity<ActivityTransChatFreelyBinding> implements AiContract.AiTranslateView, GPTContract.AiGPTAudioView, GPTContract.AiGPTTextToAudioView, GPTContract.AiGPTTransView {
    private static final String TAG = "TransAiActivity";
    private TransLanguageData fromLanguage;
    private TransLanguageData toLanguage;
    private AudioRecord audioRecord;
    private AiTranslatePresenter aiTranslatePresenter;
    private GptAiAudioFilePresenter gptAiAudioFilePresenter;
    private GptAiTextToAudioPresenter aiTextToAudioPresenter;
    private GptTransPresenter gptTransPresenter;
    private DeviceViewModel lxBaseViewModel;
    private XfTransFreelyDatabase db;
    private XfTransFreelyDao messageDao;
    private ChatMessageAdapter adapter;
    private int request;
    int audioResult;
    private WakeLockManager wakeLockManager;
    private static final String APPID = "YOUR_APP_ID";
    private PermissionExplanationDialog mPermissionExplanationDialog;
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private Toast mToast;
    private final String resultType = "json";
    private int ret = 0;
    /**
     * Which side is speaking. It starts at -1 and is set to phoneType or earType when a recording
     * starts. It is stored on each message and decides the translation direction, the voice and
     * the upload language key.
     */
    private int type = -1;
    /**
     * Value of type for the phone side, which speaks fromLanguage.
     */
    private int phoneType = 1;
    /**
     * Value of type for the ear side, which speaks toLanguage.
     */
    private int earType = 2;
    private TalkNetManager talkNetManager;

    /**
     * ファイルの末尾にデータを追記する。
     *
     * @param file
     * @param data
     */
    private void appendFile(File file, byte[] data) {
        // The file is created first if absent, and the pointer is moved to the current length so
        // that the new bytes go after any existing content. Errors are only printed.
        try {
            // ファイルが存在しなければ作成する
            if (!file.exists()) {
                file.createNewFile();
            }
            // ファイルを開き、ファイルポインタを末尾に移動する
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(file.length());
            randomAccessFile.write(data);
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The granted flag is cached in SPUtils; a permission revoked later is still found and asked
     * for again. If nothing is missing, the flag is set without showing the dialog.
     */
    private void checkAndRequestPermissions() {
        boolean permissionsGranted = SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) && findMissingPermissions(permissions).length == 0;
        if (!permissionsGranted) {
            if (findMissingPermissions(permissions).length > 0) {
                showPermissionExplanationDialog();
            } else {
                SPUtils.getInstance().putBoolean("SP_KEY_PERMISSIONSGRANTED", true);
            }
        }
    }

    /**
     * The list used both to find missing permissions and as the request list. Only RECORD_AUDIO is
     * a runtime permission. On Android, MODIFY_AUDIO_SETTINGS and WAKE_LOCK are granted at install
     * time when the manifest declares them.
     */
    String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK};

    /**
     * Sends one request for the whole array as soon as any entry is missing, and the return stops
     * a second request. The code 200 is the one onRequestPermissionsResult matches.
     */
    private void checkPermission() {
        // 要求するパーミッションのチェック
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                // 許可が下りてなければパーミッション要求ダイアログ表示
                ActivityCompat.requestPermissions(this, permissions, 200);
                return;
            }
        }
    }

    @Override
    public ActivityTransChatFreelyBinding getViewBinding() {
        return ActivityTransChatFreelyBinding.inflate(getLayoutInflater());
    }

    /**
     * Order matters here. The database and messageDao must exist before initUI, because the
     * adapter and its first load use the DAO. SpeechUtility must be created before the two iFlytek
     * services are initialised.
     */
    @Override
    public void initView() {
        super.initView();
        checkAndRequestPermissions();
        audioRoutingHelper = new AudioRoutingHelper(this);
        // The audio routing call is chosen by API level: API 26 and above use playAudio, and older
        // versions use switchToSpeaker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioRoutingHelper.playAudio();
        } else {
            audioRoutingHelper.switchToSpeaker();
        }

        lxBaseViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        aiTranslatePresenter = new AiTranslatePresenter(this);
        // The iFlytek SpeechUtility is created with the app id before XfIatService and
        // XfTransSpeakerService are initialised below.
        SpeechUtility.createUtility(this, "appid=" + APPID);
        // Room database "transFreelyAi" with migrations from version 1 to 2 and 2 to 3.
        // allowMainThreadQueries is needed because every DAO call in this activity (getLatestTen,
        // insert, findByResult, updateTransResult) runs synchronously on the UI thread.
        db = Room.databaseBuilder(this, XfTransFreelyDatabase.class, "transFreelyAi")
                .addMigrations(MigrationFreelyHelper.MIGRATION_1_2, MigrationFreelyHelper.MIGRATION_2_3)
                .allowMainThreadQueries().build();
        messageDao = db.messageDao();
        initUI();
        wakeLockManager = new WakeLockManager(this);
        XfIatService.initSpeech(this);
        XfTransSpeakerService.initTrans(this);
        gptAiAudioFilePresenter = new GptAiAudioFilePresenter(this);
        aiTextToAudioPresenter = new GptAiTextToAudioPresenter(this);
        gptTransPresenter = new GptTransPresenter(this);
        lxBaseViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        talkNetManager = new TalkNetManager();
    }

    /**
     * The speaker decides the direction. For the phone side (type == phoneType) the "from"
     * language (fromLanguage) is the source and the "to" language (toLanguage) the target; the ear
     * side is the reverse. Only the GPT branch maps the key "cn" to "zh"; the iFlytek branch
     * passes the stored keys unchanged.
     */
    private void getTransResult(String result, int isGPT) {
        // The mapped keys are used only by the GPT call. The GPT presenter takes the target key
        // before the source key, which is the reverse of the iFlytek call. For example, a
        // phone-side GPT request from "cn" to "en" becomes refreshData(this, text, "en", "zh").
        // Only the iFlytek branch trims the text.
        String toKey = toLanguage.getLangKey();
            if (toKey.equals("cn")){
                toKey = "zh";
            }
            String fromKey = fromLanguage.getLangKey();
            if (fromKey.equals("cn")){
                fromKey = "zh";
            }
        if (type == phoneType) {
                if (isGPT == 0) {
                    aiTranslatePresenter.refreshData(result.trim(), fromLanguage.getLangKey(), toLanguage.getLangKey());
                } else {
                    gptTransPresenter.refreshData(this, result, toKey, fromKey);
                }
        } else {
                if (isGPT == 0) {
                    aiTranslatePresenter.refreshData(result.trim(), toLanguage.getLangKey(), fromLanguage.getLangKey());
                } else {
                    gptTransPresenter.refreshData(this, result, fromKey, toKey);
                }
        }
    }

    /**
     * Fills the chat with the ten messages from getLatestTen, or shows the animated hint when
     * there are none. It then wires the buttons. Recording is gated by the stored permission flag
     * and by network availability, and the recognizer is chosen by isPrimary.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatMessageAdapter(this, binding.recyclerView, messageDao);
        List<XfTransFreelyMessage> xfAiMessages = messageDao.getLatestTen();
        if (!CommonUtils.isEmpty(xfAiMessages)) {
            binding.hintLayout.setVisibility(View.GONE);
            // Reverses the DAO order before display. The view then scrolls to the last item, so
            // the list opens on its final entry.
            Collections.reverse(xfAiMessages);
            adapter.setData(xfAiMessages);
            int itemCount = adapter.getItemCount();
            binding.recyclerView.scrollToPosition(itemCount - 1);
        } else {
            binding.hintLayout.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.ic_trans_phone_model)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(binding.hintImage);
        }
        binding.recyclerView.setAdapter(adapter);
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the picker with key_type 1 for the "from" side and passes both current labels. No
        // result is received here; onResume reads the stored languages again when this screen
        // comes back.
        binding.fromLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransChatFreelyActivity.this, SelectTransActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_title", binding.fromLanguageText.getText().toString());
                bundle.putString("key_other_title", binding.toLanguageText.getText().toString());
                bundle.putInt("key_type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        binding.swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the two stored languages through their SPUtils JSON. It reads both, writes
                // each under the other key, and reads them back to refresh the four labels. For
                // example, from cn (transId 1) and to en (transId 2) become from en and to cn, and
                // isPrimary stays true.
                fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
                toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
                SPUtils.getInstance().putString(
                        "language_to_new_now",
                        TransLanguageData.toJson(fromLanguage)
                );
                SPUtils.getInstance().putString(
                        "language_from_new_now",
                        TransLanguageData.toJson(toLanguage)
                );
                fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
                toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
                binding.fromLanguageText.setText(AiLangUtil.getValue(TransChatFreelyActivity.this,
                        fromLanguage.getLangLau()));
                binding.phoneLanguageText.setText(AiLangUtil.getValue(TransChatFreelyActivity.this,
                        fromLanguage.getLangLau()));
                binding.rightLanguageText.setText(AiLangUtil.getValue(TransChatFreelyActivity.this,
                        toLanguage.getLangLau()));
                binding.toLanguageText.setText(AiLangUtil.getValue(TransChatFreelyActivity.this,
                        toLanguage.getLangLau()));
                // Uses the same rule as onResume. iFlytek is used only when both transIds lie in 1
                // to 11. For example, a language with transId 12 on either side makes isPrimary
                // false.
                isPrimary = !(fromLanguage.getTransId() < 1 || fromLanguage.getTransId() > 11 ||
                        toLanguage.getTransId() < 1 || toLanguage.getTransId() > 11);
            }
        });
        binding.landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransChatFreelyActivity.this, FreelyLandscapeActivity.class);
                startActivity(intent);
            }
        });
        // Mirrors the "from" picker with key_type 2 and the two labels in swapped positions.
        binding.toLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransChatFreelyActivity.this, SelectTransActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_title", binding.toLanguageText.getText().toString());
                bundle.putString("key_other_title", binding.fromLanguageText.getText().toString());
                bundle.putInt("key_type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // スクロール状態が変化したときに呼び出される
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // ユーザーが recyclerView を手動でスクロールしているとき
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (position == 0) {
                        // ページの一番上に到達した場合
                        Log.d("aaaaaaaa", "滑動到頂部");
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // スクロールが発生したときに呼び出される
            }
        });
        // The right-hand button is the ear side, which records toLanguage.
        binding.btnRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording is refused until the cached permission flag is set and every permission
                // is held; the explanation dialog is shown instead.
                boolean permissionsGranted = SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) && findMissingPermissions(permissions).length == 0;
                if (!permissionsGranted) {
                    checkAndRequestPermissions();
                    return;
                }
                // Without a network only a toast is shown and nothing is recorded. With a network,
                // isPrimary picks iFlytek streaming or GPT file recording.
                if (NetworkUtils.isNetworkAvailable(TransChatFreelyActivity.this)) {
                    Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "btnRightLayout isPrimary =" + isPrimary);
                    if (isPrimary) {
                        xfRightVoice();
                    } else {
                        gptRightVoice();
                    }
                } else {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                }
            }
        });

        // The phone-side button records fromLanguage. Otherwise it follows the same permission,
        // network and isPrimary checks as the ear side.
        binding.btnPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean permissionsGranted = SPUtils.getInstance().getBoolean("SP_KEY_PERMISSIONSGRANTED", false) && findMissingPermissions(permissions).length == 0;
                if (!permissionsGranted) {
                    checkAndRequestPermissions();
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(TransChatFreelyActivity.this)) {
                    Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "isPrimary =" + isPrimary);
                    if (isPrimary) {
                        xfPhoneVoice();
                    } else {
                        gptPhoneVoice();
                    }
                } else {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                }
            }
        });
        // Tapping the recording overlay ends the session. The iFlytek path stops the recognizer,
        // and its final result still arrives through mRecognizerListener. The GPT path stops
        // recording and uploads the file.
        binding.voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "voiceView isPrimary =" + isPrimary);
                if (isPrimary) {
                    voiceViewGone();
                } else {
                    voiceViewGptGone();
                }
            }
        });
        adapter.setItemClickListener(new ChatMessageAdapter.ItemClickListener() {
            @Override
            public void onItemChatPlayVoice(View view, int position, XfTransFreelyMessage xfAiMessage) {
                // Replays a stored translation. A message made by the iFlytek path (isGptOrXF 0)
                // on a device that is not HONOR uses iFlytek synthesis with its saved voice name.
                // Every other case goes through GPT text-to-audio.
                if (!isHONOR() && xfAiMessage.getIsGptOrXF() == 0) {
                    Log.d("aaaaaaaaaaaaaaaaaaaaaaaaa", "onItemChatPlayVoice xfAiMessage.getVoiceName()" + xfAiMessage.getVoiceName());
                    XfTransSpeakerService.play(xfAiMessage.getTransResult(), mTtsListener, xfAiMessage.getVoiceName());
                } else {
                    aiTextToAudioPresenter.refreshData(TransChatFreelyActivity.this, xfAiMessage.getTransResult());
                }
            }
        });

    }

    //gpt音声
    private void showGptVoice() {
        // Unlike showVoice, this keeps the button row visible and adds no list padding. A state of
        // 0 from TalkNetManager stops and uploads the recording. Any other state discards the
        // session and only hides the overlay.
        binding.voiceView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .asGif()
                .load(R.drawable.ic_volume_black)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(binding.voiceImage);
        binding.hintLayout.setVisibility(View.GONE);
        talkNetManager.startRecord(this);
        talkNetManager.setOnStateListener(new TalkNetManager.StateListener() {
            @Override
            public void onState(int state, String text) {
                Log.d("aaaaaaaaaaaaaaaaaaaaaaaaa", "state =" + state);
                if (state == 0) {
                    voiceViewGptGone();
                } else {
                    stopRecording();
                    binding.voiceResultText.setText("");
                    binding.voiceView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Estimates a row height from the measured list height divided by the item count, or uses 20
     * when either value is 0. The target position grows with the text length. For example, a
     * height of 1200 with 4 items gives 300, and 30 characters give 30*300/60 + 450 = 600.
     */
    private void updateRecyclerViewScrollPosition(String text) {
        int lineHeight;
        if (binding.recyclerView.getMeasuredHeight() != 0 &&
                binding.recyclerView.getLayoutManager().getItemCount() != 0) {
            lineHeight = binding.recyclerView.getMeasuredHeight() /
                    binding.recyclerView.getLayoutManager().getItemCount();
        } else {
            lineHeight = 20;
        }
        int position = text.length();
        // Integer arithmetic throughout. Multiplying before dividing by 60 keeps short texts from
        // rounding down to 0 before 450 is added.
        position = position * lineHeight / 60 + 450;
        binding.recyclerView.smoothScrollToPosition(position);

    }

    /**
     * dismissPermissionExplanationDialog always leaves the field null, so a new dialog is built on
     * every call. OK starts the system request. Refuse only shows a toast, so the flag stays unset
     * and the next record tap shows the dialog again.
     */
    private void showPermissionExplanationDialog() {
        dismissPermissionExplanationDialog();
        if (mPermissionExplanationDialog == null) {
            mPermissionExplanationDialog = new PermissionExplanationDialog(this, new PermissionExplanationDialog.OnClickListListener() {
                @Override
                public void onOk() {
                    checkPermission();
                }

                @Override
                public void onRefuse() {
                    Toast.makeText(TransChatFreelyActivity.this, R.string.permission_tip5, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (!mPermissionExplanationDialog.isShowing()) {
            mPermissionExplanationDialog.show();
        }
    }

    /**
     * 「デバイスの権限付与の案内」のダイアログを隠す。
     */
    private void dismissPermissionExplanationDialog() {
        if (mPermissionExplanationDialog != null) {
            if (mPermissionExplanationDialog.isShowing()) {
                mPermissionExplanationDialog.dismiss();
            }
            mPermissionExplanationDialog = null;
        }
    }

    /**
     * Keeps the input order and returns an empty array when everything is granted. Callers test
     * its length.
     */
    private String[] findMissingPermissions(String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // 未許可の権限のリストをStringの配列に変換して返す
        return missingPermissions.toArray(new String[0]);
    }

    /**
     * A case-insensitive manufacturer match. When it is true, translations are spoken by GPT
     * text-to-audio instead of iFlytek synthesis.
     */
    public static boolean isHONOR() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    /**
     * Releases the iFlytek services, media player and audio routing, stops both the GPT
     * recorder and the AudioRecord, and closes the database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        XfIatService.destroy();
        XfTransSpeakerService.destroy();
        audioRoutingHelper.releaseMediaPlayer();
        audioRoutingHelper.restoreAudioRouting();
        talkNetManager.stopRecord(this);
        stopRecording();
        db.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with acquireWakeLock in onResume, so the lock is held only while the screen is in
        // the foreground.
        wakeLockManager.releaseWakeLock();
        audioRoutingHelper.releaseMediaPlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request from checkPermission (code 200) is handled. An empty grantResults
        // array, as from a cancelled request, leaves allPermissionsGranted true and sets the flag.
        // The record buttons still check findMissingPermissions, so recording is refused until
        // RECORD_AUDIO is actually held.
        if (requestCode == 200) {
            // すべてのパーミッションが付与されているかどうかを確認する
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // 付与されていないパーミッションが見つかった
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                SPUtils.getInstance().putBoolean("SP_KEY_PERMISSIONSGRANTED", true);
            }

        }
    }

    /**
     * Reset at the start of each iFlytek session.
     */
    private StringBuffer buffer = new StringBuffer();

    // 讯飞音声認識のコールバック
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
            Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "onResult results =" + results);
            printResult(results, isLast);
        }


        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private String resultText;
    private List<String> dataList = new ArrayList<>();

    /**
     * Builds the on-screen text from iFlytek partial results kept in dataList, one segment per
     * entry; resultText is all segments joined with no separator. An "rpl" result swaps out the
     * newest segment once for each word it holds, and each swap keeps the words so far. For
     * example, ["你好"] with words "你" and "好吗" ends as ["你好吗"]. An "apd" result adds one new
     * segment of its words joined by spaces. A final result (ls) adds its words one by one, and
     * its text is handed to showTextResult.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        StringBuilder lastResult = new StringBuilder();
        try {
            IatResultBean resultBean = new Gson().fromJson(results.getResultString(), IatResultBean.class);
            if (resultBean.isLs()) {
                // 最後の結果：保存済みのテキストに現在の結果を追加する
                lastResult.append(resultText);

                for (IatWsBean iatWsBean : resultBean.getWs()) {
                    for (IatCwBean iatCwBean : iatWsBean.getCw()) {
                        dataList.add(iatCwBean.getW());
                    }
                }
            } else {
                // rpl：直前の結果を置き換える
                if (resultBean.getPgs().equals("rpl")) {
                    for (IatWsBean iatWsBean : resultBean.getWs()) {
                        for (IatCwBean iatCwBean : iatWsBean.getCw()) {
                            if (!CommonUtils.isEmpty(dataList)) {
                                dataList.remove(dataList.size() - 1);
                            }
                            lastResult.append(iatCwBean.getW());
                            dataList.add(lastResult.toString());

                        }
                    }

                } else if (resultBean.getPgs().equals("apd")) {
                    // apd：新しい結果を追加する
                    List<String> words = new ArrayList<>();
                    for (IatWsBean iatWsBean : resultBean.getWs()) {
                        for (IatCwBean iatCwBean : iatWsBean.getCw()) {
                            words.add(iatCwBean.getW());
                        }
                    }

                    lastResult.append(String.join(" ", words));
                    dataList.add(lastResult.toString());
                }
                StringBuilder textBuilder = new StringBuilder();
                for (String segment : dataList) {
                    textBuilder.append(segment);
                }
                resultText = textBuilder.toString();

            }
            StringBuilder textBuilder = new StringBuilder();
            for (String segment : dataList) {
                textBuilder.append(segment);
            }
            resultText = textBuilder.toString();
            // Built only to parse the raw string again. If that throws a JSONException, the
            // display and hand-off below are skipped.
            new JSONObject(results.getResultString());

            StringBuffer sb = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                sb.append(mIatResults.get(key));
            }
            // The overlay shows the running text on every callback, and only the last one creates
            // a message.
            binding.voiceResultText.setText(resultText);
            if (isLast) {
                showTextResult(binding.voiceResultText.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音声合成のコールバック。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            Log.e("MscSpeechLog_", "onBufferProgress percent =" + percent); //バッファ進捗


        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Log.e("MscSpeechLog_", "percent =" + percent); //再生進捗


        }

        @Override
        public void onCompleted(SpeechError error) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "onCompleted =");

            if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // セッションIDを取得する
            if (SpeechEvent.EVENT_SESSION_ID == eventType) {
                String sid = obj.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
                Log.d(TAG, "session id =" + sid);
            }
            // 合成された音声バッファを受け取る
            if (SpeechEvent.EVENT_TTS_BUFFER == eventType) {
                byte[] buf = obj.getByteArray("buffer");
                Log.e(TAG, "EVENT_TTS_BUFFER = " + buf.length);
            }

        }
    };

    /**
     * voiceViewGone runs first, so the overlay closes and the recognizer stops even when the text
     * is rejected. Empty text and the literal "null" are ignored. Otherwise a row with an empty
     * translation is inserted and kept in messageResult so that the translation callback can find
     * it by text and time. Translation is then requested with isGPT 0.
     */
    private void showTextResult(String text) {
        voiceViewGone();
        resultText = "";
        if (!TextUtils.isEmpty(text) && !text.equals("null")) {
            List<XfTransFreelyMessage> xfAiMessages = new ArrayList<>();
            XfTransFreelyMessage xfAiMessage = new XfTransFreelyMessage();
            xfAiMessage.setResult(text);
            xfAiMessage.setType(type);
            xfAiMessage.setTransResult("");
            xfAiMessage.setMessageTime(System.currentTimeMillis());
            xfAiMessage.setPause(false);
            xfAiMessage.setIsGptOrXF(0);
            xfAiMessage.setVoiceName("");
            messageResult = xfAiMessage;
            messageDao.insert(xfAiMessage);
            xfAiMessages.add(xfAiMessage);
            adapter.setData(xfAiMessages);
            updateRecyclerViewScrollPosition(text);
            getTransResult(text, 0);
        }
    }

    /**
     * The same as showTextResult for the GPT path. It marks the message with isGptOrXF 1, leaves
     * the voice name unset and requests translation with isGPT 1.
     */
    private void showTextGPTResult(String text) {
        voiceViewGptGone();
        resultText = "";
        if (!TextUtils.isEmpty(text) && !text.equals("null")) {
            List<XfTransFreelyMessage> xfAiMessages = new ArrayList<>();
            XfTransFreelyMessage xfAiMessage = new XfTransFreelyMessage();
            xfAiMessage.setResult(text);
            xfAiMessage.setType(type);
            xfAiMessage.setTransResult("");
            xfAiMessage.setMessageTime(System.currentTimeMillis());
            xfAiMessage.setPause(false);
            xfAiMessage.setIsGptOrXF(1);
            messageResult = xfAiMessage;
            messageDao.insert(xfAiMessage);
            xfAiMessages.add(xfAiMessage);
            adapter.setData(xfAiMessages);
            updateRecyclerViewScrollPosition(text);
            getTransResult(text, 1);
        }
    }

    @Override
    public String getPageName() {
        return "ai";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lock taken here is released in onPause.
        wakeLockManager.acquireWakeLock();
        // The landscape screen destroys the shared recognizer when it closes, so it is made again.
        XfIatService.initSpeech(this);

        // The stored languages are read on every resume, so choices made in the picker or by
        // swapping take effect. When nothing is stored, Chinese is built with the iFlytek
        // recognition language and voice and then saved, so that later reads and the swap button
        // always find a value.
        fromLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_from_new_now"));
        if (fromLanguage != null) {
            binding.fromLanguageText.setText(AiLangUtil.getValue(this,
                    fromLanguage.getLangLau()));
            binding.phoneLanguageText.setText(AiLangUtil.getValue(this,
                    fromLanguage.getLangLau()));
        } else {
            fromLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("Chinese");
            langLau.setZh("中文");
            fromLanguage.setLangLau(langLau);
            fromLanguage.setTransId(1);
            fromLanguage.setVoiceName("xiaoyan");
            fromLanguage.setIatLanguage("zh_cn");
            fromLanguage.setLangKey("cn");
            fromLanguage.setDefaultName("中文");
            fromLanguage.setSelect(true);
            binding.fromLanguageText.setText(R.string.ai_trans_zh);
            binding.phoneLanguageText.setText(R.string.ai_trans_zh);
            SPUtils.getInstance().putString("language_from_new_now", TransLanguageData.toJson(fromLanguage));
        }
        // Same handling as fromLanguage.
        toLanguage = getTransLanguageData(SPUtils.getInstance().getString("language_to_new_now"));
        if (toLanguage != null) {
            binding.toLanguageText.setText(AiLangUtil.getValue(this,
                    toLanguage.getLangLau()));
            binding.rightLanguageText.setText(AiLangUtil.getValue(this,
                    toLanguage.getLangLau()));
        } else {
            // Default "to" language when none is stored: English, transId 2.
            toLanguage = new TransLanguageData();
            LanguageNames langLau = new LanguageNames();
            langLau.setEn("English");
            langLau.setZh("英语");
            toLanguage.setLangLau(langLau);
            toLanguage.setTransId(2);
            toLanguage.setDefaultName("English");
            toLanguage.setSelect(true);
            toLanguage.setVoiceName("catherine");
            toLanguage.setIatLanguage("en_us");
            toLanguage.setLangKey("en");
            binding.toLanguageText.setText(R.string.ai_trans_en);
            binding.rightLanguageText.setText(R.string.ai_trans_en);
            SPUtils.getInstance().putString("language_to_new_now", TransLanguageData.toJson(toLanguage));
        }

        // Example: from transId 1 and to transId 12 gives needsGpt = true, so isPrimary is false
        // and the GPT path is used.
        boolean needsGpt = fromLanguage.getTransId() < 1 || fromLanguage.getTransId() > 11 ||
                toLanguage.getTransId() < 1 || toLanguage.getTransId() > 11;
        isPrimary = !needsGpt;
    }

    protected int status;

    @Override
    public void loadAudioListSuccess(File file) {
        // Plays the audio file produced by the text-to-audio presenter through the shared
        // AudioPlayerManager.
        AudioPlayerManager.getInstance().playAudioFile(file);
    }

    @Override
    public void loadRecListSuccess(ResponseData responseData, boolean isGPT, boolean isHonor, boolean isNew) {

        // Handles the iFlytek translation. Nothing happens if the response, its data, the result
        // or trans_result is null.
        if (responseData != null && responseData.getData() != null) {
            ResultBean result = responseData.getData().getResult();
            if (result != null && result.getTrans_result() != null) {
                String dst = result.getTrans_result().getDst();
                String voiceName;
                // The voice follows the target language. A phone-side utterance is spoken in
                // toLanguage's voice, and an ear-side one in fromLanguage's voice.
                if (type == phoneType) {
                    voiceName = toLanguage.getVoiceName();
                } else {
                    voiceName = fromLanguage.getVoiceName();
                }
                String original = messageResult.getResult();
                long messageTime = messageResult.getMessageTime();
                // The row is looked up by the original text and time saved in messageResult, so
                // this updates the most recent utterance.
                XfTransFreelyMessage xfAiMessage = messageDao.findByResult(original, messageTime);
                xfAiMessage.setTransResult(dst);
                xfAiMessage.setVoiceName(voiceName);
                messageDao.updateTransResult(xfAiMessage.getId(), dst, voiceName);
                int itemCount = adapter.getItemCount();
                if (itemCount != 0) {
                    // Assumes the translated message is the newest item. With 5 items, position 4
                    // is updated. With none, position 0 is passed.
                    adapter.updateMessage(xfAiMessage, --itemCount);
                } else {
                    adapter.updateMessage(xfAiMessage, itemCount);
                }
                Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + dst + "toLanguage.getVoiceName(): " + toLanguage.getVoiceName());
                // Speaks the translation with iFlytek synthesis unless the device is HONOR, which
                // uses GPT text-to-audio instead.
                if (!isHONOR()) {
                    if (type == phoneType) {
                        XfTransSpeakerService.play(dst, mTtsListener, toLanguage.getVoiceName());
                    } else {
                        XfTransSpeakerService.play(dst, mTtsListener, fromLanguage.getVoiceName());
                    }
                } else {
                    aiTextToAudioPresenter.refreshData(this, dst);
                }
                updateRecyclerViewScrollPosition(dst);
            }
        }
    }

    @Override
    public void loadRecTransListSuccess(String responseData, boolean isGPT, boolean isHonor, boolean isNew) {
        // Handles the GPT translation the same way, but stores an empty voice name and always
        // speaks through GPT text-to-audio whatever the device.
        if (!TextUtils.isEmpty(responseData)) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + responseData);
            String original = messageResult.getResult();
            long messageTime = messageResult.getMessageTime();
            XfTransFreelyMessage xfAiMessage = messageDao.findByResult(original, messageTime);
            xfAiMessage.setTransResult(responseData);
            messageDao.updateTransResult(xfAiMessage.getId(), responseData, "");
            int itemCount = adapter.getItemCount();
            if (itemCount != 0) {
                adapter.updateMessage(xfAiMessage, --itemCount);
            } else {
                adapter.updateMessage(xfAiMessage, itemCount);
            }
            updateRecyclerViewScrollPosition(responseData);
            aiTextToAudioPresenter.refreshData(this, responseData);
        }
    }

    @Override
    public void loadRecListSuccess(String responseData, boolean isGPT, boolean isHonor, boolean isNew) {
        // Handles GPT speech-to-text. Newlines are removed before the text becomes a message and
        // goes on to translation.
        if (!TextUtils.isEmpty(responseData)) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaa", "responseData =" + responseData);
            showTextGPTResult(responseData.replace("\n", ""));
        }
    }

    /**
     * Stops only while recording, then releases the recorder and clears the field, so repeated
     * calls, as from onDestroy, do nothing.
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

    /**
     * The last message created by either recognition path. Both translation callbacks read its
     * text and time to find the row to update.
     */
    XfTransFreelyMessage messageResult = new XfTransFreelyMessage();

    private boolean isRecording = false;
    private AudioRoutingHelper audioRoutingHelper;

    /**
     * Ear-side GPT recording. type is set to earType so that the upload uses toLanguage's key.
     */
    private void gptRightVoice() {
        dataList.clear();
        type = earType;
        showGptVoice();
        Log.d("aaaaaaaa", "toLanguage.getIatLanguage() =" + toLanguage.getIatLanguage());
    }

    /**
     * Phone-side GPT recording. type becomes phoneType, so the upload uses fromLanguage's key.
     */
    private void gptPhoneVoice() {
        showGptVoice();
        dataList.clear();
        type = phoneType;

    }

    /**
     * Clears the segment list and the result stores so that no text from an earlier utterance
     * leaks into this one. It then recognises in toLanguage's iFlytek language. If the start code
     * is not SUCCESS, the overlay is closed at once.
     */
    private void xfRightVoice() {
        buffer.setLength(0);
        dataList.clear();
        mIatResults.clear();
        type = earType;
        showVoice();
        Log.d("aaaaaaaa", "toLanguage.getIatLanguage() =" + toLanguage.getIatLanguage());
        int code = XfIatService.play(toLanguage.getIatLanguage(), mRecognizerListener);
        if (code != ErrorCode.SUCCESS) {
            voiceViewGone();
        }

    }

    /**
     * Phone-side version of xfRightVoice, recognising in fromLanguage's iFlytek language.
     */
    private void xfPhoneVoice() {
        dataList.clear();
        buffer.setLength(0);
        type = phoneType;
        mIatResults.clear();
        showVoice();
        Log.d("aaaaaaaaaaaaaaaaaaaaaaa", "getTransResult fromLanguage.getIatLanguage() =" + fromLanguage.getIatLanguage());
        int code = XfIatService.play(fromLanguage.getIatLanguage(), mRecognizerListener);
        if (code != ErrorCode.SUCCESS) {
            voiceViewGone();
        }
    }

    /**
     * Does nothing unless the overlay is visible, so a second call is harmless. An example is
     * showTextResult after the user has already closed the overlay. It undoes the button row and
     * padding changes made by showVoice.
     */
    private void voiceViewGone() {
        if (binding.voiceView.getVisibility() == View.VISIBLE) {
            XfIatService.stop();
            binding.buttonLayout.setVisibility(View.VISIBLE);
            binding.voiceView.setVisibility(View.GONE);
            binding.voiceResultText.setText("");
            binding.recyclerView.setPadding(0, 0, 0, 0);
            binding.recyclerView.setClipToPadding(true);
        }
    }

    /**
     * Does nothing unless the overlay is visible. It uploads the recording with the speaker's
     * language key, with "cn" mapped to "zh". For example, an ear-side session with toLanguage
     * "en" sends "en".
     */
    private void voiceViewGptGone() {
        if (binding.voiceView.getVisibility() == View.VISIBLE) {
            File file = talkNetManager.stopRecordAndUpload(this);
            if (type == phoneType) {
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
            binding.voiceResultText.setText("");
            stopRecording();
            binding.voiceView.setVisibility(View.GONE);
        }
    }

    //讯飞音声
    private void showVoice() {
        // Hides the button row and adds 150dp of bottom padding with clipToPadding off, so the
        // newest messages can scroll above the overlay. For example, a display density of 3.0
        // gives 450 px. The float result is truncated by the cast.
        binding.buttonLayout.setVisibility(View.GONE);
        binding.voiceView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .asGif()
                .load(R.drawable.ic_volume_black)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(binding.voiceImage);
        binding.hintLayout.setVisibility(View.GONE);
        int offsetPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                150,
                getResources().getDisplayMetrics()
        );
        Log.d(TAG, "Calculated offset in pixels: " + offsetPx);
        binding.recyclerView.setPadding(0, 0, 0, offsetPx);
        binding.recyclerView.setClipToPadding(false);

    }

    /**
     * Returns null for a null or empty string. onResume tests for that and falls back to its
     * defaults.
     */
    private TransLanguageData getTransLanguageData(String data) {
        if (!TextUtils.isEmpty(data)) {
            return
                    new Gson().fromJson(data, TransLanguageData.class);
        }
        return null;
    }

    public static TransAiActivity newInstance() {
        return new TransAiActivity();
    }


    /**
     * Stays false until onResume or the swap button computes it. When true, the record buttons and
     * the overlay use iFlytek; when false, they use the GPT path.
     */
    private boolean isPrimary = false;

    /**
     * Cancels the previous toast so that a new message replaces it instead of waiting behind it.
     */
    private void showTip(final String str) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(TransChatFreelyActivity.this, str, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
