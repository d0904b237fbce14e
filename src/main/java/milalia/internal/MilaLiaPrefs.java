/*
 * Reads and writes the library's settings in the private preferences file "milalia": the results
 * of probing for hardware audio and video encoders with their names, and a minimum duration. Each
 * getInstance call builds a new wrapper over the same file, so a value written through one wrapper
 * is read through any other.
 */
package milalia.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings: the probed hardware encoders (0 not probed yet, -1 none) and the
 * minimum video length.
 */
public class MilaLiaPrefs {

    private final SharedPreferences prefs;

    private MilaLiaPrefs(Context context) {
        // Taking the application context keeps the wrapper from holding whichever context the
        // caller passed.
        prefs = context.getApplicationContext().getSharedPreferences("milalia", Context.MODE_PRIVATE);
    }

    public static MilaLiaPrefs getInstance(Context context) {
        return new MilaLiaPrefs(context);
    }

    public int getHwAudioEncoder() {
        return prefs.getInt("hw_audio_encoder", 0);
    }

    public void setHwAudioEncoder(boolean found) {
        // A probe that finds nothing stores -1, so 0 can only mean the probe never ran.
        prefs.edit().putInt("hw_audio_encoder", found ? 1 : -1).apply();
    }

    public String getHwAudioEncoderName() {
        return prefs.getString("hw_audio_encoder_name", null);
    }

    public void setHwAudioEncoderName(String name) {
        prefs.edit().putString("hw_audio_encoder_name", name).apply();
    }

    /**
     * The colour format of the hardware H.264 encoder.
     */
    public int getHwVideoColorFormat() {
        return prefs.getInt("hw_video_encoder", 0);
    }

    public void setHwVideoColorFormat(int colorFormat) {
        prefs.edit().putInt("hw_video_encoder", colorFormat).apply();
    }

    public String getHwVideoEncoderName() {
        return prefs.getString("hw_video_encoder_name", null);
    }

    public void setHwVideoEncoderName(String name) {
        prefs.edit().putString("hw_video_encoder_name", name).apply();
    }

    public long getMinDuration() {
        // 0 when no minimum was ever stored.
        return prefs.getLong("min_duration", 0);
    }

    public void setMinDuration(long duration) {
        prefs.edit().putLong("min_duration", duration).apply();
    }

}
