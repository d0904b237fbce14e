package app.graphics.gl;

import java.util.HashMap;

/**
 * What the GL context offers for capturing frames. The description ("renderer", "version",
 * "type", "extensions") is kept when the context is probed, so threads without GL can read it.
 */
public class GlCapabilities {

    private static final HashMap<String, String> info = new HashMap<String, String>();
    private static boolean forced;

    public static HashMap getInfo() {
        return info;
    }

    public static void setForced(boolean forced) {
        GlCapabilities.forced = forced;
    }

}
