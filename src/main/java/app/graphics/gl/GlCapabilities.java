package app.graphics.gl;

import android.opengl.GLES20;

import java.util.HashMap;

/**
 * What the GL context offers for capturing frames. The context is probed once, on the GL thread,
 * and its description ("renderer", "version", "type", "extensions") is kept, so threads without
 * GL can read it.
 */
public class GlCapabilities {

    private static final HashMap<String, String> info = new HashMap<String, String>();
    private static boolean forced;
    private static boolean probed;
    private static String unsupported;

    /**
     * This is the live map, not a copy.
     */
    public static HashMap getInfo() {
        return info;
    }

    /**
     * With true, frames are recorded even where the probe finds the context unsupported.
     */
    public static void setForced(boolean forced) {
        GlCapabilities.forced = forced;
    }

    /**
     * Whether frames can be captured through off-screen targets: OpenGL ES 2.0 or later, or ES-CM
     * 1.1 with GL_OES_framebuffer_object. When not, listener (may be null) hears why.
     */
    public static synchronized boolean detect(StatusListener listener) {
        // The probe runs only once, so the first call must come from a thread with a current GL
        // context.
        if (!probed) {
            probed = true;
            String version = GLES20.glGetString(GLES20.GL_VERSION);
            info.put("version", version);
            info.put("renderer", GLES20.glGetString(GLES20.GL_RENDERER));
            info.put("extensions", GLES20.glGetString(GLES20.GL_EXTENSIONS));
            // "OpenGL ES-CM 1.1 ..." or "OpenGL ES 3.2 ...": type "ES-CM 1.1", "ES 3.2"
            String[] words = version == null ? new String[0] : version.split(" ");
            info.put("type", words.length > 2 ? words[1] + " " + words[2] : version);
            // glGetString gives null without a context, so a null version also ends up here.
            if (words.length < 3) {
                unsupported = "no OpenGL ES context on this thread (version " + version + ")";
            } else if (isEsCm11() ? !has("GL_OES_framebuffer_object") : words[2].compareTo("2") < 0) {
                // The major version is compared as text: "1.1" is below "2", while "3.2" passes.
                unsupported = version + " has no framebuffer objects";
            }
        }
        if (unsupported != null && !forced) {
            if (listener != null) {
                listener.onError(unsupported);
            }
            return false;
        }
        return true;
    }

    public static boolean isEsCm11() {
        return "ES-CM 1.1".equals(info.get("type"));
    }

    /**
     * Without EGL images the frame can't be copied as it is drawn, so the frame target's pixels
     * are read back before the next frame is drawn.
     */
    public static boolean usesFallbackRead() {
        return !has("GL_OES_EGL_image");
    }

    /**
     * Without EGL sync objects the drawing is finished (glFinish) before the frame is copied.
     */
    public static boolean needsTexCopy() {
        return !has("GL_OES_EGL_sync");
    }

    public static boolean isPowerVr() {
        String renderer = info.get("renderer");
        return renderer != null && renderer.contains("PowerVR");
    }

    private static boolean has(String extension) {
        String extensions = info.get("extensions");
        // Padding with spaces matches whole names only, so "GL_OES_EGL_image_external" does not
        // count as "GL_OES_EGL_image".
        return extensions != null && (" " + extensions + " ").contains(" " + extension + " ");
    }

}
