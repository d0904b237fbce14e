package app.recorder2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.ResHelper;

import java.nio.ByteBuffer;

import milalia.internal.MilaLiaLog;

/**
 * Asks the user for screen capture and, once the recorder runs, records the screen: the system
 * draws it into a virtual display of the output size, whose pictures go to the recorder as RGBA.
 */
public class FrameRecorderActivity extends FakeActivity implements HandlerCallbackSink, ImageReader.OnImageAvailableListener {

    private static final int REQUEST_CAPTURE = 1;

    final VideoRecorder recorder;
    Handler.Callback callback;
    MediaProjection projection;
    VirtualDisplay display;
    ImageReader reader;
    private HandlerThread thread;

    public FrameRecorderActivity(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate() {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    /**
     * The user's answer goes to the callback: what the result code (-1 granted), arg1 and arg2 the
     * screen size, obj the answer's data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen size is read while the activity is still open, before finish().
        int[] size = ResHelper.getScreenSize(activity);
        finish();
        Message msg = new Message();
        msg.what = resultCode;
        msg.arg1 = size[0];
        msg.arg2 = size[1];
        msg.obj = data;
        // setCallback must have been called before the user answers.
        callback.handleMessage(msg);
    }

    /**
     * Starts capturing the screen (videoSize) into pictures of outputSize.
     */
    public void handleResult(int[] videoSize, int[] outputSize, Intent resultData) {
        capture(recorder.getContext(), resultData, outputSize[0], outputSize[1]);
    }

    void capture(Context context, Intent resultData, int width, int height) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(Activity.RESULT_OK, resultData);
        if (projection == null) {
            MilaLiaLog.getLogger().i("screen capture was not granted");
            return;
        }
        // Projection stop, new images and display events are all handled on this one thread.
        thread = new HandlerThread("ScreenCapture");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // The user or the system may end the projection; the capture then ends too.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                release();
            }
        }, handler);
        // RGBA_8888 takes 4 bytes a pixel. Two images let acquireLatestImage skip an older picture
        // while a newer one waits.
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(this, handler);
        display = projection.createVirtualDisplay("ScreenCapture", width, height,
                context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, handler);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Older pending pictures are dropped. With none ready the result is null.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            recorder.writeVideoFrame(pixels(image), 0);
            // Closing hands the image back; without it, the reader stops after two images.
            image.close();
        }
    }

    /**
     * The picture's RGBA pixels, rows packed without the padding of the row stride.
     */
    static ByteBuffer pixels(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer src = plane.getBuffer();
        int row = image.getWidth() * 4;
        ByteBuffer dst = ByteBuffer.allocateDirect(row * image.getHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            // Rows can be padded past width*4. At 720 pixels wide with a 2944-byte stride, 2880
            // bytes are copied and 64 skipped per row.
            src.limit(y * plane.getRowStride() + row).position(y * plane.getRowStride());
            dst.put(src);
        }
        // clear() rewinds the buffer so the recorder reads the whole frame.
        dst.clear();
        return dst;
    }

    /**
     * Ends the capture, then tells callback.
     */
    public void stopRecording(Handler.Callback callback) {
        release();
        callback.handleMessage(new Message());
    }

    void release() {
        if (display != null) {
            // display is cleared first because projection.stop() fires onStop, which calls release
            // again; that call then does nothing.
            VirtualDisplay released = display;
            display = null;
            released.release();
            projection.stop();
            reader.close();
            // quitSafely lets messages that are already due run before the thread ends.
            thread.quitSafely();
        }
    }

}
