// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer: maps chart values (x, y) to pixels in the content rectangle.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private float mXMin = 0f;
    private float mXRange = 1f;
    private float mYMin = 0f;
    private float mYRange = 1f;
    private boolean mHorizontal;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets the shown value ranges. A vertical chart puts x left to right and y bottom to top; a
     * horizontal one puts x top to bottom and y left to right.
     */
    public void prepare(float xMin, float xMax, float yMin, float yMax, boolean horizontal) {
        mXMin = xMin;
        mXRange = xMax > xMin ? xMax - xMin : 1f;
        mYMin = yMin;
        mYRange = yMax > yMin ? yMax - yMin : 1f;
        mHorizontal = horizontal;
    }

    public boolean isHorizontal() {
        return mHorizontal;
    }

    /** Converts (x, y) value pairs in place into pixel pairs. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float fx = (pts[i] - mXMin) / mXRange;
            float fy = (pts[i + 1] - mYMin) / mYRange;
            if (mHorizontal) {
                pts[i] = mViewPortHandler.contentLeft()
                        + fy * (mViewPortHandler.contentRight() - mViewPortHandler.contentLeft());
                pts[i + 1] = mViewPortHandler.contentTop()
                        + fx * (mViewPortHandler.contentBottom() - mViewPortHandler.contentTop());
            } else {
                pts[i] = mViewPortHandler.contentLeft()
                        + fx * (mViewPortHandler.contentRight() - mViewPortHandler.contentLeft());
                pts[i + 1] = mViewPortHandler.contentBottom()
                        - fy * (mViewPortHandler.contentBottom() - mViewPortHandler.contentTop());
            }
        }
    }
}
