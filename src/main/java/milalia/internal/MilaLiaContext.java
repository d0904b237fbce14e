package milalia.internal;

import android.content.Context;

/**
 * The application context the library was initialised with (app.media.core.MediaSdk.init).
 */
public class MilaLiaContext {

    private static Context context;

    public static void init(Context context) {
        MilaLiaContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A time in seconds as "mm:ss".
     */
    public static String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

}
