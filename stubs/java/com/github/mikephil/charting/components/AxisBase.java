// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase: range, label and grid settings of an axis; the chart fills mAxisMinimum/mAxisMaximum and the label values mEntries.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    /** The axis range in use: set by setAxisMinimum/Maximum, otherwise computed from the data. */
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    /** Values at which labels are drawn, computed by the chart for the shown range. */
    public float[] mEntries = new float[0];

    /** Distance from a label value to where its label is drawn (half a step when labels are centred). */
    public float mCenterOffset = 0f;

    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private boolean mDrawGridLines = true;
    private boolean mCenterAxisLabels = false;
    private int mLabelCount = 6;
    private ValueFormatter mAxisValueFormatter;

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinValue() {
        return getAxisMinimum();
    }

    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public float getAxisMaxValue() {
        return getAxisMaximum();
    }

    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    public boolean getCenterAxisLabels() {
        return mCenterAxisLabels;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            mAxisValueFormatter = new ValueFormatter() {
                private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.##");

                @Override
                public String getFormattedValue(float value) {
                    return mFormat.format(value);
                }
            };
        }
        return mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    /** Sets the range from the data's extent, keeping any minimum or maximum set by the app. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) mAxisMinimum = dataMin;
        if (!mCustomAxisMax) mAxisMaximum = dataMax;
        if (!(mAxisMaximum > mAxisMinimum)) mAxisMaximum = mAxisMinimum + 1f;
    }

    /**
     * Computes the label values for the shown range [min, max]: about getLabelCount() steps
     * rounded to 1, 2 or 5 times a power of ten, never finer than the granularity when that is
     * enabled. With centred labels a value v is drawn at v + step / 2.
     */
    public void computeEntries(float min, float max) {
        float range = max - min;
        if (!(range > 0f) || mLabelCount <= 0) {
            mEntries = new float[0];
            return;
        }
        double step = range / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double normalized = step / magnitude;
        if (normalized > 5) step = 10 * magnitude;
        else if (normalized > 2) step = 5 * magnitude;
        else if (normalized > 1) step = 2 * magnitude;
        else step = magnitude;
        if (mGranularityEnabled && step < mGranularity) step = mGranularity;
        if (!(step > 0) || range / step > 1000) {
            mEntries = new float[0];
            return;
        }
        mCenterOffset = mCenterAxisLabels ? (float) (step / 2) : 0f;
        double first = mCenterAxisLabels ? Math.floor(min / step) * step : Math.ceil(min / step) * step;
        float[] values = new float[(int) (range / step) + 3];
        int n = 0;
        for (int k = 0; n < values.length; k++) {
            double v = first + k * step;
            double at = v + mCenterOffset;
            if (at > max + step * 1e-4) break;
            if (at < min - step * 1e-4) continue;
            values[n++] = Math.abs(v) < step * 1e-6 ? 0f : (float) v;
        }
        float[] entries = new float[n];
        System.arraycopy(values, 0, entries, 0, n);
        mEntries = entries;
    }
}
