package app.graphics.gl;

/**
 * Hears why the GL context can't record (GlCapabilities.detect).
 */
public interface StatusListener {
    /**
     * reason is readable text that names the GL version string.
     */
    void onError(String reason);
}
