/*
 * Seven quality levels in rising order. Together with Resolution they choose a bitrate in
 * computeBitrate, and each step up doubles it.
 */
package app.recorder;

public enum Quality {
    LEVEL_SUPER_LOW,
    LEVEL_VERY_LOW,
    LEVEL_LOW,
    LEVEL_MEDIUN,
    LEVEL_HIGH,
    LEVEL_VERY_HIGH,
    LEVEL_SUPER_HIGH;

    public static Quality fromString(String name) {
        return Enum.valueOf(Quality.class, name);
    }

    public static Quality[] copyValues() {
        return values().clone();
    }
}
