package com.zenbeno.core.view.wheelview_timer;

import android.content.Context;
import android.view.View;

import com.zenbeno.core.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the year, month, day, hour and minute wheels of the show_remind_timer layout. The day
 * wheel follows the days of the picked month and year.
 */
public class WheelMain {

    private static final int START_YEAR = 1900;
    private static final int FUTURE_YEARS = 10;

    // Screen height in pixels; when set, it scales the wheel text.
    public int screenheight;

    private final View view;
    // A birthday lies between START_YEAR and this year; any other date runs from this year on.
    private final boolean isBirthday;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMins;
    private int startYear;

    private final OnWheelChangedListener dateChangedListener = (wheel, oldValue, newValue) -> updateDays();

    public WheelMain(View view, boolean isBirthday) {
        this.view = view;
        this.isBirthday = isBirthday;
    }

    /**
     * month is zero-based, as in Calendar.MONTH.
     */
    public void initDateTimePicker(Context context, int year, int month, int day, int hour, int minute) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        startYear = isBirthday ? Math.min(START_YEAR, year) : Math.min(thisYear, year);
        int endYear = isBirthday ? Math.max(thisYear, year) : Math.max(thisYear, year) + FUTURE_YEARS;

        wvYear = view.findViewById(R.id.year);
        wvMonth = view.findViewById(R.id.month);
        wvDay = view.findViewById(R.id.day);
        wvHour = view.findViewById(R.id.hour);
        wvMins = view.findViewById(R.id.mins);
        removeListener();

        wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wvYear.setCurrentItem(year - startYear);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setCurrentItem(month);
        wvDay.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth()));
        wvDay.setCyclic(true);
        wvDay.setCurrentItem(day - 1);
        wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        wvHour.setCyclic(true);
        wvHour.setCurrentItem(hour);
        wvMins.setAdapter(new NumericWheelAdapter(0, 59));
        wvMins.setCyclic(true);
        wvMins.setCurrentItem(minute);

        if (screenheight > 0) {
            float textSize = screenheight / 100f * 3;
            for (WheelView wheel : new WheelView[]{wvYear, wvMonth, wvDay, wvHour, wvMins}) {
                wheel.setTextSize(textSize);
            }
        }
        wvYear.addChangingListener(dateChangedListener);
        wvMonth.addChangingListener(dateChangedListener);
    }

    private int getDaysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void updateDays() {
        int days = getDaysOfMonth();
        if (wvDay.getAdapter().getItemsCount() != days) {
            wvDay.setAdapter(new NumericWheelAdapter(1, days));
        }
    }

    /**
     * The picked date and time as "yyyy-MM-dd HH:mm:ss"; seconds are always 00.
     */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
                startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
                wvDay.getCurrentItem() + 1, wvHour.getCurrentItem(), wvMins.getCurrentItem());
    }

    public void removeListener() {
        if (wvYear != null) {
            wvYear.removeChangingListener(dateChangedListener);
            wvMonth.removeChangingListener(dateChangedListener);
        }
    }
}
