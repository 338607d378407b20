package com.velratia.earjoy.view.main.ai;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordExample {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once at class load as the platform minimum for 44100 Hz mono 16-bit; it is also the
     * read size, so each read holds at most this many bytes.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    private AudioRecord audioRecord;
    private volatile boolean isRecording;

    /**
     * Runs on the thread startRecording starts, while isRecording is true; only the bytes each read
     * returns are written.
     */
    private void writeAudioDataToFile() {
        byte[] data = new byte[BUFFER_SIZE];
        // The recorder of this recording: stopRecording clears the field while the loop may run.
        AudioRecord recorder = audioRecord;
        String pathname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording.pcm";
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(pathname);
        } catch (IOException e) {
            Log.e("AudioRecord", "File not found for recording", e);
        }

        if (os != null) {
            while (isRecording) {
                // Blocks until up to BUFFER_SIZE bytes of 16-bit mono PCM are read; a negative
                // error code is not written.
                int read = recorder.read(data, 0, BUFFER_SIZE);

                if (read > 0) {
                    try {
                        os.write(data, 0, read);
                    } catch (IOException e) {
                        Log.e("AudioRecord", "Error writing audio data to file", e);
                    }
                }
            }

            try {
                os.close();
            } catch (IOException e) {
                Log.e("AudioRecord", "Error closing file output stream", e);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void startRecording() {
        // A call while recording keeps the running recording; stopRecording is the only place
        // that releases it.
        if (audioRecord != null) {
            return;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
        audioRecord.startRecording();
        isRecording = true;
        new Thread(this::writeAudioDataToFile).start();
    }

    public void stopRecording() {
        if (audioRecord != null) {
            // Cleared before stop() so a writer loop sees false on its next check and leaves
            // instead of reading from a released recorder.
            isRecording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
