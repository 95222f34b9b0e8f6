/*
 * Same multi-line label drawing as CustomXAxisRenderer, but built on the plain XAxisRenderer, so
 * it needs no BarChart.
 */
package py.com.linco.abitapp.helpers;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomXLables extends XAxisRenderer {
    public CustomXLables(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {

        String line[] = formattedLabel.split("\n");
        float textsize = mAxisLabelPaint.getTextSize();
        // textsize is the running offset: the second line is drawn one text size below y, then the
        // offset grows so the third line sits two sizes below.
        for (int i = 0; i < line.length; i++) {
            if (i == 0) {
                Utils.drawXAxisValue(c, line[i] + " ", x, y, mAxisLabelPaint, anchor, angleDegrees);
            } else {
                Utils.drawXAxisValue(c, line[i] + " ", x, y + textsize, mAxisLabelPaint, anchor, angleDegrees);
                textsize = textsize + mAxisLabelPaint.getTextSize();
            }
        }
    }
}
