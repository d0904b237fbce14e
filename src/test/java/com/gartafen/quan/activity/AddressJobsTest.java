/*
 * Checks the city picker, AddressActivity, opened with a fixed location set first: its list of two
 * top rows followed by lettered cities, the letter bar that scrolls to a letter, the search box
 * that filters the list and restores it on cancel, and the located-city row that returns its city.
 * Each test starts a fresh picker through ScreenTest.start and reads rows from the RecyclerView's
 * adapter and laid-out view holders.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.utils.SPUtil;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Before;
import org.junit.Test;

public class AddressJobsTest extends ScreenTest {
    private AddressActivity picker;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        // Set before the picker starts, so the located-city row and the stored city code (310100)
        // come from this location.
        TencentLocationManager.setLocation(31.23, 121.47, "上海市", "310100");
        picker = start(AddressActivity.class);
        list = picker.findViewById(R.id.recyclerCity);
    }

    /**
     * Counts the adapter rows of one view type; for example, the full list gives 17 rows of type
     * 2.
     */
    private int count(int type) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            n += list.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return n;
    }

    private TextView text(int position, int id) {
        // Only rows that are laid out have a holder; for an off-screen position this throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void citiesAreListedByLetterAndTheLetterBarGoesToOne() {
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        // The two top rows plus 43 more; 17 of those 43 are rows of view type 2.
        assertEquals(2 + 43, list.getAdapter().getItemCount());
        assertEquals(17, count(2));
        assertEquals("B", text(2, R.id.textLetter).getText().toString());

        // The "S" row starts below the visible part of the list, so the scroll checked at the end
        // is really caused by the touch.
        assertEquals(-1, shownHead("S"));
        View bar = picker.findViewById(R.id.letterView);
        // The bar is split into 28 equal slots and the touch lands in the middle of slot 20 (2 +
        // 18); with a 560 px bar, y = 560 × 20.5 / 28 = 410.
        float s = bar.getHeight() * (2 + 18 + 0.5f) / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s, 0));
        TextView bubble = picker.findViewById(R.id.textDialog);
        assertEquals("S", bubble.getText().toString());
        assertTrue(bubble.isShown());
        // Gives the list time to scroll to the chosen letter before the visible rows are read.
        idle(100);
        // The "S" head row sits at adapter position 27, and after the touch it is on screen.
        assertEquals(2 + 25, shownHead("S"));
    }

    /** The position of the letter's head row if it is on screen, else -1. */
    private int shownHead(String letter) {
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Only visible positions are checked, because text() needs a laid-out holder.
        for (int i = rows.findFirstVisibleItemPosition(); i <= rows.findLastVisibleItemPosition(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2 && letter.equals(text(i, R.id.textLetter).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchFindsCitiesAndCancelBringsTheWholeListBack() {
        Tap.on(picker.findViewById(R.id.textSearchTip));
        EditText input = picker.findViewById(R.id.editCity);
        assertTrue(input.isShown());
        // Every one of the 7 matches is a row of view type 2; the two top rows are not part of the
        // filtered list.
        input.setText("州");
        idle(0);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(7, count(2));
        Tap.on(picker.findViewById(R.id.btnCancel));
        // Gives the cancel time to hide the box and rebuild the full list.
        idle(200);
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(2 + 43, list.getAdapter().getItemCount());
        assertEquals(17, count(2));
    }

    @Test
    public void typingKeepsTheSearchBoxUntilEnter() {
        Tap.on(picker.findViewById(R.id.textSearchTip));
        EditText input = picker.findViewById(R.id.editCity);
        input.append("杭");
        idle(0);
        // The box keeps focus between keystrokes; the second character narrows the list to a
        // single row.
        assertTrue(input.hasFocus());
        input.append("州");
        idle(0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Enter releases focus but leaves the filter in place, so the single row stays.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(100);
        assertFalse(input.hasFocus());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theLocatedCityRowReturnsThatCity() throws Exception {
        // The located city fills in asynchronously, so the test waits for it before tapping.
        await(() -> "上海".equals(text(0, R.id.textCityLoc).getText().toString()), "located city");
        Tap.on(text(0, R.id.textCityLoc));
        assertTrue(picker.isFinishing());
        assertEquals("上海", shadowOf(picker).getResultIntent().getStringExtra("city"));
        // The tap stores the city code from the location set in open().
        assertEquals(310100, SPUtil.getInt("key_city_code", 0));
    }
}
