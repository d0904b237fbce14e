package milalia.internal;

import android.content.Context;
import android.os.Handler;

/**
 * The application context the library was initialised with (app.media.core.MediaSdk.init).
 */
public class MilaLiaContext {

    private static Context context;
    private static boolean debug;
    private static Handler.Callback handlerCallback;

    public static void init(Context context) {
        // Only the application context is kept, so no activity is held. A null context throws
        // here.
        MilaLiaContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A time in seconds as "mm:ss".
     */
    public static String formatTime(int seconds) {
        // 125 gives "02:05", and 3600 gives "60:00": minutes are not carried into hours.
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Turns on the library's debug log (MilaLiaLog.d).
     */
    public static void enableDebug() {
        debug = true;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Keeps the callback of the library's pages; a recording's start clears it.
     */
    public static void setHandlerCallback(Handler.Callback callback) {
        handlerCallback = callback;
    }

}
