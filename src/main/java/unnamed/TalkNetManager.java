package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone to a WAV file (16 kHz mono 16-bit) for the GPT way of translating. The
 * listener hears state 0 with the file's path when the speaker has finished (1.2 s of silence after
 * speech), or state 1 when nothing was said within 5 s or the microphone could not be opened.
 * stopRecordAndUpload ends the recording at once and gives the file; stopRecord drops it.
 */
public class TalkNetManager {
    public static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples a second at 2 bytes each is 32 bytes a ms: 1.2 s is 38,400 bytes and 5 s is
     * 160,000.
     */
    private static final long SPEECH_END_BYTES = 1200 * 32, NO_SPEECH_BYTES = 5000 * 32; // 32 bytes a ms
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStateListener listener;
    private volatile Thread recording;
    private volatile boolean stopped;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private File file;

    public interface OnStateListener {
        void onState(int state, String path);
    }

    /** The name the two-ear and free-talk screens use. */
    public interface StateListener extends OnStateListener {
    }

    public void setOnStateListener(OnStateListener listener) {
        this.listener = listener;
    }

    public void startRecord(Activity activity) {
        // Ends any earlier recording first, so only one thread writes to audio.
        stopRecord(activity);
        // A single fixed file, so each recording overwrites the one before.
        file = new File(activity.getCacheDir(), "talk.wav");
        AudioRecord microphone;
        try {
            microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 4096);
            microphone.startRecording();
        } catch (RuntimeException e) {
            // Posted, so the listener hears state 1 on the main thread and only after startRecord
            // has returned.
            main.post(() -> report(1, null));
            return;
        }
        // Cleared after the earlier stop and before the new thread starts, so the thread sees it
        // false.
        stopped = false;
        synchronized (audio) {
            audio.reset();
        }
        Thread thread = new Thread(() -> record(microphone), "TalkNetManager");
        // The thread keeps going only while it is still the current one. A later start or stop
        // replaces it, and the old thread ends without reporting.
        recording = thread;
        thread.start();
    }

    private void record(AudioRecord microphone) {
        Thread self = Thread.currentThread();
        byte[] buffer = new byte[2048];
        long silence = 0;
        boolean spoken = false;
        int state = -1;
        while (!stopped && recording == self && state < 0) {
            // Negative error codes from read count as 0 bytes.
            int read = Math.max(microphone.read(buffer, 0, buffer.length), 0);
            boolean quiet = true;
            // Each pair of bytes is one 16-bit sample. A chunk is quiet only if every sample is
            // exactly zero, and an empty read also counts as quiet.
            for (int i = 1; i < read; i += 2) {
                quiet &= buffer[i - 1] == 0 && buffer[i] == 0;
            }
            // Counts the bytes of consecutive quiet chunks; any sound resets it to 0.
            silence = quiet ? silence + read : 0;
            spoken |= !quiet;
            synchronized (audio) {
                audio.write(buffer, 0, read);
            }
            // After speech, 1.2 s of silence ends with state 0; with no speech at all, 5 s ends
            // with state 1.
            if (spoken && silence >= SPEECH_END_BYTES) {
                state = 0;
            } else if (!spoken && silence >= NO_SPEECH_BYTES) {
                state = 1;
            }
        }
        // Released whichever way the loop ended.
        microphone.stop();
        microphone.release();
        // Reports only a natural end, and only while this thread is still current; a stop reports
        // nothing.
        if (state >= 0 && recording == self) {
            int result = state;
            main.post(() -> report(result, result == 0 ? file.getAbsolutePath() : null));
        }
    }

    private void report(int state, String path) {
        if (listener != null) {
            listener.onState(state, path);
        }
    }

    /** Ends the recording and returns the WAV file of what was heard. */
    public File stopRecordAndUpload(Activity activity) {
        Thread thread = recording;
        // Cleared before the join, so the thread does not post a report of its own.
        recording = null;
        stopped = true;
        if (thread != null) {
            try {
                // Waits until the thread has released the microphone and written its last chunk.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] pcm;
            synchronized (audio) {
                pcm = audio.toByteArray();
            }
            // The 44-byte header comes first, then the raw samples.
            out.write(wavHeader(pcm.length));
            out.write(pcm);
        } catch (IOException e) {
            // Null when the file cannot be written.
            return null;
        }
        return file;
    }

    /** Ends the recording without a file. */
    public void stopRecord(Context context) {
        // Does not wait: the thread stops after its current read, and the buffer is kept until the
        // next start.
        recording = null;
        stopped = true;
    }

    /**
     * A 44-byte little-endian PCM WAV header: format 1, one channel, 16000 Hz, 32000 bytes a
     * second, 2 bytes a sample frame, 16 bits. The RIFF size is 36 plus the data length, so 32,000
     * bytes of audio give 32,036.
     */
    private static byte[] wavHeader(int length) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(length);
        return header.array();
    }
}
