// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.LargeValueFormatter: shortens large numbers with k/m/b/t (e.g. 12500 -> "12.5k").
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Unlike the library class, this stub takes no appendix text and no custom suffix list.
 */
public class LargeValueFormatter extends ValueFormatter {

    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};
    private final DecimalFormat mFormat = new DecimalFormat("###.#");

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIX.length - 1) {
            v /= 1000;
            i++;
        }
        return mFormat.format(v) + SUFFIX[i];
    }
}
