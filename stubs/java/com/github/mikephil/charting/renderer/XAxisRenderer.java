// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.XAxisRenderer: draws the x-axis labels, each through drawLabel (which subclasses override).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Draws one label per value in the axis' mEntries that falls in the content area, with the
     * text of the axis' value formatter. A vertical chart puts them under the content (BOTTOM)
     * or just inside its bottom edge (BOTTOM_INSIDE); a horizontal chart puts them left of the
     * content, right-aligned (BOTTOM), or inside its left edge, left-aligned (BOTTOM_INSIDE).
     */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        boolean inside = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        float xOffset = Utils.convertDpToPixel(mXAxis.getXOffset());
        float yOffset = Utils.convertDpToPixel(mXAxis.getYOffset());
        ValueFormatter formatter = mXAxis.getValueFormatter();
        float[] pt = new float[2];
        for (float value : mXAxis.mEntries) {
            pt[0] = value + mXAxis.mCenterOffset;
            pt[1] = 0f;
            mTrans.pointValuesToPixel(pt);
            float x;
            float y;
            MPPointF anchor;
            if (mTrans.isHorizontal()) {
                if (!mViewPortHandler.isInBoundsY(pt[1])) continue;
                x = inside ? mViewPortHandler.contentLeft() + xOffset : mViewPortHandler.contentLeft() - xOffset;
                y = pt[1];
                anchor = new MPPointF(inside ? 0f : 1f, 0.5f);
            } else {
                if (!mViewPortHandler.isInBoundsX(pt[0])) continue;
                x = pt[0];
                y = inside ? mViewPortHandler.contentBottom() - yOffset : mViewPortHandler.contentBottom() + yOffset;
                anchor = new MPPointF(0.5f, inside ? 1f : 0f);
            }
            String label = formatter.getAxisLabel(value, mXAxis);
            drawLabel(c, label == null ? "" : label, x, y, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
