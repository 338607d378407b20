package com.velratia.earjoy;

import android.media.AudioRecord;

import com.velratia.earjoy.stub.SpokenAudio;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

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
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                int n = Math.min(size, audio.length - position);
                Arrays.fill(buffer, offset, offset + size, (byte) 0);
                System.arraycopy(audio, position, buffer, offset, n);
                position += n;
                return size;
            }
        }));
    }

    /** The texts the app says on the speaker from now on, one per utterance. */
    public static List<String> spoken() {
        List<String> said = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> said.add(SpokenAudio.decode(audio, audio.length)));
        return said;
    }
}
