package app.recorder;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the microphone under Robolectric: a 440 Hz tone as 16-bit mono PCM, handed out at
 * the pace a real microphone records it.
 */
public class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {

    private final int rate;
    /**
     * -1 means no read yet; the first read starts the clock.
     */
    private long start = -1;
    private long samples;

    private ToneMicrophone(AudioRecord record) {
        rate = record.getSampleRate();
    }

    /** The shadow asks for a source at each read: one for each AudioRecord keeps the tone going. */
    public static void install() {
        // Weak keys let a dropped AudioRecord take its source with it, and synchronization lets
        // concurrent reads share the map.
        Map<AudioRecord, ToneMicrophone> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, ToneMicrophone::new));
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        if (start < 0) {
            start = System.nanoTime();
        }
        int count = size / 2;
        // Sleeps until these samples would have been recorded. At 44100 Hz, a 2048-byte read is
        // 1024 samples, about 23 ms.
        long wait = start + (samples + count) * 1000000000L / rate - System.nanoTime();
        try {
            Thread.sleep(Math.max(0, wait / 1000000));
        } catch (InterruptedException e) {
            // An interrupted read hands out no bytes.
            return 0;
        }
        for (int i = 0; i < count; i++, samples++) {
            // Phase comes from the running sample count, so the tone continues across reads. 8000
            // keeps it well inside 16 bits.
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / rate));
            // 16-bit PCM, low byte first.
            data[offset + 2 * i] = (byte) value;
            data[offset + 2 * i + 1] = (byte) (value >> 8);
        }
        return count * 2;
    }

}
