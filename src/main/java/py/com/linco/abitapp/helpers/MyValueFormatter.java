/*
 * Formats chart numbers: data values with grouping separators and no decimals, and axis labels as
 * short counts through HelperJava.format.
 */
package py.com.linco.abitapp.helpers;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;

    public MyValueFormatter(String pattern) {
        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }

    /** this is only needed if axis labels represent numbers */
    @Override
    public String getAxisLabel(float value, AxisBase axis) {

        // The cast to long drops any fraction, so 1999.9 becomes 1999 and prints as 1.9k.
        return axis instanceof XAxis ? HelperJava.format((long) value) :  (value > 0 ? HelperJava.format((long) value) :  HelperJava.format((long) value));
    }

}
