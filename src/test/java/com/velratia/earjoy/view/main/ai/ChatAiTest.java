/*
 * Robolectric tests for ChatAiActivity and AudioRecordExample against a BackendStandIn. Messages
 * are seeded and read through a separate Room handle on the chatAi database, and rows are read
 * back by binding adapter holders. signIn stores a chat token as the home page does, and tests
 * that need a reply call it before open. The tests cover history size, typed and spoken sends, the
 * waiting guard and timeout text under a held IO scheduler, read-aloud chunking with pause and
 * resume, and the PCM file written by the recorder. tearDown undoes the scheduler swap with
 * RxJavaPlugins.reset.
 */
package com.velratia.earjoy.view.main.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.Speech;
import com.velratia.earjoy.bean.ai.TokenInfoBean;
import com.velratia.earjoy.database.ai.AiMessage;
import com.velratia.earjoy.database.ai.MessageDao;
import com.velratia.earjoy.database.ai.MyMessageDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.stub.SpokenAudio;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.ai.presenter.AiTokenPresenter;
import com.velratia.earjoy.widget.dialog.AudioRecordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ChatAiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<ChatAiActivity> controller;
    private ChatAiActivity chat;
    private MyMessageDatabase db;
    private MessageDao dao;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // A separate handle on the database name the chat uses, so tests can insert history before
        // open and read stored replies after.
        db = Room.databaseBuilder(app, MyMessageDatabase.class, "chatAi").allowMainThreadQueries().build();
        dao = db.messageDao();
        SPUtils.getInstance().putString("KEY_UID", "u-42");
    }

    @After
    public void tearDown() throws Exception {
        // The recording test never opens the chat, so controller can still be null here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        db.close();
        RxJavaPlugins.reset();
        backend.stop();
    }

    /** Opens the chat as the AI tab does. */
    private void open() {
        controller = Robolectric.buildActivity(ChatAiActivity.class, new Intent(app, ChatAiActivity.class)).setup();
        chat = controller.get();
    }

    /** Fetches the chat token and stores it, as the home page does. */
    private void signIn() throws Exception {
        // Only loadTokenSuccess acts: it stores the access token under SP_TOKEN, and the wait
        // below ends once that key is non-empty.
        new AiTokenPresenter(new AiContract.AiTokenView() {
            public void addNetDisposable(Disposable disposable) {
            }

            public String getPageName() {
                return "test";
            }

            public Lifecycle getViewLifecycle() {
                return null;
            }

            public void loadTokenSuccess(TokenInfoBean token, boolean isLoadMore) {
                SPUtils.getInstance().putString("SP_TOKEN", token.getAccess_token());
            }
        }).refreshData();
        MainLooper.await(() -> !SPUtils.getInstance().getString("SP_TOKEN").isEmpty());
    }

    /**
     * Type 1 shows as the AI and type 2 as the user; in the history test, message 3 gets 3 % 2 + 1
     * = 2 ("me") and message 12 gets 1 ("AI").
     */
    private AiMessage message(int type, String text) {
        AiMessage message = new AiMessage();
        message.setType(type);
        message.setResult(text);
        dao.insert(message);
        return message;
    }

    private int count() {
        return chat.binding.rvChat.getAdapter().getItemCount();
    }

    /** The row at position as shown: "AI: text" or "me: text". */
    private String shown(int position) {
        RecyclerView.Adapter adapter = chat.binding.rvChat.getAdapter();
        // Binds a fresh view-type-0 holder instead of the on-screen one, and tells the sides apart
        // by whether layout_ai is visible.
        RecyclerView.ViewHolder row = adapter.createViewHolder(chat.binding.rvChat, 0);
        adapter.bindViewHolder(row, position);
        boolean ai = row.itemView.findViewById(R.id.layout_ai).getVisibility() == View.VISIBLE;
        return (ai ? "AI: " : "me: ") + ((TextView) row.itemView.findViewById(ai ? R.id.tv_ai : R.id.tv_user)).getText();
    }

    private void send(String text) {
        chat.binding.etContent.setText(text);
        chat.binding.btnSend.performClick();
    }

    private void touchRecord(int action) {
        // Events carry time 0 and position 0, 0, which is enough for the record button's down and
        // up handling.
        chat.binding.btnRecord.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void historyShowsLastTenMessages() {
        for (int i = 1; i <= 12; i++) {
            message(i % 2 + 1, "message " + i);
        }
        open();
        // Twelve messages are stored but only the latest ten are listed, so the list runs from
        // message 3 to message 12.
        assertEquals(10, count());
        assertEquals("me: message 3", shown(0));
        assertEquals("AI: message 12", shown(9));
        assertEquals(View.GONE, chat.binding.layoutEmpty.getVisibility());
    }

    @Test
    public void typedMessageIsStoredSentAndAnswered() throws Exception {
        signIn();
        open();
        assertEquals(View.VISIBLE, chat.binding.layoutEmpty.getVisibility());
        send("What is Bluetooth");
        // The input is cleared and the question is stored before any reply arrives; the reply then
        // becomes the latest row, with type 1.
        assertEquals("", chat.binding.etContent.getText().toString());
        assertEquals("What is Bluetooth", dao.getLatestTen().get(0).getResult());
        MainLooper.await(() -> count() == 2);
        // The backend echoes the question and counts its words: "What is Bluetooth" has 3.
        String reply = "You said: What is Bluetooth\nThat is 3 words. Ask me more about it.";
        assertEquals("me: What is Bluetooth", shown(0));
        assertEquals("AI: " + reply, shown(1));
        assertEquals(reply, dao.getLatestTen().get(0).getResult());
        assertEquals(1, dao.getLatestTen().get(0).getType());
    }

    @Test
    public void sendingWaitsForReplyAndFailureEndsInTimeoutText() throws Exception {
        TestScheduler io = new TestScheduler();
        // Every IO task queues on the TestScheduler until triggerActions, so the first send stays
        // unanswered while the second is tried.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        open(); // no chat token: the service refuses
        send("first");
        send("second");
        shadowOf(Looper.getMainLooper()).idle();
        // A send while a reply is pending is refused with str_no_spack_tip, leaves "second" in the
        // box and adds no row.
        assertEquals(chat.getString(R.string.str_no_spack_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("second", chat.binding.etContent.getText().toString());
        assertEquals(1, count());

        // Releasing the held work lets the request fail for want of a token, which ends in the
        // ai_time_out row; after that, send works again with the leftover text.
        io.triggerActions();
        MainLooper.await(() -> count() == 2);
        assertEquals("AI: " + chat.getString(R.string.ai_time_out), shown(1));
        chat.binding.btnSend.performClick();
        assertEquals(3, count());
    }

    @Test
    public void pushToTalkSendsWhatWasSaidAndNothingForSilence() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        // The voice icon swaps the text box for the hold-to-talk button.
        chat.binding.ivVoice.performClick();
        assertEquals(View.VISIBLE, chat.binding.btnRecord.getVisibility());

        // Speech.hear sets what the microphone will pick up; pressing shows the AudioRecordDialog,
        // and the test waits until it has recognised the words before letting go.
        Speech.hear("Turn on noise cancelling");
        touchRecord(MotionEvent.ACTION_DOWN);
        AudioRecordDialog dialog = (AudioRecordDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MainLooper.await(() -> dialog.getVoiceText().equals("Turn on noise cancelling"));
        touchRecord(MotionEvent.ACTION_UP);
        assertFalse(dialog.isShowing());
        MainLooper.await(() -> count() == 2);
        assertEquals("me: Turn on noise cancelling", shown(0));

        // Empty speech gives the str_recorder_short toast and sends nothing, so the count stays at
        // 2.
        Speech.hear("");
        touchRecord(MotionEvent.ACTION_DOWN);
        touchRecord(MotionEvent.ACTION_UP);
        MainLooper.await(() -> chat.getString(R.string.str_recorder_short).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count());
    }

    private View playButton() {
        return playButton(0);
    }

    private View playButton(int position) {
        // Pending work is idled, then the list is measured and laid out at 1000 by 2000 so holders
        // exist for findViewHolderForAdapterPosition.
        shadowOf(Looper.getMainLooper()).idle();
        chat.binding.rvChat.measure(0, 0);
        chat.binding.rvChat.layout(0, 0, 1000, 2000);
        return chat.binding.rvChat.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_play);
    }

    private int icon(View view) {
        // Tells the icons apart by the resource the background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void readAloudPlaysChunksPausesResumesAndResetsIcon() {
        String reply = "Bluetooth is a short-range wireless standard.\n\nIt links earbuds to phones,"
                + " watches and laptops using low-power radio in the 2.4 GHz band.";
        message(1, reply);
        open();
        List<String> spoken = Speech.spoken();
        // Only the first chunk has been handed to speech right after the click, and the icon shows
        // it playing.
        playButton().performClick();
        assertEquals(R.drawable.ic_playing_btn, icon(playButton()));
        assertEquals(1, spoken.size());

        playButton().performClick(); // pause
        assertEquals(R.drawable.ic_pause, icon(playButton()));
        // Thirty seconds pass while paused, and still only one chunk has been spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, spoken.size());

        playButton().performClick(); // resume
        assertEquals(R.drawable.ic_playing_btn, icon(playButton()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Runs of whitespace, including the blank line, become one space, and the text is spoken
        // in 60-character chunks: [0, 60), [60, 120), then the rest; the icon returns to ic_pause
        // at the end.
        String said = reply.replaceAll("\\s+", " ");
        assertEquals(List.of(said.substring(0, 60), said.substring(60, 120), said.substring(120)), spoken);
        assertEquals(R.drawable.ic_pause, icon(playButton()));
    }

    @Test
    public void readAloudOfAnotherMessageStopsTheFirstAndSaysTheSecond() {
        message(1, "Noise cancelling is on.");
        message(1, "Battery is at eighty percent.");
        open();
        List<String> spoken = Speech.spoken();
        playButton(0).performClick();
        // Starting the second message stops the first, whose icon returns to ic_pause; each text
        // is under 60 characters, so each is spoken as one chunk.
        playButton(1).performClick();
        assertEquals(R.drawable.ic_pause, icon(playButton(0)));
        assertEquals(R.drawable.ic_playing_btn, icon(playButton(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("Noise cancelling is on.", "Battery is at eighty percent."), spoken);
        assertEquals(R.drawable.ic_pause, icon(playButton(1)));
    }

    @Test
    public void recordingWritesWhatTheMicrophoneHears() throws Exception {
        Speech.hear("hello earbuds");
        // The recorder writes to recording.pcm in external storage; the test waits until the file
        // is at least as long as the encoded phrase, then decodes the whole file back to the words
        // heard.
        File file = new File(Environment.getExternalStorageDirectory(), "recording.pcm");
        AudioRecordExample recorder = new AudioRecordExample();
        recorder.startRecording();
        MainLooper.await(() -> file.length() >= SpokenAudio.encode("hello earbuds").length);
        recorder.stopRecording();
        byte[] pcm = Files.readAllBytes(file.toPath());
        assertEquals("hello earbuds", SpokenAudio.decode(pcm, pcm.length));
    }
}
