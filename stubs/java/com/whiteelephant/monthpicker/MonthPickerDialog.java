// Stand-in for com.whiteelephant.monthpicker.MonthPickerDialog (MonthAndYearPicker library): a month-and-year picker dialog, two NumberPickers in an AlertDialog.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/**
 * The library shows a grid of months. This stub uses two NumberPickers instead and has no
 * month-only or year-only mode and no change listeners.
 */
public class MonthPickerDialog {

    /** Months are 0-based (Calendar.JANUARY = 0). */
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private final AlertDialog mDialog;

    private MonthPickerDialog(Builder builder) {
        Context context = builder.mContext;
        final int minMonth = Math.max(0, Math.min(builder.mMinMonth, 11));
        final int maxMonth = Math.max(minMonth, Math.min(builder.mMaxMonth, 11));

        final NumberPicker monthPicker = new NumberPicker(context);
        String[] names = new DateFormatSymbols().getShortMonths();
        String[] shown = new String[maxMonth - minMonth + 1];
        for (int m = minMonth; m <= maxMonth; m++) shown[m - minMonth] = names[m];
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);
        monthPicker.setDisplayedValues(shown);
        monthPicker.setValue(Math.max(minMonth, Math.min(builder.mActivatedMonth, maxMonth)));
        monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker yearPicker = new NumberPicker(context);
        // The library's builder lets the caller set the minimum and maximum year. Here the range
        // is always 1900 to 2100, widened only to take in the activated year.
        yearPicker.setMinValue(Math.min(1900, builder.mActivatedYear));
        yearPicker.setMaxValue(Math.max(2100, builder.mActivatedYear));
        yearPicker.setValue(builder.mActivatedYear);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        layout.addView(monthPicker, params);
        layout.addView(yearPicker, params);

        final OnDateSetListener listener = builder.mListener;
        mDialog = new AlertDialog.Builder(context)
                .setTitle(builder.mTitle)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    monthPicker.clearFocus();
                    yearPicker.clearFocus();
                    if (listener != null) listener.onDateSet(monthPicker.getValue(), yearPicker.getValue());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder {

        private final Context mContext;
        private final OnDateSetListener mListener;
        private int mActivatedMonth;
        private int mActivatedYear;
        private int mMinMonth = 0;
        private int mMaxMonth = 11;
        private String mTitle;

        /** year and month (0-based) are the ones shown first. */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            mContext = context;
            mListener = listener;
            mActivatedYear = year;
            mActivatedMonth = month;
        }

        public Builder setActivatedMonth(int month) {
            mActivatedMonth = month;
            return this;
        }

        public Builder setActivatedYear(int year) {
            mActivatedYear = year;
            return this;
        }

        /** The first month that can be picked. */
        public Builder setMinMonth(int month) {
            mMinMonth = month;
            return this;
        }

        /** The first and last month that can be picked. */
        public Builder setMonthRange(int minMonth, int maxMonth) {
            mMinMonth = minMonth;
            mMaxMonth = maxMonth;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
