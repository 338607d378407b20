// The one speech scheme of the app's speech stand-ins (Baidu here, iFlytek too): no speech engine is
// rebuilt; stand-in "audio" carries the spoken text. It is 16 kHz mono 16-bit PCM (little-endian) in
// which each UTF-8 byte of the text is one sample 0x4000 | byte; a zero sample is silence. A run or test
// feeds such audio to the microphone (under Robolectric: ShadowAudioRecord's source); a recognizer reads
// the microphone and returns the text the audio carries; a synthesizer writes the audio of what it says
// to an AudioTrack (a test hears it with ShadowAudioTrack.addAudioDataListener) and takes
// speakingMillis(text) to say it.
package com.velratia.earjoy.stub;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class SpokenAudio {
    public static final int SAMPLE_RATE = 16000;
    /** How long a synthesizer takes per character it says. */
    public static final int MILLIS_PER_CHAR = 50;

    private SpokenAudio() {
    }

    public static byte[] encode(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        byte[] pcm = new byte[utf8.length * 2];
        for (int i = 0; i < utf8.length; i++) {
            pcm[2 * i] = utf8[i];
            pcm[2 * i + 1] = 0x40;
        }
        return pcm;
    }

    /** The text carried by the first length bytes of pcm; silence and other sound carry none. */
    public static String decode(byte[] pcm, int length) {
        ByteArrayOutputStream utf8 = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < length; i += 2) {
            if (pcm[i + 1] == 0x40) {
                utf8.write(pcm[i]);
            }
        }
        return new String(utf8.toByteArray(), StandardCharsets.UTF_8);
    }

    public static long speakingMillis(String text) {
        return (long) text.length() * MILLIS_PER_CHAR;
    }

    /** The microphone, opened in the scheme's format (the caller starts, reads and releases it). */
    public static AudioRecord microphone() {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1024);
        return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
    }

    /** Plays the audio of text on the speaker. */
    public static void play(String text) {
        byte[] pcm = encode(text);
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                .setBufferSizeInBytes(Math.max(size, 1024)).build();
        track.play();
        track.write(pcm, 0, pcm.length);
        track.stop();
        track.release();
    }
}
