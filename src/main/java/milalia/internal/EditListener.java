package milalia.internal;

import app.codec.RecordInfo;

/**
 * A custom menu action of the preview screens; it receives the action's name and the video shown.
 */
public interface EditListener {
    /**
     * Called with the name the action was registered under, so one listener can serve several
     * names.
     */
    void onResult(String name, RecordInfo record);
}
