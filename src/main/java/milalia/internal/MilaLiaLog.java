package milalia.internal;

import android.util.Log;

/**
 * The library's logger, on the Android log under the tag "MilaLia".
 */
public class MilaLiaLog {

    private static final String TAG = "MilaLia";
    private static final MilaLiaLog logger = new MilaLiaLog();

    public static MilaLiaLog getLogger() {
        return logger;
    }

    /**
     * Only once MilaLiaContext.enableDebug was called.
     */
    public void d(String format, Object... args) {
        if (MilaLiaContext.isDebug()) {
            // With no args the text is logged as is, so a literal % in a plain message cannot make
            // String.format throw.
            Log.d(TAG, args.length == 0 ? format : String.format(format, args));
        }
    }

    public void i(String format, Object... args) {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }

}
