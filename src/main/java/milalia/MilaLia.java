package milalia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import milalia.internal.EditListener;
import milalia.internal.MilaLiaContext;
import milalia.internal.MilaLiaLog;
import milalia.internal.RecordedVideo;

/**
 * The library's public face: the recorded videos by id, sharing pictures and videos (the system's
 * share sheet, files handed out through the app's FileProvider), the image editor, the cache, and
 * the custom menu actions of the preview screens that games register through
 * app.media.core.MediaSdk.registerEditListener, by name.
 */
public class MilaLia {

    /**
     * Keyed by action name, so registering a name again replaces the earlier action.
     */
    private static final HashMap<String, EditListener> callbacks = new HashMap<String, EditListener>();

    /**
     * Returns the live map rather than a copy, so callers register and remove entries through it.
     */
    public static HashMap<String, EditListener> getCallbacks() {
        return callbacks;
    }

    /**
     * The ids of the recorded videos, oldest first.
     */
    public static long[] getVideoIds() {
        ArrayList<RecordedVideo> videos = RecordedVideo.listVideos();
        // Collections.sort is stable, so videos with the same createdAt keep the store's order.
        Collections.sort(videos, new Comparator<RecordedVideo>() {
            @Override
            public int compare(RecordedVideo a, RecordedVideo b) {
                return Long.compare(a.getCreatedAt(), b.getCreatedAt());
            }
        });
        long[] ids = new long[videos.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = videos.get(i).getId();
        }
        return ids;
    }

    /**
     * The file of the video with that id, null when there is none.
     */
    public static String getVideoPath(long id) {
        RecordedVideo video = find(id);
        return video == null ? null : video.getPath();
    }

    /**
     * Deletes the video with that id and its file.
     */
    public static void deleteVideo(long id) {
        RecordedVideo video = find(id);
        if (video != null) {
            video.delete();
        }
    }

    /**
     * Empties the library's folders in the app's cache: the recording's working file and the
     * pictures.
     */
    public static void clearCache() {
        Context context = MilaLiaContext.getContext();
        for (String name : new String[] {"videoes", "images"}) {
            File[] files = new File(ResHelper.getCachePath(context, name)).listFiles();
            // listFiles returns null when the folder is missing. A subfolder is removed only when
            // it is empty.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Offers the picture (nothing when null) to the apps that share pictures.
     */
    public static void shareImage(Bitmap image) {
        if (image != null) {
            start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, save(image)));
        }
    }

    /**
     * Opens the picture (nothing when null) in an image editor.
     */
    public static void openImageEditor(Bitmap image) {
        if (image != null) {
            // Write access lets the editor save back into the shared file; start() adds read
            // access.
            start(new Intent(Intent.ACTION_EDIT).setDataAndType(save(image), "image/jpeg")
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
    }

    /**
     * Offers the video with that id, with its caption and its cover picture (none when null), to
     * the apps that share them.
     */
    public static void shareVideo(long id, Bitmap cover) {
        RecordedVideo video = find(id);
        if (video != null) {
            ArrayList<Uri> files = new ArrayList<Uri>();
            files.add(uri(new File(video.getPath())));
            if (cover != null) {
                files.add(save(cover));
            }
            start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files).putExtra(Intent.EXTRA_TEXT, video.getText()));
        }
    }

    private static RecordedVideo find(long id) {
        for (RecordedVideo video : RecordedVideo.listVideos()) {
            if (video.getId() == id) {
                return video;
            }
        }
        return null;
    }

    /**
     * The picture as a JPEG in the cache's "images" folder.
     */
    private static Uri save(Bitmap image) {
        File file = new File(ResHelper.getCachePath(MilaLiaContext.getContext(), "images"),
                "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            MilaLiaLog.getLogger().w(e);
        }
        return uri(file);
    }

    private static Uri uri(File file) {
        Context context = MilaLiaContext.getContext();
        // For example, package "a.b" gives authority "a.b.srec.files". It must match a provider
        // declared in the manifest, and the file must lie under one of its paths, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".srec.files", file);
    }

    private static void start(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is required because the context is the application context, not an activity.
        MilaLiaContext.getContext().startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
