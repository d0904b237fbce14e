/*
 * Static UI helpers that convert dip to pixels against a cached screen size, build a loading
 * dialog around LoadingLayout and set its message, and make a cropped, blurred, darkened
 * background from a resource or a given bitmap. Scaled conversion reads OrientationActivity's
 * static orientation, so the same dip gives a different size once a page records landscape.
 */
package app.ui;

import milalia.internal.MilaLiaContext;
import milalia.internal.MilaLiaLog;
import app.ui.widget.LoadingLayout;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

public class ViewHelper {

    /**
     * Screen width and height in pixels, swapped so index 0 is the shorter side. It is filled on
     * the first scaled conversion and then reused. It stays null, and is looked up again on each
     * call, while no WindowManager can be had.
     */
    private static int[] cachedScreenSize;

    public static int dipToPx(int dipValue) {
        return dipToPxScaled(dipValue, true);
    }

    public static int dipToPxScaled(int dipValue, boolean scaled) {
        int ret;
        if (scaled) {
            if (cachedScreenSize == null) {
                cachedScreenSize = getScreenSize();
                if (cachedScreenSize != null) {
                    if (cachedScreenSize[0] > cachedScreenSize[1]) {
                        int temp = cachedScreenSize[0];
                        cachedScreenSize[0] = cachedScreenSize[1];
                        cachedScreenSize[1] = temp;
                    }
                }
            }

            // Without a screen size, the scaled path falls back to the library conversion, the
            // same as scaled=false.
            if (cachedScreenSize == null) {
                ret = ResHelper.dipToPx(MilaLiaContext.getContext(), dipValue);
            } else {
                int baseWidth;
                int uiWidth;
                // 2 = landscape
                if (Configuration.ORIENTATION_LANDSCAPE == OrientationActivity.getOrientation()) {
                    baseWidth = 1920;
                    uiWidth = cachedScreenSize[1];
                } else {
                    baseWidth = 1080;
                    uiWidth = cachedScreenSize[0];
                }
                // Scales by the current width against a fixed base width. E.g. dip 10 in portrait
                // on a 720x1280 screen gives 10*2.75*720/1080 = 18.33, which +0.5 and truncation
                // turn into 18.
                float px = dipValue * 2.75f * uiWidth / baseWidth;
                ret = (int) (px + 0.5f);
            }
        } else {
            ret = ResHelper.dipToPx(MilaLiaContext.getContext(), dipValue);
        }
        return ret;
    }

    /**
     * Returns null, with a logged warning, when getting the context or the window service throws.
     */
    private static int[] getScreenSize() {
        WindowManager wm;
        try {
            Context context = MilaLiaContext.getContext();
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
            wm = null;
        }
        if (wm == null) {
            return null;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * Sums the 24-bit RGB value of every fourth pixel as an integer and compares it with
     * countTotal to get a darkness figure. Darkness above 0.5 gives 0, no tint; otherwise the
     * result is black with alpha (0.5 - darkness)*255, e.g. darkness 0.2 gives alpha 76,
     * 0x4C000000.
     */
    private static int computeOverlayColor(Bitmap bm) {
        int[] colors = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(colors, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        long countTotal = 0x3FFFFFL * colors.length;
        long countBlack = 0;
        for (int i = 0, size = colors.length; i < size; i += 4) {
            countBlack += 0xFFFFFF & colors[i];
        }
        float darkness = 1f - countBlack / (float) countTotal;
        if (darkness > 0.5f) {
            return 0;
        } else {
            return ((int) ((0.5f - darkness) * 255)) << 24;
        }
    }

    /**
     * Returns null when the named style resource is not found.
     */
    public static final Dialog createLoadingDialog(Context context) {
        Dialog d = null;
        int style = ResHelper.getStyleRes(context, "srec_common_dialog");
        if (style > 0) {
            d = new Dialog(context, style);
            d.setContentView(new LoadingLayout(context));
        }
        return d;
    }

    public static BitmapDrawable createBlurredBackground(Context context, Bitmap orig) {
    	BitmapDrawable drawable = null;
    	Bitmap bg = null;
    	// The named bitmap resource wins; orig is used when there is none, decoding throws, or the
    	// result is null or recycled.
    	int bgId = ResHelper.getBitmapRes(context, "srec_community_custom_bg");
		if (bgId > 0) {
			try {
				bg = BitmapFactory.decodeResource(context.getResources(), bgId);
			} catch (Throwable t) {
				MilaLiaLog.getLogger().w(t);
			}
			if (bg == null || bg.isRecycled()) {
				bg = orig;
			}
		} else {
			bg = orig;
		}
		
    	if (bg != null && !bg.isRecycled()) {
    		try {
    			int[] size = new int[]{bg.getWidth(), bg.getHeight()};
    			int[] screenSize = new int[]{context.getResources().getDisplayMetrics().widthPixels, 
						context.getResources().getDisplayMetrics().heightPixels};
        		
        		// Crops bg to the screen's aspect ratio around its centre. E.g. a 1000x1000 bg on
        		// a 1080x1920 screen: scaledHeight 1777 exceeds 1000, so scaledWidth =
        		// 1080*1000/1920 = 562, and offsets 0 and 2 get 219 each.
        		int scaledHeight = screenSize[1] * size[0] / screenSize[0];
        		if (scaledHeight != size[1]) {
    				int[] offsets = new int[4];
    				if (scaledHeight < size[1]) {
        				offsets[1] = offsets[3] = (size[1] - scaledHeight) / 2;
        			} else {
        				int scaledWidth = screenSize[0] * size[1] / screenSize[1];
        				offsets[0] = offsets[2] = (size[0] - scaledWidth) / 2;
        			}
    				bg = BitmapHelper.cropBitmap(bg, offsets[0], offsets[1], offsets[2], offsets[3]);
    			}
    			
    			// A bitmap that BitmapHelper judges black yields null, as does any exception,
    			// which is logged. The overlay is drawn onto the blurred bitmap itself.
    			if (!BitmapHelper.isBlackBitmap(bg)) {
    				bg = BitmapHelper.blur(bg, 10, 4);
    				Canvas c = new Canvas(bg);
					c.drawColor(computeOverlayColor(bg));
					drawable = new BitmapDrawable(context.getResources(), bg);
				}
    		} catch (Throwable t) {
    			MilaLiaLog.getLogger().w(t);
    		}
    	}
    	return drawable;
    }
    
    public static final void setDialogMessage(Dialog dialog, String message) {
        // Id 2 is the id LoadingLayout gives its text view, so this works on dialogs from
        // createLoadingDialog; without such a view it does nothing.
        TextView tvMessage = (TextView) dialog.findViewById(2);
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

}
