// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.StackedValueFormatter: a value with the given number of decimals and a suffix.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class StackedValueFormatter extends ValueFormatter {

    private final String mSuffix;
    private final DecimalFormat mFormat;

    /**
     * The chart stand-in draws one value per bar (the stack's total), so drawWholeStack changes
     * nothing here.
     */
    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals) {
        mSuffix = suffix == null ? "" : suffix;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < decimals; i++) {
            if (i == 0) pattern.append('.');
            pattern.append('0');
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + mSuffix;
    }
}
