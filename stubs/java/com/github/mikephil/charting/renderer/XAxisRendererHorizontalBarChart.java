// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart: the x-axis renderer of a horizontal bar chart (labels beside the bars).
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Label placement follows the orientation of the chart the transformer belongs to (see
 * XAxisRenderer.renderAxisLabels), so this class only keeps the chart it was made for.
 */
public class XAxisRendererHorizontalBarChart extends XAxisRenderer {

    protected BarChart mChart;

    public XAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
        super(viewPortHandler, xAxis, trans);
        mChart = chart;
    }
}
