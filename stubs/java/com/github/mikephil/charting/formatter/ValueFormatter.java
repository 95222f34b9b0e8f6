// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter: turns bar values and axis label values into text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /** Text for a bar value (and, unless getAxisLabel is overridden, for an axis label). */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** Text for the label at value on the given axis. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
