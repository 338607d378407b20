package com.velratia.earjoy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaPlayer;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.velratia.earjoy.stub.SpokenAudio;
import com.velratia.earjoy.view.main.ai.xf.XfIatService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Speech in and out of the app in its speech scheme (stub SpokenAudio). */
public final class Speech {
    /** From now on each recording hears text, then silence. */
    public static void hear(String text) {
        byte[] audio = SpokenAudio.encode(text);
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        // Each new AudioRecord gets its own position, so every recording hears the text from the
        // start.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Past the end n is 0, so the zero-filled buffer is silence.
                int n = Math.min(size, audio.length - position);
                Arrays.fill(buffer, offset, offset + size, (byte) 0);
                System.arraycopy(audio, position, buffer, offset, n);
                position += n;
                // It always reports a full read, so the recording never sees an end of stream.
                return size;
            }
        }));
    }

    /** The media players the app makes from now on. */
    public static List<MediaPlayer> players() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // This replaces any earlier create listener, so only the latest list keeps growing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** The text of the GPT speech (the one "tts_" file in the cache) once one of players plays it. */
    public static String gptAudioPlayed(List<MediaPlayer> players) throws Exception {
        // It waits for a player on the tts file itself, not any playing player. tts() is read
        // again on each poll because the file appears later.
        MainLooper.await(() -> players.stream().anyMatch(player -> player.isPlaying() && tts().length > 0
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource(tts()[0].getAbsolutePath()))));
        // More than one tts_ file would leave the played one ambiguous.
        assertEquals(1, tts().length);
        byte[] wav = Files.readAllBytes(tts()[0].toPath());
        // The 44-byte WAV header is skipped, and only the samples are decoded.
        return SpokenAudio.decode(Arrays.copyOfRange(wav, 44, wav.length), wav.length - 44);
    }

    private static File[] tts() {
        File[] files = RuntimeEnvironment.getApplication().getCacheDir().listFiles((dir, name) -> name.startsWith("tts_"));
        // listFiles returns null when the cache directory is missing or unreadable.
        return files == null ? new File[0] : files;
    }

    /** The texts the app says on the speaker from now on, one per utterance. */
    public static List<String> spoken() {
        List<String> said = new CopyOnWriteArrayList<>();
        // Listeners are added, so lists from earlier calls keep receiving as well.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> said.add(SpokenAudio.decode(audio, audio.length)));
        return said;
    }

    /**
     * The iFlytek dictation of screen (its stand-in session dropped) delivers text, then a last
     * result that carries words of its own, as the real SDK's may.
     */
    public static void dictate(Object screen, String text, String last) throws Exception {
        XfIatService.cancel();
        // The screen's private field is read by reflection; renaming it makes this throw
        // NoSuchFieldException.
        Field field = screen.getClass().getDeclaredField("mRecognizerListener");
        field.setAccessible(true);
        RecognizerListener listener = (RecognizerListener) field.get(screen);
        // sn numbers the results, ls marks the last one, and pgs apd appends each to the text so
        // far.
        String json = "{\"sn\":%d,\"ls\":%b,\"pgs\":\"apd\",\"ws\":[{\"cw\":[{\"w\":\"%s\"}]}]}";
        listener.onResult(new RecognizerResult(String.format(json, 1, false, text)), false);
        // The last result carries its own words, so a screen that drops the final result loses
        // them.
        listener.onResult(new RecognizerResult(String.format(json, 2, true, last)), true);
    }
}
