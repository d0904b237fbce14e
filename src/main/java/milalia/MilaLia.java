package milalia;

import java.util.HashMap;

import milalia.internal.EditListener;

/**
 * The library's public face to the preview screens: the custom menu actions that games register
 * through app.media.core.MediaSdk.registerEditListener, by name.
 */
public class MilaLia {

    private static final HashMap<String, EditListener> callbacks = new HashMap<String, EditListener>();

    public static HashMap<String, EditListener> getCallbacks() {
        return callbacks;
    }

}
