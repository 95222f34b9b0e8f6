/*
 * Draws the labels of a horizontal bar chart's axis on several lines. Each formatted label is
 * split at newline characters and the pieces are stacked downward, one text height apart.
 */
package py.com.linco.abitapp.helpers;

import android.graphics.Canvas;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomXAxisRenderer extends XAxisRendererHorizontalBarChart {
    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans,BarChart barChart) {
        super(viewPortHandler, xAxis, trans,barChart);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {

        String line[] = formattedLabel.split("\n");
        Log.e("strLabel",""+line.length);

        float textsize= mAxisLabelPaint.getTextSize();
        for(int i =0;i<line.length;i++){
           if(i==0){
               Utils.drawXAxisValue(c, line[i]+" ", x, y, mAxisLabelPaint, anchor, angleDegrees);
           }else {
               Utils.drawXAxisValue(c, line[i]+" ", x, y+textsize, mAxisLabelPaint, anchor, angleDegrees);
               textsize=textsize+mAxisLabelPaint.getTextSize();
           }
        }

        Log.e("xylable",x+mAxisLabelPaint.getTextSize()+": "+y+mAxisLabelPaint.getTextSize());

    }
}
