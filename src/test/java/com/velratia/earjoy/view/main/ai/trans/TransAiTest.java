/*
 * Robolectric tests drive TransAiActivity through its phone side, its ear side, language picking,
 * replay, history, earbud keys and the media button. Each test starts BackendStandIn and opens the
 * Room database "transAi", where the screen's stored messages are read back. It grants recording
 * permissions and makes every MediaPlayer source last 500 ms. Preferences written through SPUtils
 * before open() choose the languages and modes. The controller field lets tearDown destroy
 * whatever screen is still open. Across these tests, getLatestTen() index 0 is the newest row,
 * while the adapter lists rows oldest first.
 */
package com.velratia.earjoy.view.main.ai.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.iflytek.cloud.SpeechRecognizer;
import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.Speech;
import com.velratia.earjoy.database.xf.XfAiMessage;
import com.velratia.earjoy.database.xf.XfMessageDao;
import com.velratia.earjoy.database.xf.XfMessageDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.ai.xf.XfIatService;
import com.velratia.earjoy.widget.dialog.PermissionExplanationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import unnamed.DeviceRepository;
import unnamed.TransViewModel;

@RunWith(RobolectricTestRunner.class)
public class TransAiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    /**
     * Left null by a test that destroys the screen itself, so tearDown does not destroy it a
     * second time.
     */
    private ActivityController<TransAiActivity> controller;
    private TransAiActivity trans;
    private XfMessageDatabase db;
    private XfMessageDao dao;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Main-thread queries are allowed because the tests read the DAO directly on the
        // Robolectric main thread.
        db = Room.databaseBuilder(app, XfMessageDatabase.class, "transAi").allowMainThreadQueries().build();
        dao = db.messageDao();
        // The permissions are granted up front so a click starts recording;
        // microphoneRevokedAfterGrantIsAskedForAgain denies one again to reach the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK);
        SPUtils.getInstance().putBoolean("SP_KEY_PHONE_EAR_MODEL_TIP", true);
        // MediaInfo(500, 0) gives every player a 500 ms duration with no preparation delay, so
        // playback finishes after 500 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        db.close();
        backend.stop();
    }

    /** Opens the screen as the AI tab does: the earbud keys set for translation, then the activity. */
    private void open() {
        // The key setting is applied before the activity is built;
        // earbudKeysPlayPauseWhileTranslatingAndComeBackAfter checks the resulting key map.
        new TransViewModel().setNewKeySetting();
        controller = Robolectric.buildActivity(TransAiActivity.class, new Intent(app, TransAiActivity.class)).setup();
        trans = controller.get();
    }

    /**
     * Creates and binds a fresh view-type-0 holder instead of using a laid-out row, so any
     * position can be read without a layout pass. For example, position 0 of the history test
     * gives "said 3 = translated 3".
     */
    private String shown(int position) {
        RecyclerView.Adapter adapter = trans.binding.rvMessage.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(trans.binding.rvMessage, 0);
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tv_result)).getText() + " = " + ((TextView) row.itemView.findViewById(R.id.tv_trans_result)).getText();
    }

    private XfAiMessage message(int type, String result, String transResult, int isGptOrXF) {
        XfAiMessage message = new XfAiMessage();
        message.setType(type);
        message.setResult(result);
        message.setTransResult(transResult);
        message.setVoiceName("catherine");
        message.setIsGptOrXF(isGptOrXF);
        dao.insert(message);
        return message;
    }

    /**
     * Idling first applies pending adapter updates. The 1000 by 2000 layout makes the RecyclerView
     * create holders, because findViewHolderForAdapterPosition returns null for rows that are not
     * laid out.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        trans.binding.rvMessage.measure(0, 0);
        trans.binding.rvMessage.layout(0, 0, 1000, 2000);
        return trans.binding.rvMessage.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void languagesArePickedAndSwapped() {
        open();
        trans.binding.tvLanguageTo.performClick();
        Intent pick = shadowOf(trans).getNextStartedActivity();
        // The target-language label opens the picker with key_type 2.
        assertEquals(2, pick.getIntExtra("key_type", 0));
        ActivityController<SelectTransActivity> picker = Robolectric.buildActivity(SelectTransActivity.class, pick).setup();
        RecyclerView list = picker.get().binding.rvLanguage;
        // The picker lists 15 languages, and child 1 is marked as the current one. Clicking child
        // 2 must finish the picker and make "Japanese" the target.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(1).isSelected()); // English, the current one
        list.getChildAt(2).performClick();
        assertTrue(picker.get().isFinishing());
        picker.destroy();
        // The new target appears only after a pause and resume, when the screen comes back to the
        // foreground.
        controller.pause().resume();
        assertEquals("Japanese", trans.binding.tvLanguageTo.getText().toString());

        // Swapping shows the old target on both the from label and the phone label. The second
        // pause and resume checks that the swap is kept rather than reloaded away.
        trans.binding.ivExchange.performClick();
        assertEquals("Japanese", trans.binding.tvLanguageFrom.getText().toString());
        assertEquals("Japanese", trans.binding.tvPhoneLanguage.getText().toString());
        assertEquals("Chinese", trans.binding.tvLanguageTo.getText().toString());
        controller.pause().resume();
        assertEquals("Chinese", trans.binding.tvLanguageTo.getText().toString());
    }

    @Test
    public void phoneSideSpeaksIsShownStoredTranslatedAndSpoken() throws Exception {
        open();
        // With no stored source language, the screen starts from Chinese.
        assertEquals("Chinese", trans.binding.tvLanguageFrom.getText().toString());
        List<String> spoken = Speech.spoken();
        Speech.hear("车站在哪里");
        trans.binding.buttomView.performClick();
        // The recorder container shows while recording and must be gone once the translation has
        // been spoken.
        assertEquals(View.VISIBLE, trans.binding.recorderContainer.getVisibility());
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("Where is the station"), spoken);
        assertEquals(View.GONE, trans.binding.recorderContainer.getVisibility());
        XfAiMessage message = dao.getLatestTen().get(0);
        assertEquals("车站在哪里", message.getResult());
        assertEquals("catherine", message.getVoiceName());
        // Type 1 marks a phone-side row with the "catherine" voice; earSideSpeaksTheOtherWay
        // expects type 2 with "xiaoyan".
        assertEquals(1, message.getType());
        assertEquals("车站在哪里 = Where is the station", shown(0));
    }

    @Test
    public void wordsOfTheLastDictationResultAreKept() throws Exception {
        open();
        List<String> spoken = Speech.spoken();
        // hear("") with two dictate fragments checks that the stored result is their
        // concatenation, "我想要一杯" + "咖啡".
        Speech.hear("");
        trans.binding.buttomView.performClick();
        Speech.dictate(trans, "我想要一杯", "咖啡");
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("I would like a coffee"), spoken);
        assertEquals("我想要一杯咖啡", dao.getLatestTen().get(0).getResult());
    }

    @Test
    public void frenchDictationReachesItsServiceOverHttps() throws Exception {
        // A French source language is stored before open() so the dictation service is configured
        // for it when recording starts.
        SPUtils.getInstance().putString("language_from_new_now", "{\"langLau\":{\"en\":\"French\",\"zh\":\"法语\"},"
                + "\"transId\":5,\"iatLanguage\":\"fr_fr\",\"langKey\":\"fr\"}");
        open();
        Speech.hear("");
        trans.binding.buttomView.performClick();
        // Reflection reads the static mIat recogniser, passing null to Field.get, and then its
        // private params map, to check the server_url it was given.
        Field iat = XfIatService.class.getDeclaredField("mIat");
        iat.setAccessible(true);
        Field params = SpeechRecognizer.class.getDeclaredField("params");
        params.setAccessible(true);
        assertEquals("https://dz-xf-minoritylanguage.xf-yun.com/msp.do", ((Map<?, ?>) params.get(iat.get(null))).get("server_url"));
    }

    @Test
    public void microphoneRevokedAfterGrantIsAskedForAgain() {
        open();
        // Permission is withdrawn after setUp granted it, so the click must show
        // PermissionExplanationDialog instead of recording.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        trans.binding.buttomView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionExplanationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void silenceClosesTheRecorderAndStoresNothing() throws Exception {
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("");
        trans.binding.buttomView.performClick();
        MainLooper.await(() -> trans.binding.recorderContainer.getVisibility() == View.GONE);
        // Five more seconds of looper time let any delayed step run before checking that silence
        // stored nothing and spoke nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dao.getLatestTen().isEmpty());
        assertTrue(spoken.isEmpty());
    }

    @Test
    public void earSideSpeaksTheOtherWay() throws Exception {
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("How much is this");
        trans.binding.btnRightLayout.performClick();
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("这个多少钱"), spoken);
        XfAiMessage message = dao.getLatestTen().get(0);
        assertEquals(2, message.getType());
        assertEquals("xiaoyan", message.getVoiceName());
        assertEquals("How much is this = 这个多少钱", shown(0));
    }

    @Test
    public void languageOutsideIflytekGoesTheGptWayOnce() throws Exception {
        // A Thai target sends the phone side down the path that stores isGptOrXF 1 and plays audio
        // through a MediaPlayer instead of the spoken list.
        SPUtils.getInstance().putString("language_to_new_now", "{\"langLau\":{\"en\":\"Thai\",\"zh\":\"泰语\"},"
                + "\"transId\":12,\"iatLanguage\":\"th_th\",\"langKey\":\"th\"}");
        List<MediaPlayer> players = Speech.players();
        open();
        Speech.hear("你好");
        trans.binding.buttomView.performClick();
        assertEquals("สวัสดี", Speech.gptAudioPlayed(players));
        XfAiMessage message = dao.getLatestTen().get(0);
        assertEquals(1, message.getIsGptOrXF());
        assertEquals("你好 = สวัสดี", shown(0));
    }

    @Test
    public void rowsReplayTheirTranslation() throws Exception {
        // Row 0 has isGptOrXF 0 and replays through the spoken list. Row 1 has isGptOrXF 1 and
        // replays through a MediaPlayer.
        message(1, "你好", "Hello", 0);
        message(2, "Thank you", "谢谢", 1);
        List<MediaPlayer> players = Speech.players();
        open();
        List<String> spoken = Speech.spoken();
        row(0).findViewById(R.id.iv_play).performClick();
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("Hello"), spoken);
        row(1).findViewById(R.id.iv_play).performClick();
        assertEquals("谢谢", Speech.gptAudioPlayed(players));
    }

    @Test
    public void glassesStartThePhoneSideAfterAGptEarTranslationThatFollowsAReplay() throws Exception {
        // Project type 2, the glasses tip flag and a Thai target set up the glasses mode. The
        // stored row with isGptOrXF 1 gives the replay below.
        SPUtils.getInstance().putInt("SP_KEY_PROJECT_TYPE", 2);
        SPUtils.getInstance().putBoolean("SP_KEY_PHONE_GLASSES_MODEL_TIP", true);
        SPUtils.getInstance().putString("language_to_new_now", "{\"langLau\":{\"en\":\"Thai\",\"zh\":\"泰语\"},"
                + "\"transId\":12,\"iatLanguage\":\"th_th\",\"langKey\":\"th\"}");
        message(1, "早上好", "อรุณสวัสดิ์", 1);
        open();
        List<MediaPlayer> players = Speech.players();
        row(0).findViewById(R.id.iv_play).performClick();
        MainLooper.await(() -> !players.isEmpty());
        // One second is more than the 500 ms media duration set in setUp, so the replay's player
        // has completed before the ear side is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the replay ends
        Speech.hear("ขอบคุณ");
        trans.binding.btnRightLayout.performClick();
        // The translation "谢谢" is said, then the phone side records by itself and hears the same.
        MainLooper.await(() -> {
            // Each poll advances the clock by 100 ms so delayed steps keep running. Three rows are
            // expected: the seeded one, the ear translation and the phone side's own recording.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return dao.getLatestTen().size() == 3;
        });
        // Index 1 is the ear-side translation and index 0 the newer phone-side row that started by
        // itself.
        assertEquals("谢谢", dao.getLatestTen().get(1).getTransResult());
        assertEquals(1, dao.getLatestTen().get(0).getType());
    }

    @Test
    public void historyShowsTheLastTenOnReopening() {
        open();
        // With an empty database the empty layout shows; the screen is destroyed before rows are
        // added so reopening reads them fresh.
        assertEquals(View.VISIBLE, trans.binding.layoutEmpty.getVisibility());
        controller.pause().stop().destroy();
        for (int i = 1; i <= 12; i++) {
            message(1, "said " + i, "translated " + i, 0);
        }
        open();
        assertEquals(View.GONE, trans.binding.layoutEmpty.getVisibility());
        assertEquals(10, trans.binding.rvMessage.getAdapter().getItemCount());
        // Of 12 rows only the newest 10 are loaded, oldest first, so position 0 is row 12 - 10 + 1
        // = 3 and position 9 is row 12.
        assertEquals("said 3 = translated 3", shown(0));
        assertEquals("said 12 = translated 12", shown(9));
    }

    private Map<Integer, Integer> keys() {
        // The 200 ms idle lets posted key-setting updates reach the repository before its LiveData
        // value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return DeviceRepository.getInstance().getKeySettings().getValue();
    }

    @Test
    public void earbudKeysPlayPauseWhileTranslatingAndComeBackAfter() {
        // The map is captured before open() so the restore after destroy can be compared with it.
        Map<Integer, Integer> before = keys();
        open();
        // While the screen is open, keys 1 to 4 must all map to 7.
        assertEquals(Map.of(1, 7, 2, 7, 3, 7, 4, 7), Map.of(1, keys().get(1), 2, keys().get(2), 3, keys().get(3), 4, keys().get(4)));
        controller.pause().stop().destroy();
        // Cleared because the screen is already destroyed here.
        controller = null;
        assertEquals(before, keys());
    }

    @Test
    public void mediaButtonStartsTheEarSide() throws Exception {
        open();
        Speech.hear("Good morning");
        List<String> spoken = Speech.spoken();
        // The system hands the earbuds' key to the active media session.
        Field field = TransAiActivity.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", MediaSessionManager.RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(field.get(trans), new MediaSessionManager.RemoteUserInfo("android", 1000, 1000),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("早上好"), spoken);
        // The key must start the ear side, so the newest row is type 2.
        assertEquals(2, dao.getLatestTen().get(0).getType());
    }
}
