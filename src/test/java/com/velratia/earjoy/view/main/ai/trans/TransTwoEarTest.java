package com.velratia.earjoy.view.main.ai.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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

import androidx.room.Room;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.Speech;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarDao;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarDatabase;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarMessage;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.stub.SpokenAudio;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.ai.MediaNewButtonReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DeviceRepository;
import unnamed.KeyCodes;
import unnamed.TransViewModel;

@RunWith(RobolectricTestRunner.class)
public class TransTwoEarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<TransTwoEarAiActivity> controller;
    private TransTwoEarAiActivity trans;
    private XfTransTwoEarDatabase db;
    private XfTransTwoEarDao dao;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Main-thread queries are allowed so the tests can call the DAO directly from the test
        // thread.
        db = Room.databaseBuilder(app, XfTransTwoEarDatabase.class, "transTwoEar").allowMainThreadQueries().build();
        dao = db.messageDao();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK);
        SPUtils.getInstance().putBoolean("SP_KEY_TWO_EAR_TIP", true);
        // MediaInfo takes a duration and a preparation delay, so each source is ready at once and
        // plays for 500 ms; the loop test relies on that length when it idles one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() throws Exception {
        // controller is null when open() was never called, or when a test has already destroyed
        // the screen and cleared the field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        db.close();
        backend.stop();
    }

    /** Opens the screen as the AI tab's two-ear button does: earbud keys set, then the activity. */
    private void open() {
        new TransViewModel().setNewKeySetting();
        controller = Robolectric.buildActivity(TransTwoEarAiActivity.class, new Intent(app, TransTwoEarAiActivity.class)).setup();
        trans = controller.get();
    }

    /**
     * Blocks on the main looper until at least one utterance is captured, returns the first and
     * clears the whole list, so the next call sees only the next turn's speech; extra utterances
     * from the same turn are dropped.
     */
    private String said(List<String> spoken) throws Exception {
        MainLooper.await(() -> !spoken.isEmpty());
        String text = spoken.get(0);
        spoken.clear();
        return text;
    }

    @Test
    public void eachSideSpeaksAndHearsTheOtherLanguage() throws Exception {
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("车站在哪里");
        // The phone side is expected to turn the queued phrase into the English speech asserted
        // below, and the ear side does the reverse.
        trans.binding.tvPhoneSpeak.performClick();
        assertEquals("Where is the station", said(spoken));
        Speech.hear("How much is this");
        trans.binding.tvEarSpeak.performClick();
        assertEquals("这个多少钱", said(spoken));
        // The rows come newest first: index 0 is the ear-side turn with type 2 and index 1 the
        // earlier phone-side turn with type 1, each with its own voice name.
        List<XfTransTwoEarMessage> rows = dao.getLatestTen();
        assertEquals(2, rows.get(0).getType());
        assertEquals("这个多少钱", rows.get(0).getTransResult());
        assertEquals("xiaoyan", rows.get(0).getVoiceName());
        assertEquals(1, rows.get(1).getType());
        assertEquals("catherine", rows.get(1).getVoiceName());
    }

    @Test
    public void wordsOfTheLastDictationResultAreKept() throws Exception {
        open();
        List<String> spoken = Speech.spoken();
        Speech.hear("");
        trans.binding.tvPhoneSpeak.performClick();
        Speech.dictate(trans, "我想要一杯", "咖啡");
        assertEquals("I would like a coffee", said(spoken));
        // The stored recognition text joins both dictation pieces in order, not just the last one.
        assertEquals("我想要一杯咖啡", dao.getLatestTen().get(0).getResult());
    }

    @Test
    public void languageOutsideIflytekIsTranslatedOnceTheGptWay() throws Exception {
        // Selects a target language given as JSON with display labels, a translation id, a
        // dictation locale and a language key; it is written before open() so the screen starts
        // with it.
        SPUtils.getInstance().putString("language_to_new_now", "{\"langLau\":{\"en\":\"Thai\",\"zh\":\"泰语\"},"
                + "\"transId\":12,\"iatLanguage\":\"th_th\",\"langKey\":\"th\"}");
        // A copy-on-write list is used because the create listener can add players while the await
        // condition streams over them; each stream reads a snapshot and never throws
        // ConcurrentModificationException.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open();
        Speech.hear("你好");
        trans.binding.tvPhoneSpeak.performClick();
        MainLooper.await(() -> tts().length > 0 && players.stream().anyMatch(MediaPlayer::isPlaying)
                && "สวัสดี".equals(dao.getLatestTen().get(0).getTransResult()));
        // A further second of looper time, twice the clip length, lets a second translation or
        // synthesis write another file, which the count below would catch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tts().length);
        byte[] wav = Files.readAllBytes(tts()[0].toPath());
        // The first 44 bytes are the canonical WAV header, and the rest is the sample data passed
        // to SpokenAudio.decode with its length; for example, a 1044-byte file passes 1000 bytes.
        assertEquals("สวัสดี", SpokenAudio.decode(Arrays.copyOfRange(wav, 44, wav.length), wav.length - 44));
    }

    private File[] tts() {
        // listFiles returns null when the cache directory cannot be listed, and this becomes an
        // empty array so length checks also work before any file exists.
        File[] files = app.getCacheDir().listFiles((dir, name) -> name.startsWith("tts_"));
        return files == null ? new File[0] : files;
    }

    private String listening() {
        return trans.binding.tvRecognizeResult.getText().toString();
    }

    @Test
    public void mediaKeysAndEarbudKeyReportsStartTheRightSide() throws Exception {
        open();
        shadowOf(Looper.getMainLooper()).idle(); // the clip is prepared and the key receiver made
        // The receiver and its media session are private and dispatchMediaButton is not public, so
        // reflection is the only route the test uses to feed a media-button intent to the session.
        Field field = TransTwoEarAiActivity.class.getDeclaredField("mediaNewButtonReceiver");
        field.setAccessible(true);
        Field session = MediaNewButtonReceiver.class.getDeclaredField("mediaSession");
        session.setAccessible(true);
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", MediaSessionManager.RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        Object mediaSession = session.get(field.get(trans));
        String ear = app.getString(R.string.str_recorder_dialog_ear_tip), phone = app.getString(R.string.str_recorder_dialog_tip);
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            dispatch.invoke(mediaSession, new MediaSessionManager.RemoteUserInfo("android", 1000, 1000),
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(key == KeyEvent.KEYCODE_MEDIA_NEXT ? ear : phone, listening());
        }
        // The two-argument press is expected to start the ear side and the KeyCodes.VALUES press
        // the phone side; each press is followed by 100 ms of looper time so delayed tasks run.
        DeviceRepository.getInstance().pressKey(2, 1); // the earbuds report it as a ButtonEvent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ear, listening());
        DeviceRepository.getInstance().pressKey(KeyCodes.VALUES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(phone, listening());
    }

    @Test
    public void eachLoopOfTheClipReleasesTheKeyReceiverBeforeIt() throws Exception {
        open();
        shadowOf(Looper.getMainLooper()).idle();
        Field field = TransTwoEarAiActivity.class.getDeclaredField("mediaNewButtonReceiver");
        field.setAccessible(true);
        Field session = MediaNewButtonReceiver.class.getDeclaredField("mediaSession");
        session.setAccessible(true);
        Object first = field.get(trans);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the 500 ms clip plays again
        assertNotSame(first, field.get(trans));
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", MediaSessionManager.RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        String before = listening();
        dispatch.invoke(session.get(first), new MediaSessionManager.RemoteUserInfo("android", 1000, 1000),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, listening()); // the old receiver was released
    }

    /**
     * Idles 200 ms of looper time so pending key-setting updates land, then reads the repository's
     * current map from key index to function value.
     */
    private Map<Integer, Integer> keys() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return DeviceRepository.getInstance().getKeySettings().getValue();
    }

    /**
     * Reads the repository's private earbuds state and its private boolean session field, so the
     * test can see whether the screen holds an earbud session.
     */
    private boolean inSession() throws Exception {
        Field earbuds = DeviceRepository.class.getDeclaredField("earbuds");
        earbuds.setAccessible(true);
        Object state = earbuds.get(DeviceRepository.getInstance());
        Field session = state.getClass().getDeclaredField("session");
        session.setAccessible(true);
        return session.getBoolean(state);
    }

    @Test
    public void keyMappingAndSessionReachTheEarbudsOnOpenAndClose() throws Exception {
        Map<Integer, Integer> before = keys();
        open();
        // Only keys 1 to 4 are compared, each expected to map to 7 while the screen is open; each
        // keys() call idles another 200 ms.
        assertEquals(Map.of(1, 7, 2, 7, 3, 7, 4, 7), Map.of(1, keys().get(1), 2, keys().get(2), 3, keys().get(3), 4, keys().get(4)));
        assertTrue(inSession());
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(before, keys());
        assertFalse(inSession());
    }
}
