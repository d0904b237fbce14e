package app.media.core;

import android.content.Context;

import milalia.MilaLia;
import milalia.internal.EditListener;
import milalia.internal.MilaLiaContext;

/**
 * The recording library's init: keeps the application context and loads the codec library
 * (libsrec) behind app.codec's native methods.
 */
public class MediaSdk {

    private static boolean loaded;

    public static synchronized void init(Context context, String appKey, String appSecret, String engineTag) {
        MilaLiaContext.init(context);
        // The native library is loaded once per process, while the context is passed on at every
        // call.
        if (!loaded) {
            System.loadLibrary("srec");
            loaded = true;
        }
    }

    /**
     * Adds a custom menu action to the preview screens (MilaLia.getCallbacks).
     */
    public static void registerEditListener(String key, EditListener listener) {
        MilaLia.getCallbacks().put(key, listener);
    }

}
