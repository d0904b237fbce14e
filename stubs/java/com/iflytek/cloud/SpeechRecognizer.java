/*
 * Stand-in for iFlytek MSC's speech recognizer (not served here). There is no microphone or cloud:
 * a caller gives the phrase to be heard with setPhrase; listening then answers on the main thread
 * with that phrase as iFlytek's JSON results (ws[].cw[].w, one word per space-separated part, then
 * a last result holding the full stop), or with SpeechError NO_SPEECH when no phrase was given.
 * Each phrase is heard once.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private static volatile String phrase;

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable listening;

    /**
     * The listener is never called here, unlike iFlytek's recognizer, which reports set-up through
     * onInit.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** Stand-in only: what the next listening hears, in place of the microphone. */
    public static void setPhrase(String text) {
        phrase = text;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public boolean isListening() {
        return listening != null;
    }

    public int startListening(final RecognizerListener listener) {
        final String heard = phrase;
        phrase = null;
        listening = new Runnable() {
            @Override
            public void run() {
                listening = null;
                listener.onBeginOfSpeech();
                if (heard == null) {
                    listener.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech"));
                    return;
                }
                listener.onEndOfSpeech();
                StringBuilder ws = new StringBuilder();
                for (String word : heard.split(" ")) {
                    ws.append(ws.length() == 0 ? "" : ",").append(words(word));
                }
                listener.onResult(new RecognizerResult(result(1, false, ws.toString())), false);
                listener.onResult(new RecognizerResult(result(2, true, words("。"))), true);
            }
        };
        handler.post(listening);
        // Always 0, success; iFlytek's returns an error code when listening cannot start.
        return 0;
    }

    /** Capture ends; what was heard is still delivered. */
    public void stopListening() {
    }

    public void cancel() {
        handler.removeCallbacks(listening);
        listening = null;
    }

    private static String words(String word) {
        return "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"" + word.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]}";
    }

    private static String result(int sn, boolean last, String ws) {
        return "{\"sn\":" + sn + ",\"ls\":" + last + ",\"bg\":0,\"ed\":0,\"ws\":[" + ws + "]}";
    }
}
