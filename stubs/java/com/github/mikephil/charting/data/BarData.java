// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData: the data sets a bar chart shows, with bar width (in x units) and value-text settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private boolean mHighlightEnabled = true;
    private ValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;

    public BarData(IBarDataSet... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<IBarDataSet>() : dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** Number of bars over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (IBarDataSet set : mDataSets) count += set.getEntryCount();
        return count;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** Width in x units of one group holding one bar of each data set. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
    }

    /**
     * Moves the i-th bar of every data set into group i: groups of getGroupWidth() start at
     * fromX, half the group space on each side and half the bar space around each bar.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int maxCount = 0;
        for (IBarDataSet set : mDataSets) maxCount = Math.max(maxCount, set.getEntryCount());
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < maxCount; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : mDataSets) {
                x += barSpace / 2f;
                if (i < set.getEntryCount()) set.getEntryForIndex(i).setX(x + mBarWidth / 2f);
                x += mBarWidth + barSpace / 2f;
            }
        }
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    /** The chart measures the data on every draw, so there is nothing cached to refresh here. */
    public void notifyDataChanged() {
    }
}
