package app.recorder2;

import app.recorder.ScreenRecorder;
import app.recorder.StateListener;
import app.graphics.gl.GlCapabilities;
import milalia.MilaLia;
import milalia.internal.MilaLiaContext;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Screen recorder that writes through a GlFrameRenderer and reports finished files to MilaLia;
 * its state listener is installed once in the constructor.
 */
public class VideoRecorder2 extends ScreenRecorder {

    // start time of the current recording, used to enforce the minimum duration on stop
    long startTime;

    private GlFrameRenderer renderer;

    /**
     * The listener is set before renderer is assigned, because setStateListener ignores calls once
     * renderer is non-null.
     */
    VideoRecorder2(Context context, String appKey, String appSecret, GlFrameRenderer renderer) {
        super(context, appKey, appSecret, "gdx");
        setStateListener(createListener(renderer));
        this.renderer = renderer;
    }

    final void forceStop() {
        super.stop();
    }

    private StateListener createListener(GlFrameRenderer renderer) {
        return new RecordStateListener3(this, renderer);
    }

    /**
     * Swaps rows of a tightly packed RGBA buffer (4 bytes per pixel) top to bottom in place, then
     * copies it into a bitmap; null input gives null.
     */
    Bitmap flipBitmap(int width, int height, ByteBuffer buf) {
        // Flip vertically.
        Bitmap recentBitmap = null;
        if (buf != null) {
            ByteBuffer buf1 = buf.duplicate();
            byte[] upside = new byte[width * 4];
            byte[] downside = new byte[width * 4];
            // For odd heights the middle row stays put; with height 5, rows 0-1 swap with rows 4-3
            // and row 2 is untouched.
            int consumed = height / 2;
            // point1 starts just past the last upper row and steps backwards, while point2 starts
            // at the first lower row and steps forwards, so each pair mirrors around the centre.
            int point1 = consumed * width * 4;
            int point2 = (height - consumed) * width * 4;
            for (int h = 0; h < consumed; h++) {
                point1 -= width * 4;
                buf.position(point1);
                buf.get(upside);
                buf1.position(point2);
                buf1.get(downside);
                buf.position(point1);
                buf.put(downside);
                buf1.position(point2);
                buf1.put(upside);
                point2 += width * 4;
            }
            // copyPixelsFromBuffer reads from the current position, so it must be rewound first.
            buf.position(0);
            recentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            recentBitmap.copyPixelsFromBuffer(buf);
        }
        return recentBitmap;
    }

    public void handleMuxerPause() {
        renderer.setFrameCallback(new FrameEditHandler(this));
    }

    public void resumeMuxer() {
        MilaLia.clearCache();
    }

    public void handleMuxerResume() {
        MilaLiaContext.enableDebug();
    }

    public long[] handleMuxerStop() {
        return MilaLia.getVideoIds();
    }

    /**
     * Once renderer is set, later listener changes are dropped, keeping RecordStateListener3 in
     * place.
     */
    @Override
    public final void setStateListener(StateListener li) {
        if (renderer == null) {
            super.setStateListener(li);
        }
    }

    public String getEntryName(long id) {
        return MilaLia.getVideoPath(id);
    }

    public void removeEntry(long id) {
        MilaLia.deleteVideo(id);
    }

    @Override
    public boolean isAvailable() {
        return GlCapabilities.detect(new UnsupportedReasonLogger(this));
    }

    @Override
    public void start() {
        // Only starts from state 0; any other state makes the call a no-op.
        if (getState() != STATE_IDLE) {
            return;
        }
        enableMirror();
        String cachePath = ResHelper.getCachePath(getContext(), "videoes");
        File file = new File(cachePath, "." + "mp4");
        super.setMimeType(file.getAbsolutePath());
        startAsync();
        super.start();

        MilaLiaContext.setHandlerCallback((Handler.Callback) null);
    }

    @Override
    public void stop() {
        // Time still needed to reach the minimum duration, measured from startTime; for example, a
        // 5000 ms minimum stopped 3200 ms in leaves 1800 ms.
        long durationLeft = getDuration() - (System.currentTimeMillis() - startTime);
        // A stop that comes too early is deferred through a toast callback that schedules the real
        // stop, instead of stopping now.
        if (durationLeft > 0) {
            UIHandler.sendEmptyMessage(1, new DurationToastCallback2(this, durationLeft));
            return;
        }

        super.stop();
    }

    public void computeBitrate() {
        renderer.setFrameCallback(new LocalVideoExportHandler(this));
    }

    public void pauseEncoder() {
        renderer.setFrameCallback(new FrameShareHandler(this));
    }

}
