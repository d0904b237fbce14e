package app.recorder;

/**
 * Output size limits. Each level sets maxWidth and maxHeight and selects a bitrate row.
 */
public enum Resolution {
    LEVEL_480_360,
    LEVEL_1280_720,
    LEVEL_1920_1080;

    /**
     * Throws IllegalArgumentException for an unknown name and NullPointerException for null.
     */
    public static Resolution fromString(String s) {
        return Enum.valueOf(Resolution.class, s);
    }

    /**
     * Returns a fresh array each call, so callers may change it.
     */
    public static Resolution[] copyValues() {
        return values().clone();
    }
}
