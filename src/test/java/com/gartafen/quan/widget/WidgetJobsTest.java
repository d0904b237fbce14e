package com.gartafen.quan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.Tap;
import com.gartafen.quan.widget.addrpick.LetterView;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private Activity activity;

    @Before
    public void startScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void splashShowsTheSavedImageForItsSecondsAndReportsItsDismissal() throws Exception {
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "png", SplashView.getSplashFile(activity));
        final List<Boolean> dismissed = new ArrayList<>();
        SplashView.showSplashView(activity, 2, R.drawable.img_def0, new SplashView.OnSplashViewActionListener() {
            @Override
            public void onSplashImageClick(SplashView splashView, String actionUrl) {
            }

            @Override
            public void onSplashViewDismiss(SplashView splashView, boolean initiativeDismiss) {
                dismissed.add(initiativeDismiss);
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        SplashView splash = (SplashView) content.getChildAt(content.getChildCount() - 1);
        ImageView image = (ImageView) splash.getChildAt(0);
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dismissed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(false), dismissed);
        assertNull(splash.getParent());
    }

    @Test
    public void datePickerReturnsTheChosenDate() {
        final List<String> chosen = new ArrayList<>();
        CustomDatePicker picker = new CustomDatePicker(activity, chosen::add, "1920-01-01 00:00", "2020-06-15 10:30");
        picker.showSpecificTime(false);
        picker.setIsLoop(true);
        picker.show("1990-05-31");
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker month = dialog.findViewById(R.id.pickerMonth);
        NumberPicker day = dialog.findViewById(R.id.pickerDay);
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutTime).getVisibility());
        day.setValue(20);
        Tap.on(dialog.findViewById(R.id.btnConfirm));

        // February has no 31st; past the end the last day that may be chosen is taken
        picker.show("1990-05-31");
        month.setValue(2);
        picker.onValueChange(month, 5, 2);
        assertEquals(28, day.getMaxValue());
        Tap.on(dialog.findViewById(R.id.btnConfirm));
        picker.show("2030-12-31");
        Tap.on(dialog.findViewById(R.id.btnConfirm));
        assertEquals(List.of("1990-05-20 00:00", "1990-02-28 00:00", "2020-06-15 00:00"), chosen);
    }

    @Test
    public void letterBarReportsTheLetterUnderTheFinger() {
        LetterView letterView = new LetterView(activity, null);
        TextView bubble = new TextView(activity);
        letterView.setTextView(bubble);
        final List<String> letters = new ArrayList<>();
        letterView.setOnSlidingListener(letters::add);
        letterView.layout(0, 0, 20, 280);
        touch(letterView, MotionEvent.ACTION_DOWN, 5);
        touch(letterView, MotionEvent.ACTION_MOVE, 15);
        touch(letterView, MotionEvent.ACTION_MOVE, 275);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        touch(letterView, MotionEvent.ACTION_UP, 275);
        assertEquals(List.of("当前", "热门", "Z"), letters);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
