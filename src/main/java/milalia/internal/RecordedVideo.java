package milalia.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A recorded video and its stored record: path, caption (text), extra data, created time. The
 * records are kept as JSON in the preferences "milalia_videos", one entry per id; duration and
 * thumbnails are read from the file.
 */
public class RecordedVideo {

    private long id;
    private String path;
    private String text;
    private HashMap attData;
    private long createdAt;
    /**
     * Upload progress; this library uploads nothing, so it stays 0.
     */
    private int progress;
    private VideoChangeListener listener;

    private static SharedPreferences store() {
        return MilaLiaContext.getContext().getSharedPreferences("milalia_videos", Context.MODE_PRIVATE);
    }

    /**
     * A new record, created now, for a file named by its id in the app's "videos" folder.
     */
    public void initNewVideo() {
        // id, creation time and file name share one millisecond value, so id 123456 gives
        // "videos/123456.mp4".
        id = createdAt = System.currentTimeMillis();
        File dir = new File(MilaLiaContext.getContext().getFilesDir(), "videos");
        dir.mkdirs();
        path = new File(dir, id + ".mp4").getAbsolutePath();
    }

    public static ArrayList<RecordedVideo> listVideos() {
        ArrayList<RecordedVideo> videos = new ArrayList<RecordedVideo>();
        // Every value in the store is read as a record. A non-string or malformed entry throws, is
        // logged and is skipped.
        for (Object json : store().getAll().values()) {
            try {
                JSONObject o = new JSONObject((String) json);
                RecordedVideo v = new RecordedVideo();
                v.id = o.getLong("id");
                v.path = o.optString("path", null);
                v.text = o.optString("text", null);
                v.createdAt = o.getLong("createdAt");
                JSONObject att = o.optJSONObject("attData");
                if (att != null) {
                    // attData stays null when the record has none.
                    v.attData = new HashMap();
                    for (Iterator<String> keys = att.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        v.attData.put(key, att.get(key));
                    }
                }
                videos.add(v);
            } catch (Throwable t) {
                MilaLiaLog.getLogger().w(t);
            }
        }
        return videos;
    }

    public void save() {
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            // put with a null value removes the key, and listVideos reads a missing key back as
            // null.
            o.put("path", path);
            o.put("text", text);
            o.put("createdAt", createdAt);
            if (attData != null) {
                o.put("attData", new JSONObject(attData));
            }
            // Keyed by the id as text, so saving again replaces the record. commit() writes
            // synchronously.
            store().edit().putString(String.valueOf(id), o.toString()).commit();
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
        if (listener != null) {
            listener.onUpdated(this);
        }
    }

    /**
     * Deletes the file and the record.
     */
    public void delete() {
        new File(path).delete();
        store().edit().remove(String.valueOf(id)).commit();
        if (listener != null) {
            listener.onDeleted(this);
        }
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap getAttData() {
        return attData;
    }

    public void setAttData(HashMap attData) {
        this.attData = attData;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The title a video is given on upload; this library uploads nothing, so there is none.
     */
    public String getTitle() {
        return null;
    }

    /**
     * Size of the file in bytes.
     */
    public long getFileSize() {
        // Returns 0 when the file does not exist.
        return new File(path).length();
    }

    /**
     * The first frame scaled to the given width, or null.
     */
    public Bitmap scaleThumbnail(int width) {
        Bitmap frame = getFrameAt(0);
        // The height keeps the aspect ratio, so a 1280x720 frame at width 320 gives 320x180.
        return frame == null ? null : Bitmap.createScaledBitmap(frame, width, frame.getHeight() * width / frame.getWidth(), true);
    }

    /**
     * Copies this record into another.
     */
    public void copyTo(RecordedVideo other) {
        other.id = id;
        other.path = path;
        other.text = text;
        // attData is shared, not copied, so changes through one record show in the other.
        other.attData = attData;
        other.createdAt = createdAt;
        other.progress = progress;
    }

    public void setListener(VideoChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Length in milliseconds, 0 when the file can't be read.
     */
    public long getDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * The frame at the given second, or null.
     */
    public Bitmap getFrameAt(float time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Seconds become microseconds, so 1.5 gives 1500000. This overload returns a sync
            // frame near that time rather than one exactly at it.
            return retriever.getFrameAtTime((long) (time * 1000000));
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * A failing release is only logged, so it never replaces the caller's return value from inside
     * its finally block.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
    }

}
