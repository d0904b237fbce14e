/*
 * Read-only view of a RecordedVideo: every getter forwards to it, and release deletes the
 * underlying record. describe puts duration, path, creation time, text and attachment data into a
 * HashMap and returns its string form.
 */
package app.codec;

import android.graphics.Bitmap;

import java.util.HashMap;

import milalia.internal.RecordedVideo;

/**
 * Information from a recorded video.
 */
public final class RecordInfo {

    private final RecordedVideo source;

    private RecordInfo(RecordedVideo video) {
        this.source = video;
    }

    public final long getCreatedAt() {
        return source.getCreatedAt();
    }

    public final Bitmap getThumbnail(float time) {
        return source.getFrameAt(time);
    }

    public final String getPath() {
        return source.getPath();
    }

    public final long getDuration() {
        return source.getDuration();
    }

    public void release() {
        source.delete();
    }

    public String getText() {
        return source.getText();
    }

    public HashMap getAttData() {
        return source.getAttData();
    }

    /**
     * HashMap order is unspecified, so the key order in the returned string is not fixed; the
     * longs are boxed before being stored.
     */
    public String describe() {
        HashMap map = new HashMap();
        map.put("duration", getDuration());
        map.put("path", getPath());
        map.put("createAt", getCreatedAt());
        map.put("text", getText());
        map.put("attData", getAttData());
        return map.toString();
    }

}
