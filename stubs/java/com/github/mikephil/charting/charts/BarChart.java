// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart: a plain View that keeps its data and settings and draws one rect per bar (stacked values on top of each other), y-axis labels, values and, through the installed XAxisRenderer, the x-axis labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Not drawn by this stand-in: legend, description, highlights. Zoom is not supported; when
 * setVisibleXRangeMaximum limits the shown part of the x axis, a drag scrolls along it.
 */
public class BarChart extends View {

    /**
     * Values are always written with at most one decimal here, whereas MPAndroidChart's default
     * value formatter picks its number of decimals from the range of the data.
     */
    private static final ValueFormatter DEFAULT_VALUE_FORMATTER = new ValueFormatter() {
        private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.#");

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    };

    private BarData mData;
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer;

    private String mNoDataText = "No chart data available.";
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = false;
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mHighlightFullBarEnabled = false;
    private float mExtraLeftOffset = 0f;
    private float mExtraTopOffset = 0f;
    private float mExtraRightOffset = 0f;
    private float mExtraBottomOffset = 0f;

    /** Longest part of the x axis shown at once, and the start of the shown part (NaN: axis start). */
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewXStart = Float.NaN;
    /** The part of the x axis shown by the last draw. */
    private float mShownXMin = 0f;
    private float mShownXMax = 1f;
    private float mLastTouch;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mXAxisRenderer = isHorizontal()
                ? new XAxisRendererHorizontalBarChart(mViewPortHandler, mXAxis, mLeftAxisTransformer, this)
                : new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    }

    /** A horizontal chart lays the x axis out top to bottom and the values left to right. */
    protected boolean isHorizontal() {
        return false;
    }

    // ---- data ----

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        if (data != null) calcMinMax();
        invalidate();
    }

    public BarData getBarData() {
        return mData;
    }

    /** Removes the data; the no-data text shows until new data is set. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Recomputes the axis ranges from the current data. */
    public void notifyDataSetChanged() {
        if (mData != null) calcMinMax();
    }

    /** See BarData.groupBars. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Without data this stub returns silently, unlike MPAndroidChart, which throws a
        // RuntimeException when groupBars is called before data is set.
        if (mData == null) return;
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    /** Bars are drawn at full height at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    // ---- components ----

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
        invalidate();
    }

    // ---- settings ----

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return mHighlightFullBarEnabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    /** Extra space (dp) around the content, on top of the room taken by axis labels. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = left;
        mExtraTopOffset = top;
        mExtraRightOffset = right;
        mExtraBottomOffset = bottom;
        invalidate();
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
        invalidate();
    }

    // ---- shown part of the x axis ----

    /** Shows everything from the start of the x axis. */
    public void fitScreen() {
        mViewXStart = Float.NaN;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        // The limit is stored and applied again on every draw, so it holds whether it is set
        // before or after setData, unlike MPAndroidChart, which turns it into a zoom based on the
        // data present at the time of the call.
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Scrolls so that the shown part starts at xValue (as far as the axis allows). */
    public void moveViewToX(float xValue) {
        mViewXStart = xValue;
        invalidate();
    }

    /** As moveViewToX; the whole y range is always shown, so yValue needs no scrolling. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        moveViewToX(xValue);
    }

    // ---- measuring ----

    private void calcMinMax() {
        float half = mData.getBarWidth() / 2f;
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                xMin = Math.min(xMin, x - half);
                xMax = Math.max(xMax, x + half);
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
        }
        mXAxis.calculate(xMin, xMax);
        calcYRange(mAxisLeft);
        calcYRange(mAxisRight);
    }

    /**
     * The range of the data sets measured on this axis (all sets if none is), always including 0
     * where bars start, plus getSpaceTop() percent of it above (and below when negative).
     */
    private void calcYRange(YAxis axis) {
        boolean anyOnAxis = false;
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getAxisDependency() == axis.getAxisDependency()) anyOnAxis = true;
        }
        float min = 0f;
        float max = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            if (anyOnAxis && set.getAxisDependency() != axis.getAxisDependency()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] vals = e.getYVals();
                if (vals == null) {
                    min = Math.min(min, e.getY());
                    max = Math.max(max, e.getY());
                } else {
                    float pos = 0f;
                    float neg = 0f;
                    for (float v : vals) {
                        if (v >= 0f) pos += v;
                        else neg += v;
                    }
                    min = Math.min(min, neg);
                    max = Math.max(max, pos);
                }
            }
        }
        float range = max - min > 0f ? max - min : 1f;
        float space = range * axis.getSpaceTop() / 100f;
        axis.calculate(min < 0f ? min - space : min, max + space);
    }

    private static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }

    private void setTextStyle(Paint paint, ComponentBase component) {
        paint.setTypeface(component.getTypeface());
        paint.setTextSize(dp(component.getTextSize()));
        paint.setColor(component.getTextColor());
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private static String label(ValueFormatter formatter, float value, YAxis axis) {
        String text = formatter.getAxisLabel(value, axis);
        return text == null ? "" : text;
    }

    /** Room a y axis' labels take beside (vertical chart) or above/below (horizontal) the content. */
    private float yLabelRoom(YAxis axis, boolean horizontal) {
        setTextStyle(mTextPaint, axis);
        if (horizontal) return lineHeight(mTextPaint) + dp(axis.getYOffset());
        float width = 0f;
        for (float v : axis.mEntries) {
            width = Math.max(width, mTextPaint.measureText(label(axis.getValueFormatter(), v, axis)));
        }
        return width + dp(axis.getXOffset());
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mTextPaint.setTypeface(null);
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setColor(Color.GRAY);
                Utils.drawXAxisValue(canvas, mNoDataText, getWidth() / 2f, getHeight() / 2f,
                        mTextPaint, new MPPointF(0.5f, 0.5f), 0f);
            }
            return;
        }
        boolean horizontal = isHorizontal();
        // Ranges are recomputed on every draw, so edits to the data sets show without
        // notifyDataSetChanged, which MPAndroidChart needs before such edits are reflected.
        calcMinMax();

        float axisMin = mXAxis.mAxisMinimum;
        float axisMax = mXAxis.mAxisMaximum;
        float shown = Math.min(axisMax - axisMin, mVisibleXRangeMaximum);
        float start = Float.isNaN(mViewXStart) ? axisMin : Math.max(axisMin, Math.min(mViewXStart, axisMax - shown));
        mShownXMin = start;
        mShownXMax = start + shown;
        mXAxis.computeEntries(mShownXMin, mShownXMax);
        mAxisLeft.computeEntries(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeEntries(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);

        // The content is the view minus padding, extra offsets and the room for outside labels.
        float left = getPaddingLeft() + dp(mExtraLeftOffset);
        float top = getPaddingTop() + dp(mExtraTopOffset);
        float right = getWidth() - getPaddingRight() - dp(mExtraRightOffset);
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraBottomOffset);
        if (mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            setTextStyle(mTextPaint, mXAxis);
            float maxWidth = 0f;
            int maxLines = 1;
            for (float v : mXAxis.mEntries) {
                String text = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
                String[] lines = (text == null ? "" : text).split("\n");
                maxLines = Math.max(maxLines, lines.length);
                for (String line : lines) maxWidth = Math.max(maxWidth, mTextPaint.measureText(line + " "));
            }
            if (horizontal) left += maxWidth + dp(mXAxis.getXOffset());
            else bottom -= maxLines * lineHeight(mTextPaint) + dp(mXAxis.getYOffset());
        }
        if (mAxisLeft.isEnabled()) {
            if (horizontal) top += yLabelRoom(mAxisLeft, true);
            else left += yLabelRoom(mAxisLeft, false);
        }
        if (mAxisRight.isEnabled()) {
            if (horizontal) bottom -= yLabelRoom(mAxisRight, true);
            else right -= yLabelRoom(mAxisRight, false);
        }
        mViewPortHandler.setContentRect(left, top, right, bottom);
        mLeftAxisTransformer.prepare(mShownXMin, mShownXMax, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, horizontal);
        mRightAxisTransformer.prepare(mShownXMin, mShownXMax, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, horizontal);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true, horizontal);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false, horizontal);
        // No axis lines are drawn for any axis here, whereas MPAndroidChart draws each enabled
        // axis' line by default.
        drawXGridLines(canvas, horizontal);

        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawBars(canvas);
        drawValues(canvas, horizontal);
        canvas.restore();

        if (mXAxisRenderer != null) mXAxisRenderer.renderAxisLabels(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Transformer trans, boolean leftSide, boolean horizontal) {
        if (!axis.isEnabled()) return;
        setTextStyle(mTextPaint, axis);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        // Grid lines always use this fixed light colour and a 1px width, ignoring the axis' own
        // grid colour and width, which MPAndroidChart applies.
        mPaint.setColor(Color.rgb(220, 220, 220));
        RectF content = mViewPortHandler.getContentRect();
        float[] pt = new float[2];
        for (float v : axis.mEntries) {
            pt[0] = mShownXMin;
            pt[1] = v;
            trans.pointValuesToPixel(pt);
            String text = label(axis.getValueFormatter(), v, axis);
            if (horizontal) {
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
                float y = leftSide ? content.top - dp(axis.getYOffset()) : content.bottom + dp(axis.getYOffset());
                Utils.drawXAxisValue(canvas, text, pt[0], y, mTextPaint, new MPPointF(0.5f, leftSide ? 1f : 0f), 0f);
            } else {
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(content.left, pt[1], content.right, pt[1], mPaint);
                float x = leftSide ? content.left - dp(axis.getXOffset()) : content.right + dp(axis.getXOffset());
                Utils.drawXAxisValue(canvas, text, x, pt[1], mTextPaint, new MPPointF(leftSide ? 1f : 0f, 0.5f), 0f);
            }
        }
    }

    private void drawXGridLines(Canvas canvas, boolean horizontal) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(Color.rgb(220, 220, 220));
        RectF content = mViewPortHandler.getContentRect();
        float[] pt = new float[2];
        for (float v : mXAxis.mEntries) {
            pt[0] = v + mXAxis.mCenterOffset;
            pt[1] = 0f;
            mLeftAxisTransformer.pointValuesToPixel(pt);
            if (horizontal) canvas.drawLine(content.left, pt[1], content.right, pt[1], mPaint);
            else canvas.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
        }
    }

    /**
     * One rect per bar from 0 to its value. A stacked bar draws its values one after the other
     * (positive ones up from 0, negative ones down), and its segments take the set's colours in
     * order over all segments of the set: the k-th segment drawn gets colour k.
     */
    private void drawBars(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            boolean right = set.getAxisDependency() == YAxis.AxisDependency.RIGHT;
            Transformer trans = right ? mRightAxisTransformer : mLeftAxisTransformer;
            YAxis axis = right ? mAxisRight : mAxisLeft;
            int segment = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = e.getX();
                float[] vals = e.getYVals();
                boolean visible = x + half >= mShownXMin && x - half <= mShownXMax;
                if (visible && mDrawBarShadow) {
                    mPaint.setColor(Color.argb(40, 0, 0, 0));
                    drawValueRect(canvas, trans, x - half, x + half, axis.mAxisMinimum, axis.mAxisMaximum);
                }
                if (vals == null) {
                    if (!visible) continue;
                    mPaint.setColor(set.getColor(i));
                    drawValueRect(canvas, trans, x - half, x + half, 0f, e.getY());
                } else {
                    float pos = 0f;
                    float neg = 0f;
                    for (float v : vals) {
                        float from;
                        float to;
                        if (v >= 0f) {
                            from = pos;
                            pos += v;
                            to = pos;
                        } else {
                            from = neg;
                            neg += v;
                            to = neg;
                        }
                        int color = set.getColor(segment++);
                        if (!visible) continue;
                        mPaint.setColor(color);
                        drawValueRect(canvas, trans, x - half, x + half, from, to);
                    }
                }
            }
        }
    }

    private final float[] mRectPts = new float[4];

    private void drawValueRect(Canvas canvas, Transformer trans, float x0, float x1, float y0, float y1) {
        mRectPts[0] = x0;
        mRectPts[1] = y0;
        mRectPts[2] = x1;
        mRectPts[3] = y1;
        trans.pointValuesToPixel(mRectPts);
        canvas.drawRect(Math.min(mRectPts[0], mRectPts[2]), Math.min(mRectPts[1], mRectPts[3]),
                Math.max(mRectPts[0], mRectPts[2]), Math.max(mRectPts[1], mRectPts[3]), mPaint);
    }

    /** Each bar's value (a stack's total) as text, beyond its end or just inside it. */
    private void drawValues(Canvas canvas, boolean horizontal) {
        if (!mData.isDrawValuesEnabled()) return;
        ValueFormatter formatter = mData.getValueFormatter() != null ? mData.getValueFormatter() : DEFAULT_VALUE_FORMATTER;
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(dp(9f));
        mTextPaint.setColor(mData.getValueTextColor());
        float gap = dp(4f);
        float[] pt = new float[2];
        for (IBarDataSet set : mData.getDataSets()) {
            Transformer trans = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getX() < mShownXMin || e.getX() > mShownXMax) continue;
                pt[0] = e.getX();
                pt[1] = e.getY();
                trans.pointValuesToPixel(pt);
                // A stacked bar gets one label with its entry's y value here, whereas
                // MPAndroidChart writes a separate value for each segment of a stacked bar.
                String text = formatter.getFormattedValue(e.getY());
                if (text == null) continue;
                // +1: away from 0 past the bar's end; -1: back inside the bar.
                float outward = (e.getY() >= 0f ? 1f : -1f) * (mDrawValueAboveBar ? 1f : -1f);
                if (horizontal) {
                    Utils.drawXAxisValue(canvas, text, pt[0] + outward * gap, pt[1], mTextPaint,
                            new MPPointF(outward > 0 ? 0f : 1f, 0.5f), 0f);
                } else {
                    Utils.drawXAxisValue(canvas, text, pt[0], pt[1] - outward * gap, mTextPaint,
                            new MPPointF(0.5f, outward > 0 ? 1f : 0f), 0f);
                }
            }
        }
    }

    /** When only part of the x axis is shown, a drag scrolls along it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float shown = mShownXMax - mShownXMin;
        if (mData == null || !(shown < mXAxis.mAxisMaximum - mXAxis.mAxisMinimum)) {
            return super.onTouchEvent(event);
        }
        boolean horizontal = isHorizontal();
        float pos = horizontal ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = pos;
                mViewXStart = mShownXMin;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                RectF content = mViewPortHandler.getContentRect();
                float size = horizontal ? content.height() : content.width();
                if (size > 0f) {
                    float start = mViewXStart - (pos - mLastTouch) / size * shown;
                    mViewXStart = Math.max(mXAxis.mAxisMinimum, Math.min(start, mXAxis.mAxisMaximum - shown));
                    invalidate();
                }
                mLastTouch = pos;
                return true;
            // Scrolling stops as soon as the finger lifts; there is no fling that keeps moving the
            // chart, unlike MPAndroidChart, where drag deceleration is on by default.
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
