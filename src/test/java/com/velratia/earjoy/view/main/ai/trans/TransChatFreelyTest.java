/*
 * Robolectric tests drive TransChatFreelyActivity and FreelyLandscapeActivity. They check both
 * speaking sides, the stored history, language swapping, replay, speaker routing and how the
 * microphone, Bluetooth SCO and audio focus are given back. Free-talk rows go to the Room database
 * "transFreelyAi". The landscape screen writes to "transAi", the database that TransAiActivity
 * uses. ENGLISH is stored as the target language where a test needs English on the ear side. setUp
 * grants recording permissions and gives every MediaPlayer a 500 ms duration.
 */
package com.velratia.earjoy.view.main.ai.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.Speech;
import com.velratia.earjoy.database.transfreely.XfTransFreelyDao;
import com.velratia.earjoy.database.transfreely.XfTransFreelyDatabase;
import com.velratia.earjoy.database.transfreely.XfTransFreelyMessage;
import com.velratia.earjoy.database.xf.XfAiMessage;
import com.velratia.earjoy.database.xf.XfMessageDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.ai.AiTranslateTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransChatFreelyTest {
    /**
     * Unlike the language JSON in TransAiTest, this one also carries a voiceName.
     */
    static final String ENGLISH = "{\"langLau\":{\"en\":\"English\",\"zh\":\"英语\"},\"transId\":2,"
            + "\"voiceName\":\"catherine\",\"iatLanguage\":\"en_us\",\"langKey\":\"en\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<TransChatFreelyActivity> controller;
    private TransChatFreelyActivity free;
    private XfTransFreelyDatabase db;
    private XfTransFreelyDao dao;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // This database name differs from TransAiTest's "transAi", so free-talk rows and
        // headset-screen rows are checked in separate stores.
        db = Room.databaseBuilder(app, XfTransFreelyDatabase.class, "transFreelyAi").allowMainThreadQueries().build();
        dao = db.messageDao();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK);
        // MediaInfo(500, 0) gives every player a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() throws Exception {
        // A test that destroyed the screen itself sets controller to null so it is not destroyed
        // twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        db.close();
        backend.stop();
    }

    /** Opens the screen as the AI tab's free-talk button does. */
    private void open() {
        controller = Robolectric.buildActivity(TransChatFreelyActivity.class, new Intent(app, TransChatFreelyActivity.class)).setup();
        free = controller.get();
    }

    /**
     * Binds a fresh view-type-0 holder to the position, so no layout pass is needed; the text is
     * "result = translation".
     */
    private String shown(int position) {
        RecyclerView.Adapter adapter = free.binding.recyclerView.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(free.binding.recyclerView, 0);
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tv_result)).getText() + " = " + ((TextView) row.itemView.findViewById(R.id.tv_trans_result)).getText();
    }

    @Test
    public void bothSidesSpeakAndHearTheTranslation() throws Exception {
        SPUtils.getInstance().putString("language_to_new_now", ENGLISH);
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("车站在哪里");
        free.binding.btnPhoneLayout.performClick();
        // voiceView must be visible right after the phone button is pressed.
        assertEquals(View.VISIBLE, free.binding.voiceView.getVisibility());
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("Where is the station"), spoken);
        // The list is cleared so the second wait ends only on the ear-side translation.
        spoken.clear();
        Speech.hear("How much is this");
        free.binding.btnRightLayout.performClick();
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("这个多少钱"), spoken);
        List<XfTransFreelyMessage> rows = dao.getLatestTen();
        // Index 0 is the newer ear-side row, type 2 with the "xiaoyan" voice; in the adapter,
        // position 0 is the older phone-side row.
        assertEquals(2, rows.get(0).getType());
        assertEquals("xiaoyan", rows.get(0).getVoiceName());
        assertEquals(1, rows.get(1).getType());
        assertEquals("车站在哪里 = Where is the station", shown(0));
        assertEquals("How much is this = 这个多少钱", shown(1));

        // A swap moves English onto both the from label and the phone label and Chinese onto both
        // the to label and the right label.
        free.binding.swapButton.performClick();
        assertEquals("English", free.binding.fromLanguageText.getText().toString());
        assertEquals("English", free.binding.phoneLanguageText.getText().toString());
        assertEquals("Chinese", free.binding.toLanguageText.getText().toString());
        assertEquals("Chinese", free.binding.rightLanguageText.getText().toString());
    }

    @Test
    public void freshInstallThenHeadsetTranslationSendEnglishTheIflytekWay() throws Exception {
        // With no stored languages the phone side goes from Chinese to English and stores
        // isGptOrXF 0.
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("你好");
        free.binding.btnPhoneLayout.performClick();
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("Hello"), spoken);
        assertEquals(0, dao.getLatestTen().get(0).getIsGptOrXF());
        controller.pause().stop().destroy();
        controller = null;

        // The ear tip flag is set before TransAiActivity is built, as TransAiTest does in setUp.
        // That screen's rows are then read through its own "transAi" database and must also carry
        // isGptOrXF 0.
        SPUtils.getInstance().putBoolean("SP_KEY_PHONE_EAR_MODEL_TIP", true);
        ActivityController<TransAiActivity> headset = Robolectric.buildActivity(TransAiActivity.class, new Intent(app, TransAiActivity.class)).setup();
        XfMessageDatabase transAi = Room.databaseBuilder(app, XfMessageDatabase.class, "transAi").allowMainThreadQueries().build();
        try {
            spoken.clear();
            Speech.hear("你好");
            headset.get().binding.buttomView.performClick();
            MainLooper.await(() -> !spoken.isEmpty());
            assertEquals(List.of("Hello"), spoken);
            assertEquals(0, transAi.messageDao().getLatestTen().get(0).getIsGptOrXF());
        } finally {
            headset.pause().stop().destroy();
            transAi.close();
        }
    }

    @Test
    public void wordsOfTheLastDictationResultAreKept() throws Exception {
        SPUtils.getInstance().putString("language_to_new_now", ENGLISH);
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("");
        free.binding.btnPhoneLayout.performClick();
        // The stored result must be the two dictated fragments joined, "我想要一杯咖啡".
        Speech.dictate(free, "我想要一杯", "咖啡");
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("I would like a coffee"), spoken);
        assertEquals("我想要一杯咖啡", dao.getLatestTen().get(0).getResult());
    }

    @Test
    public void freshInstallSwapsTheDefaultLanguages() {
        open();
        free.binding.swapButton.performClick();
        assertEquals("English", free.binding.fromLanguageText.getText().toString());
        assertEquals("Chinese", free.binding.toLanguageText.getText().toString());
    }

    @Test
    public void rowsReplayTheirTranslation() throws Exception {
        // The first pass stores a type 1 row "你好"/"Hello" with isGptOrXF 0, and the second pass a
        // type 2 row "Thank you"/"谢谢" with isGptOrXF 1.
        for (int i = 0; i < 2; i++) {
            XfTransFreelyMessage message = new XfTransFreelyMessage();
            message.setType(i + 1);
            message.setResult(i == 0 ? "你好" : "Thank you");
            message.setTransResult(i == 0 ? "Hello" : "谢谢");
            message.setVoiceName("catherine");
            message.setIsGptOrXF(i);
            dao.insert(message);
        }
        List<MediaPlayer> players = Speech.players();
        open();
        List<String> spoken = Speech.spoken();
        // Idling applies the loaded rows and the forced layout creates holders, so
        // findViewHolderForAdapterPosition does not return null.
        shadowOf(Looper.getMainLooper()).idle();
        free.binding.recyclerView.measure(0, 0);
        free.binding.recyclerView.layout(0, 0, 1000, 2000);
        free.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play).performClick();
        MainLooper.await(() -> !spoken.isEmpty());
        assertEquals(List.of("Hello"), spoken);
        // Row 1 has isGptOrXF 1 and is replayed through a MediaPlayer, not through the spoken
        // list.
        free.binding.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_play).performClick();
        assertEquals("谢谢", Speech.gptAudioPlayed(players));
    }

    @Test
    public void speakerIsOnWhileOpenAndRestoredOnClose() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        // While open, the screen routes audio to the speakerphone in MODE_IN_COMMUNICATION. After
        // destroy, the speakerphone must be off and the mode MODE_NORMAL.
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void landscapeMirrorsTheConversationAndBothSidesSpeak() throws Exception {
        // One row is put into "transAi" before the free-talk screen opens; the landscape screen
        // must show it in both lists.
        XfMessageDatabase transAi = Room.databaseBuilder(app, XfMessageDatabase.class, "transAi").allowMainThreadQueries().build();
        XfAiMessage said = new XfAiMessage();
        said.setType(1);
        said.setResult("你好");
        said.setTransResult("Hello");
        transAi.messageDao().insert(said);
        SPUtils.getInstance().putString("language_to_new_now", ENGLISH);
        open();
        free.binding.landscapeButton.performClick();
        // The landscape screen is built from the intent the landscape button started.
        Intent intent = shadowOf(free).getNextStartedActivity();
        ActivityController<FreelyLandscapeActivity> landscape = Robolectric.buildActivity(FreelyLandscapeActivity.class, intent).setup();
        try {
            FreelyLandscapeActivity face = landscape.get();
            // The top list's parent is turned 180 degrees and the bottom one is not, so the two
            // lists read from opposite sides of the phone.
            assertEquals(180f, ((View) face.binding.rvMessageTop.getParent()).getRotation(), 0f);
            assertEquals(0f, ((View) face.binding.rvMessageBottom.getParent()).getRotation(), 0f);
            assertEquals("English", face.binding.tvEarLanguage.getText().toString());
            assertEquals(1, face.binding.rvMessageTop.getAdapter().getItemCount());
            assertEquals(1, face.binding.rvMessageBottom.getAdapter().getItemCount());

            List<String> spoken = Speech.spoken();
            Speech.hear("Good morning");
            // The ear-language label starts the ear side, English to Chinese; the phone-language
            // label below goes the other way.
            face.binding.tvEarLanguage.performClick();
            MainLooper.await(() -> !spoken.isEmpty());
            assertEquals(List.of("早上好"), spoken);
            spoken.clear();
            Speech.hear("谢谢");
            face.binding.tvPhoneLanguage.performClick();
            MainLooper.await(() -> !spoken.isEmpty());
            assertEquals(List.of("Thank you"), spoken);
            // One seeded row plus two spoken turns gives 3 items in each list, and the newest
            // "transAi" row is the phone side's "谢谢".
            assertEquals(3, face.binding.rvMessageTop.getAdapter().getItemCount());
            assertEquals(3, face.binding.rvMessageBottom.getAdapter().getItemCount());
            assertEquals("谢谢", transAi.messageDao().getLatestTen().get(0).getResult());
        } finally {
            landscape.pause().stop().destroy();
            transAi.close();
        }
    }

    @Test
    public void landscapeKeepsTheLastWordsAndGivesBackMicrophoneAndRouting() throws Exception {
        Earbuds.fresh();
        Earbuds.connect();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Built without an intent, after Earbuds.fresh() and Earbuds.connect().
        ActivityController<FreelyLandscapeActivity> landscape = Robolectric.buildActivity(FreelyLandscapeActivity.class).setup();
        FreelyLandscapeActivity face = landscape.get();
        Speech.dictate(face, "谢谢", "。");
        XfMessageDatabase transAi = Room.databaseBuilder(app, XfMessageDatabase.class, "transAi").allowMainThreadQueries().build();
        // The two dictated fragments are joined before storage, giving "谢谢。".
        assertEquals("谢谢。", transAi.messageDao().getLatestTen().get(0).getResult());
        transAi.close();

        face.binding.tvPhoneLanguage.performClick();
        // The AudioRecord created by the first press is kept so the test can check that a second
        // press releases it.
        AudioRecord first = (AudioRecord) AiTranslateTest.field(face, "audioRecord");
        face.binding.tvPhoneLanguage.performClick();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
        // SCO must be on after the second press and off once the screen is destroyed.
        assertTrue(audio.isBluetoothScoOn());
        landscape.pause().stop().destroy();
        // After destroy, the screen's current recorder must also be released, the mode back to
        // MODE_NORMAL, and the activity itself the last listener to give up audio focus.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) AiTranslateTest.field(face, "audioRecord")).getState());
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(face, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
