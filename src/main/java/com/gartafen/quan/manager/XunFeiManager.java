/*
 * Configures the iFlytek speech SDK and runs dictation sessions, reporting outcomes through
 * MsgUtils messages rather than return values. initXunFeiRecognizer creates the recognizer that
 * the other methods later fetch with SpeechRecognizer.getRecognizer(), so it must run before
 * doRecognition, finishRecognition or cancelRecognition. doRecognition joins the partial results
 * of a session into one string and sends it in one message when the last part arrives. The
 * synthesizer is configured here but is neither kept nor used by this class.
 */
package com.gartafen.quan.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.gartafen.quan.entity.SpeechResultEntity;
import com.gartafen.quan.utils.MsgUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.Locale;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class XunFeiManager {

    public static void initXunFeiSynthesizer(Context context) {
        // The returned synthesizer is not stored; the settings apply to the SDK-held instance.
        // Synthesized audio is also written as wav under the msc folder of external storage.
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("voice_name", "xiaoyan");
        synthesizer.setParameter("speed", "60");
        synthesizer.setParameter("pitch", "50");
        synthesizer.setParameter("volume", "60");
        synthesizer.setParameter("stream_type", "3");
        synthesizer.setParameter("request_audio_focus", "true");
        synthesizer.setParameter("audio_format", "wav");
        String ttsPath = Environment.getExternalStorageDirectory() + "/msc/tts.wav";
        synthesizer.setParameter("tts_audio_path", ttsPath);
    }

    public static void initXunFeiRecognizer(Context context) {
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, null);
        // Creation may return null, and configuration is then skipped.
        if (recognizer != null) {
            recognizer.setParameter("engine_type", "cloud");
            recognizer.setParameter("text_encoding", "utf-8");
            recognizer.setParameter("result_type", "json");
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", "mandarin");
            recognizer.setParameter("vad_bos", "5000");
            recognizer.setParameter("vad_eos", "500");
            // asr_ptt set to 1 keeps punctuation in results, so doRecognition trims a trailing
            // Chinese full stop.
            recognizer.setParameter("asr_ptt", "1");
            recognizer.setParameter("audio_format", "wav");
            recognizer.setParameter("request_audio_focus", "true");
            String asrPath = Environment.getExternalStorageDirectory() + "/msc/iat.wav";
            recognizer.setParameter("asr_audio_path", asrPath);
        }
    }

    /**
     * stopListening ends audio capture but lets the session finish, so the last onResult, and with
     * it message 14002, can still follow. Calling this while idle does nothing.
     */
    public static void finishRecognition() {
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    /**
     * cancel abandons the session instead of finishing it; it also does nothing when not
     * listening.
     */
    public static void cancelRecognition() {
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        if (recognizer != null && recognizer.isListening()) {
            recognizer.cancel();
        }
    }

    /**
     * Assumes initXunFeiRecognizer has already run; getRecognizer() returning null would throw
     * here. The result always arrives as message 14002, and errors arrive as 14001 carrying the
     * error code.
     */
    public static void doRecognition() {
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        // Clearing cloud_grammar and setting the iat domain selects free dictation for the session
        // rather than grammar-based recognition.
        recognizer.setParameter("cloud_grammar", null);
        recognizer.setParameter("domain", "iat");

        // Shared by all callbacks of this one session; onResult may fire several times, and each
        // part is appended in arrival order.
        StringBuffer builder = new StringBuffer();
        int ret = recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {

            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                String retStr = recognizerResult.getResultString();

                if (x.isDebug()) {
                    LogUtil.d(String.format("isLast = %b, result = %s", isLast, retStr));
                }

                SpeechResultEntity retObj = JSON.parseObject(retStr, SpeechResultEntity.class);
                builder.append(retObj.getAllResult());

                if (isLast) {
                    String resultStr;
                    // Drops one trailing full stop. Example: the parts "今天" and "天气好。" give
                    // "今天天气好".
                    if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '。') {
                        // 去除语音最后的句号。
                        resultStr = builder.substring(0, builder.length() - 1);
                    } else {
                        resultStr = builder.toString();
                    }

                    // An empty buffer sends "", and a buffer holding only "。" also yields ""
                    // through the trim above.
                    if (builder.length() <= 0) {
                        MsgUtils.send(14002, "");
                    } else {
                        MsgUtils.send(14002, resultStr);
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                LogUtil.e(String.format(Locale.CHINA, "Recognition error = %d, %s", speechError.getErrorCode(), speechError.getErrorDescription()));
                MsgUtils.send(14001, speechError.getErrorCode());
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }
        });
        // A non-zero code means the session did not start. It is only logged, and this branch
        // sends no message.
        if (ret != 0) {
            LogUtil.e(String.format(Locale.CHINA, "Speech to seq fail. code = %d", ret));
        }
    }

}
