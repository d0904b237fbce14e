package app.recorder2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.media.Image;
import android.media.ImageReader;
import android.os.Message;

import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

/**
 * Asks the user for screen capture and hands back one picture of the screen: a Bitmap in the
 * callback message's obj, on the UI thread; null when capture is refused.
 */
public class ScreenshotActivity extends FrameRecorderActivity {

    public ScreenshotActivity() {
        super(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int[] size = ResHelper.getScreenSize(activity);
        finish();
        if (resultCode == Activity.RESULT_OK) {
            capture(activity.getApplicationContext(), data, size[0], size[1]);
        }
        // When no display exists at this point, for example because capture was refused, the
        // callback gets null at once.
        if (display == null) {
            deliver(null);
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        // Images that arrive while display is null are dropped. After release, only one bitmap is
        // delivered per capture.
        if (image != null && display != null) {
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels(image));
            // The image is closed before delivery, so the reader's buffer is returned even though
            // the bitmap outlives it.
            image.close();
            release();
            deliver(bitmap);
        }
    }

    private void deliver(Bitmap bitmap) {
        Message msg = new Message();
        msg.obj = bitmap;
        UIHandler.sendMessage(msg, callback);
    }

}
