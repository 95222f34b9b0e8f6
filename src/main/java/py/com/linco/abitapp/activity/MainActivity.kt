/*
 * Builds a sample bar chart when the screen is created. onCreate inflates the layout and then
 * calls setUpChart. setUpChart styles the x axis and legend, then loops over eleven x positions,
 * adding a label and calling addDataInChart for each. Every call appends one entry to the shared
 * values list and rebuilds the whole chart data from it, so the chart is redrawn eleven times with
 * a growing set. Labels are added before each call because the x-axis formatter reads the label
 * list.
 */
package py.com.linco.abitapp.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.StackedValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import kotlinx.android.synthetic.main.activity_main.*
import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.CustomXAxisRenderer
import py.com.linco.abitapp.helpers.HelperMethod

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in setUpChart. addDataInChart reads its size and contents, so it must exist before
     * the first call.
     */
    private lateinit var lables: List<String>
    /**
     * Kept across calls, so each rebuilt data set wraps every entry added so far.
     */
    private val values = mutableListOf<BarEntry>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setUpChart()
    }

    private fun setUpChart() {
        chart.description.isEnabled = false
        chart.setScaleEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.fitScreen()
        chart.setDrawValueAboveBar(false)
        chart.isHighlightFullBarEnabled = false
        chart.setNoDataText(getString(R.string.please_wait))
        chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            typeface = ResourcesCompat.getFont(this@MainActivity, R.font.poppins_regular)
            textSize = 10f
            textColor = ContextCompat.getColor(this@MainActivity, R.color.colorLight)
            xOffset = 10f

        }
        chart.legend.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            orientation = Legend.LegendOrientation.HORIZONTAL
            setDrawInside(true)
        }

        lables = ArrayList()
        // The range 0..10 is inclusive, giving labels TEST0 to TEST10 and bars of height 10 to 20
        // at x 0 to 10.
        for (i in 0..10) {
            (lables as ArrayList<String>).add("TEST$i")
            addDataInChart(
                i.toFloat(),
                floatArrayOf(((10 + i).toFloat())), HelperMethod.BudgetReportType.EXPENSE
            )
        }

    }

    /**
     * Takes y as a float array, so each entry is a stacked bar with one segment per element. Here
     * there is one segment.
     */
    private fun addDataInChart(x: Float, y: FloatArray, type: String) {
        values.add(BarEntry(x, y))

        // A new data set is built over the full values list on every call instead of extending the
        // previous one.
        val set =
            BarDataSet(
                values,
                ""
            )

        chart.legend.apply {
            isEnabled = false
        }

        val dataSets = ArrayList<IBarDataSet>().apply {
            add(set)
        }

        val data = BarData(dataSets)
        data.setHighlightEnabled(false)
        data.setValueFormatter(StackedValueFormatter(false, "", 1))
        data.setValueTextColor(Color.WHITE)
        data.setDrawValues(false)
        // The label count follows the labels added so far, for example 3 after the third call.
        // Granularity keeps labels on whole x values, which the index formatter maps to list
        // positions.
        chart.xAxis.labelCount = lables.size
        chart.xAxis.isGranularityEnabled = true
        chart.xAxis.valueFormatter =
            IndexAxisValueFormatter(lables)
        Log.e("VKA999", lables.size.toString())
        chart.xAxis.xOffset = 0f
        chart.data = data
        chart.axisLeft.apply {
            set.axisDependency = YAxis.AxisDependency.RIGHT
            Log.e("TEST11", mAxisMaximum.toString())
        }
        // Runs on every call, so each added bar restarts the three-second rise animation.
        chart.animateY(3000)
        // The renderer is replaced on each call. It uses the left-axis transformer and a
        // separately created BarChart.
        chart.setXAxisRenderer(
            CustomXAxisRenderer(
                chart.viewPortHandler, chart.xAxis, chart.getTransformer(
                    YAxis.AxisDependency.LEFT
                ), BarChart(this)
            )
        )
        // Both the data and the chart are notified so axis ranges are recomputed for the new
        // entries before invalidate redraws.
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

}
