/*
 * A bottom dialog with five number wheels for year, month, day, hour and minute. The current
 * choice lives in values. After any wheel changes, all wheels are read back and setRanges
 * recomputes each wheel's bounds from left to right, clamping values so the choice stays between
 * start and end. Confirm formats values and passes the text to the handler.
 */
package com.gartafen.quan.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseDialog;

import java.util.Calendar;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 日期时间选择：年、月、日、时、分，只能选 startDate 与 endDate ("yyyy-MM-dd HH:mm") 之间的时间，
 * 确定后以 "yyyy-MM-dd HH:mm" 交给 ResultHandler
 */
@ContentView(R.layout.layout_date_picker)
public class CustomDatePicker extends BaseDialog implements NumberPicker.OnValueChangeListener {

    private final ResultHandler handler;
    private final int[] start;
    private final int[] end;
    /**
     * Holds year, month, day, hour and minute in picker order, and is replaced on each show.
     */
    private int[] values;
    private boolean showTime = true;
    private boolean isLoop = true;
    private NumberPicker[] pickers;

    @ViewInject(R.id.pickerYear)
    private NumberPicker pickerYear;
    @ViewInject(R.id.pickerMonth)
    private NumberPicker pickerMonth;
    @ViewInject(R.id.pickerDay)
    private NumberPicker pickerDay;
    @ViewInject(R.id.pickerHour)
    private NumberPicker pickerHour;
    @ViewInject(R.id.pickerMinute)
    private NumberPicker pickerMinute;
    @ViewInject(R.id.layoutTime)
    private View layoutTime;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        super(context);
        this.handler = handler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    @Override
    protected int dialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initViewData() {
        pickers = new NumberPicker[]{pickerYear, pickerMonth, pickerDay, pickerHour, pickerMinute};
        for (NumberPicker picker : pickers) {
            picker.setOnValueChangedListener(this);
        }
    }

    /**
     * @param date "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"，超出范围时选中最近的可选时间
     */
    public void show(String date) {
        // A date without a time parses as 00:00, and setRanges then clamps it.
        values = parse(date);
        super.show();
        // The hidden hour and minute wheels still take part, so the result always carries HH:mm.
        layoutTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
        setRanges();
    }

    /**
     * 是否显示时、分
     */
    public void showSpecificTime(boolean show) {
        this.showTime = show;
    }

    /**
     * 滚轮是否循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reading every wheel first lets a changed month recheck the day, so day 31 moved to
        // February 2021 becomes 28.
        readPickers();
        setRanges();
    }

    @Event(R.id.btnConfirm)
    private void onConfirmClick(View view) {
        readPickers();
        // For example, 2024, 3, 5, 9, 7 formats as 2024-03-05 09:07.
        handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                values[0], values[1], values[2], values[3], values[4]));
        cancel();
    }

    @Event(R.id.btnCancel)
    private void onCancelClick(View view) {
        cancel();
    }

    private void readPickers() {
        for (int i = 0; i < pickers.length; i++) {
            values[i] = pickers[i].getValue();
        }
    }

    /**
     * 各项的范围：前面各项都等于起始 (结束) 时间时，从起始时间 (到结束时间) 开始，否则为整月、整天、整小时
     */
    private void setRanges() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < pickers.length; i++) {
            // Once an earlier field leaves its start value, the lower bounds drop to 1 for month
            // and day and to 0 for hour and minute.
            int min = atStart ? start[i] : (i == 1 || i == 2 ? 1 : 0);
            // The day's upper bound uses the year and month already clamped earlier in this pass,
            // so the order of the fields matters.
            int max = atEnd ? end[i] : (i == 1 ? 12 : i == 2 ? daysOfMonth(values[0], values[1]) : i == 3 ? 23 : 59);
            values[i] = Math.max(min, Math.min(max, values[i]));
            pickers[i].setMinValue(min);
            pickers[i].setMaxValue(max);
            pickers[i].setValue(values[i]);
            pickers[i].setWrapSelectorWheel(isLoop);
            // Example: with start 2020-03-15 10:30, end 2020-05-10 18:00 and 2020-03-20 chosen,
            // year is fixed at 2020 and month runs 3 to 5. Day runs 15 to 31 because March is
            // still at the start. Hour runs 0 to 23 because day 20 has left the start.
            atStart = atStart && values[i] == start[i];
            atEnd = atEnd && values[i] == end[i];
        }
    }

    private static int daysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar counts months from 0, so month 2 of 2024 becomes index 1 and yields 29 days.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * "yyyy-MM-dd HH:mm" 拆为年、月、日、时、分，缺少的为 0
     */
    private static int[] parse(String date) {
        int[] ret = new int[5];
        // Splits on a dash, space or colon, so "2020-03-15" gives 2020, 3, 15, 0, 0.
        String[] parts = date.trim().split("[- :]");
        for (int i = 0; i < parts.length && i < ret.length; i++) {
            ret[i] = Integer.parseInt(parts[i]);
        }
        return ret;
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
