/*
 * Captures microphone audio on its own thread and feeds it to the recorder until recording ends.
 * findSampleRate, called before start, picks the rate that run uses. run checks the recorder's
 * state before each read, so the loop follows the recorder's state changes without any other
 * signal.
 */
package app.recorder2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.recorder.ScreenRecorder;
import milalia.internal.MilaLiaLog;

/**
 * Records mono 16-bit PCM from the microphone into ScreenRecorder.writeAudio. It is started
 * before the recorder leaves IDLE and ends when the recording is stopping or idle again.
 */
public class AudioRecordThread extends Thread {

    /**
     * Tried in this order; the first rate with a positive minimum buffer size is used.
     */
    private static final int[] RATES = {44100, 48000, 22050, 16000, 11025, 8000};

    private final ScreenRecorder recorder;
    private int sampleRate = RATES[0];

    public AudioRecordThread(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * The first rate the microphone supports.
     */
    public int findSampleRate() {
        for (int rate : RATES) {
            if (AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return sampleRate = rate;
            }
        }
        // If no rate is supported, the previous rate is kept, which is 44100 on the first call.
        return sampleRate;
    }

    @Override
    public void run() {
        AudioRecord mic = null;
        try {
            int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mic = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192));
            mic.startRecording();
            // One AAC frame (1024 samples) a read
            byte[] buffer = new byte[2048];
            boolean started = false;
            while (true) {
                int state = recorder.getState();
                // IDLE before the recorder has ever left IDLE means recording has not started yet,
                // so reading goes on; once started, IDLE ends the loop, and STOPPING always does.
                if (state == ScreenRecorder.STATE_STOPPING || (started && state == ScreenRecorder.STATE_IDLE)) {
                    break;
                }
                started |= state != ScreenRecorder.STATE_IDLE;
                int read = mic.read(buffer, 0, buffer.length);
                if (read > 0) {
                    recorder.writeAudio(buffer, 0, read);
                }
            }
        } catch (Throwable t) {
            // Any failure, including in the AudioRecord constructor or in a read, is logged and
            // ends the thread, while finally still releases the microphone.
            MilaLiaLog.getLogger().w(t);
        } finally {
            if (mic != null) {
                mic.release();
            }
        }
    }

}
