package com.gartafen.quan;

import android.view.View;
import android.widget.AdapterView;

/** A user's tap: xUtils drops a click or an item click that comes within 300 ms of the one before. */
public final class Tap {

    public static void on(View view) {
        pause();
        view.performClick();
    }

    public static void onItem(AdapterView<?> list, int position) {
        pause();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void pause() {
        try {
            // 310 ms clears the 300 ms window with 10 ms to spare.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
