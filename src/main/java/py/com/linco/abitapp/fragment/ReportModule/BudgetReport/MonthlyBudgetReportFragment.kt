/*
 * Shows a monthly budget report as a stacked bar chart, with one bar per budget item. Once the
 * view exists, it loads the logged-in user from preferences, sets up the chart and observes the
 * month chosen in the host activity. Each new month sends a request through apiInterface. A
 * successful response is parsed into budgetList, and manageMaxMinValues walks it: it adds up the
 * balance, tracks the axis bounds, adds a label through manageLable, then calls addDataInChart.
 * addDataInChart rebuilds the whole chart from the shared values, lables and colorArray lists,
 * which are emptied before each new response.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.StackedValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.fragment_budget_report.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.CustomXAxisRenderer
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.MyValueFormatter
import py.com.linco.abitapp.model.BudgetModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MonthlyBudgetReportFragment : BaseFragment() {

    private var userModel: UserModel? = null
    private var budgetList: MutableList<BudgetModel> = ArrayList()
    /**
     * Given a new list on each successful response before manageMaxMinValues runs; the label at
     * index i names the bar drawn at x = i.
     */
    private lateinit var lables: MutableList<String>

    /**
     * Holds one stacked BarEntry per drawn item; it grows across addDataInChart calls within one
     * response.
     */
    private var values: MutableList<BarEntry> = ArrayList()
    /**
     * Gets two colors for every entry, in the same order as the entries' two stack segments.
     */
    private var colorArray: MutableList<Int> = ArrayList()
    /**
     * Holds the integer balance shown in txtTotal; maxValue and minValue set the left axis range,
     * and minValue only drops below 0 for negative amounts.
     */
    var totalBalance =0
    var maxValue =0
    var minValue =0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_budget_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
    /**
     * Turns a "#RRGGBB" string into an opaque color: it drops the '#', parses the rest as base 16
     * and splits the low 24 bits into channels, so "#102030" gives r=0x10, g=0x20, b=0x30.
     */
    fun rgb(hex: String): Int {
        val color = hex.replace("#","").toLong(16).toInt()
        val r = color shr 16 and 0xFF
        val g = color shr  8 and 0xFF
        val b = color shr  0 and 0xFF
        return Color.rgb(r, g, b)
    }
    private fun initView() {
        // The cast throws if no user object is stored under this key.
        userModel = HelperMethod.getPreferenceObjectJson(context!!, "loggedin_user_data", UserModel::class.java) as UserModel
        setUpChart()
        observSelectedData()
        // This renderer replaces the one set inside setUpChart, because it is set after that call.
        chart.setXAxisRenderer(
            CustomXAxisRenderer(
                chart.viewPortHandler,
                chart.xAxis,
                chart.getTransformer(YAxis.AxisDependency.LEFT),
                HorizontalBarChart(context)
            )
        )
    }

    private fun setUpChart() {
        val description = chart.description
        description.isEnabled = false

        chart.setScaleEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.fitScreen()
        chart.setDrawValueAboveBar(false)
        chart.isHighlightFullBarEnabled = false
        // This text shows until data first arrives; the response handlers later set it to an empty
        // string.
        chart.setNoDataText(getString(R.string.please_wait))
        val leftAxis = chart.axisLeft
        leftAxis.valueFormatter = MyValueFormatter("K")
        leftAxis.typeface = ResourcesCompat.getFont(context!!, R.font.poppins_regular)
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        chart.xAxis.setDrawGridLines(false)
        val xLabels = chart.xAxis
        // Draws the x labels inside the plot area, at the bottom.
        xLabels.position = XAxis.XAxisPosition.BOTTOM_INSIDE
        xLabels.typeface = ResourcesCompat.getFont(context!!,R.font.poppins_regular)
        xLabels.textSize = 7f
        xLabels.textColor = ContextCompat.getColor(context!!,R.color.colorLight)
        chart.setXAxisRenderer(
            CustomXAxisRenderer(
                chart.viewPortHandler,
                chart.xAxis,
                chart.getTransformer(YAxis.AxisDependency.LEFT),
                BarChart(context)
            )
        )
        val l = chart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(true)
    }

    /**
     * The observer is tied to the fragment's lifecycle, and a null map throws at the !! below.
     */
    private fun observSelectedData() {
        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, Observer<Map<String, String>?> { mapData ->
            for (key in mapData!!.keys) {
                // Only the "month" key starts a request, and the break after it means at most one
                // request per emission; when offline, an alert appears and the chart keeps its old
                // contents.
                if (key == "month") {
                    if (HelperMethod.isConnected(context!!))
                        callGetBudgetDataApi(mapData.getValue("month"))
                    else
                        AlertPopUP.showAlertCustom(
                            context!!,
                            getString(R.string.app_name),
                            getString(R.string.no_connection),
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true, null
                        )
                    break
                }
            }

        })
    }

    private fun callGetBudgetDataApi(selectedObject: String) {
        // Shows a zero balance while the request is running.
        txtTotal.text=String.format("%s %.2f", getString(R.string.current_bal),0.0)
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            "user_id",
            userModel?.id
        )
        jsonObject.addProperty(
            "property_id",
            HelperMethod.getPreference(context!!, "property_id")
        )
        jsonObject.addProperty(
            "report_type",
            "month"
        )
        jsonObject.addProperty(
            "report_date",
            selectedObject
        )
       jsonObject.addProperty(
           "user_language",
            HelperMethod.getCurrentLanguage(context!!)
       )
        jsonObject.addProperty(
            "location_id",
            HelperMethod.getPreference(
                context!!,
                "location_id"
            )
        )


        // apiInterface is asserted non-null here, and the callback runs later on the response.
        val call = apiInterface!!.getBudgetData(jsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The response can arrive after the view is destroyed; the synthetic view lookups
                // below need a live view, so the callback stops here.
                if (view == null) return
                if (response.isSuccessful) {
                    // A body without "status" makes asInt throw, and a status other than FAIL or
                    // SUCCESS changes nothing on screen.
                    val status = response.body()!!["status"]
                    when (status.asInt) {
                        WebConstants.FAIL -> {
                            if (txtMoney != null && txtBudget != null) {
                                txtMoney.visibility = View.GONE
                                txtBudget.visibility = View.GONE
                                txtTotal.text=String.format("%s %.2f", getString(R.string.current_bal),0.0)
                            }
                            chart.setNoDataText("")
                            showText(getString(R.string.no_record_found))
                        }
                        WebConstants.SUCCESS -> {
                            if (txtMoney != null && txtBudget != null) {
                                txtMoney.visibility = View.VISIBLE
                                txtBudget.visibility = View.VISIBLE
                            }
                            hideText()
                            chart.setNoDataText("")
                            // The shared chart lists are emptied so that bars from an earlier
                            // month don't remain.
                            values.clear()
                            lables= ArrayList()
                            colorArray.clear()
                            budgetList.clear()
                            val gson = Gson()
                            val budgetArray = response.body()!!.getAsJsonArray("budget")
                            val type = object : TypeToken<List<BudgetModel>>() {}.type
                            // Replaces budgetList with the parsed list; the clear above only
                            // affected the previous list.
                            budgetList = gson.fromJson(budgetArray.toString(), type)
                            manageMaxMinValues(budgetList)


                        }
                        else -> {
                        }
                    }
                } else {
                    // A non-2xx HTTP reply shows a generic alert and hides the amount views.
                    AlertPopUP.showAlertCustom(
                        context!!,
                        getString(R.string.app_name),
                        getString(R.string.failure_message),
                        AnimationHelper.AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true, null
                    )
                    txtMoney.visibility = View.GONE
                    txtBudget.visibility = View.GONE
                    chart.setNoDataText("")
                }
            }

            // A transport failure hides the amounts and resets the balance without an alert.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                txtMoney.visibility = View.GONE
                txtBudget.visibility = View.GONE
                txtTotal.text=String.format("%s %.2f", getString(R.string.current_bal),0.0)
            }
        })
    }

    /**
     * Resets the totals, then turns each item into one bar with two segments. Items whose category
     * is not EXPENSE, INCOME or RESERVE add nothing.
     */
    private fun manageMaxMinValues(budgetList: MutableList<BudgetModel>) {
        totalBalance=0
        maxValue=0
        minValue=0
        for (i in 0 until budgetList.size) {
            if (budgetList[i].category == HelperMethod.BudgetReportType.EXPENSE) {
                // For an expense, the balance grows by what is left of the budget. For example,
                // budgeted 500 and executed 200 adds 300, and overspending adds a negative number.
                totalBalance += (budgetList[i].budgeted_amount!! - budgetList[i].executed_amount!!).toInt()

                // spent more than budgeted: only the executed amount is drawn
                if (budgetList[i].budgeted_amount!! < budgetList[i].executed_amount!!) {
                    if(budgetList[i].executed_amount!!> maxValue){
                        maxValue = (budgetList[i].executed_amount!!).toInt()
                    }
                    if (budgetList[i].executed_amount!! < minValue) {
                        minValue = (budgetList[i].executed_amount!!).toInt()
                    }
                    budgetList[i].account?.let {
                        manageLable(it,(budgetList[i].executed_amount!!).toInt().toString())
                    }
                    addDataInChart(
                        i.toFloat(),
                        floatArrayOf(budgetList[i].executed_amount!!.toFloat(), 0f),
                        HelperMethod.BudgetReportType.EXPENSE
                    )
                } else {
                    if(budgetList[i].budgeted_amount!!> maxValue){
                        maxValue = (budgetList[i].budgeted_amount!!).toInt()
                    }
                    if (budgetList[i].budgeted_amount!! < minValue) {
                        minValue = (budgetList[i].budgeted_amount!!).toInt()
                    }

                    budgetList[i].account?.let {
                        manageLable(it,(budgetList[i].budgeted_amount!!).toInt().toString())
                    }
                    addDataInChart(
                        i.toFloat(),
                        floatArrayOf(
                            budgetList[i].executed_amount!!.toFloat(),
                            (budgetList[i].budgeted_amount!! - budgetList[i].executed_amount!!).toFloat()
                        ),
                        HelperMethod.BudgetReportType.EXPENSE
                    )
                }

            } else if (budgetList[i].category == HelperMethod.BudgetReportType.INCOME) {

                // For income, only the executed amount counts toward the balance, while the bar
                // stacks [budgeted, executed]. For example, 1000 and 400 adds 400 to the balance
                // and gives a bar height and label of 1400.
                totalBalance += budgetList[i].executed_amount!!.toInt()
                val totalValue = budgetList[i].budgeted_amount!! + budgetList[i].executed_amount!!
                if(totalValue> maxValue){
                    maxValue = (totalValue).toInt()
                }
                if (totalValue < minValue) {
                    minValue = (totalValue).toInt()
                }

                budgetList[i].account?.let { manageLable(it,(budgetList[i].budgeted_amount!!.toInt() + budgetList[i].executed_amount!!.toInt()).toString()) }
                addDataInChart(i.toFloat(), floatArrayOf(budgetList[i].budgeted_amount!!.toFloat(), budgetList[i].executed_amount!!.toFloat()), HelperMethod.BudgetReportType.INCOME)
            } else if (budgetList[i].category == HelperMethod.BudgetReportType.RESERVE) {
                // Reserve items follow the same rules as income; only their colors differ.
                totalBalance += (budgetList[i].executed_amount!!).toInt()
                val totalValue = budgetList[i].budgeted_amount!! + budgetList[i].executed_amount!!
                if(totalValue> maxValue){
                    maxValue = (totalValue).toInt()
                }
                if (totalValue < minValue) {
                    minValue = (totalValue).toInt()
                }
                budgetList[i].account?.let{manageLable(it, (budgetList[i].budgeted_amount!!.toInt()+budgetList[i].executed_amount!!.toInt()).toString())}
                addDataInChart(i.toFloat(), floatArrayOf(
                    budgetList[i].budgeted_amount!!.toFloat(), budgetList[i].executed_amount!!.toFloat())
                    , HelperMethod.BudgetReportType.RESERVE)
            }

        }
        // The total is an integer, so the two decimals are always zero.
        txtTotal.text=String.format("%s %.2f", getString(R.string.current_bal),totalBalance.toFloat())

    }

    /**
     * Builds a multi-line axis label. Each word gets a leading space and a line break follows
     * every third word, so "Home Rent Monthly Fee" becomes " Home Rent Monthly\n Fee". The last
     * line holds the stored currency preference followed by the amount.
     */
    private fun manageLable(accountName:String, amount:String) {
        var name=""
        val words = accountName.split(" ")
        // break the label after every three words
        var wordCount=0
        for(i in 0 until words.size){
            Log.e("SIZEEEE",words[i])
            name+=" "+words[i]
            wordCount++
            if(wordCount==3){
                name+="\n"
                wordCount=0
            }
        }
        lables.add(name+" \n" + HelperMethod.getPreference(context, "currency") + amount )

    }

    /**
     * Each call appends one entry, builds a new data set over all entries so far and replaces the
     * chart data. After the last item the chart therefore shows every bar, and the layout and
     * animation steps below run again on each call.
     */
    private fun addDataInChart(x: Float, y: FloatArray, type: String) {
        values.add(BarEntry(x, y))
        val set = BarDataSet(values, "")

        // Every type adds two colors, so the color list keeps pace with the stack segments. A type
        // outside these three would leave the set's colors at their default.
        if (type == HelperMethod.BudgetReportType.EXPENSE) {
            colorArray.addAll(listOf(rgb("#F20238"),rgb("#00D3DB")))
            set.colors = colorArray
        } else if (type == HelperMethod.BudgetReportType.INCOME) {
            colorArray.addAll(listOf(rgb("#00D3DB"),rgb("#86147D")))
            set.colors = colorArray
        } else if (type == HelperMethod.BudgetReportType.RESERVE) {
            colorArray.addAll(listOf(rgb("#00D3DB"),rgb("#FF7B25")))
            set.colors = colorArray
        }

        val legend = chart.legend
        legend.isEnabled = false
        val dataSets: MutableList<IBarDataSet> = ArrayList()
        dataSets.add(set)
        val data = BarData(dataSets)
        data.isHighlightEnabled = false
        data.setValueFormatter(StackedValueFormatter(false, "", 1))
        data.setValueTextColor(Color.WHITE)
        data.setDrawValues(false)
        val xAxis = chart.xAxis
        // IndexAxisValueFormatter maps x = i to lables[i], so the label must be added before its
        // entry, as manageMaxMinValues does.
        xAxis.labelCount = lables.size
        xAxis.isGranularityEnabled = true
        xAxis.valueFormatter= IndexAxisValueFormatter(lables)
        xAxis.xOffset= -5f
        chart.data = data



        // One bar is drawn at width 0.3 and two to four bars at width 0.4. Beyond four, the
        // default width is kept, at most six bars are visible at once, and the view scrolls to the
        // newest bar.
        if(lables.size==1) {
            data.setBarWidth(0.3f)
        }else if( lables.size<=4) {
            data.setBarWidth(0.4f)
        }else if(lables.size>4){
            // This limit is applied after chart.data is set, because the visible range is computed
            // from the current data.
            chart.setVisibleXRangeMaximum(6f)
            chart.moveViewTo(x, y[0],YAxis.AxisDependency.LEFT)
        }

        if(lables.size>0) {
            // The left padding is 8% of the device width in integer math, so a width of 1080 gives
            // 86.
            val leftOffset= (HelperMethod.getDeviceWidth(context!!) * 8) / 100
            chart.setExtraOffsets(leftOffset.toFloat(), 3f, 20f, 0f)
        }

        val axisLeft = chart.axisLeft

        // A maximum that is a multiple of 100 is used as is; 0 counts as one, so an empty result
        // gives an axis maximum of 0.
        if(maxValue%100==0) {
            axisLeft.axisMinValue =  minValue.toFloat()
            axisLeft.axisMaxValue = (maxValue).toFloat()
        }
        else {
            // pad the maximum with 5 followed by (digit count - 2) zeros
            var stringMax="5"
            // The padding is "5" followed by (digit count − 2) zeros. For example, 1234 gets 500
            // and an axis maximum of 1734, 75 gets 5 and a maximum of 80, and for 7 the loop runs
            // zero times, giving 12.
            val stringNo  = maxValue.toString().length
            for (i in 0 until(stringNo-2)) {
                stringMax = "$stringMax${0}"
            }
            axisLeft.axisMinValue =  minValue.toFloat()
            axisLeft.axisMaxValue = (maxValue + stringMax.toFloat())
        }
        axisLeft.isGranularityEnabled=true
        // The granularity comes from the unpadded maximum, so 1234 gives a step of 246.8.
        axisLeft.granularity=(maxValue.toFloat()/(5))




        set.setAxisDependency(YAxis.AxisDependency.LEFT)

        // Starts a new 3000 ms animation on every call, so the last entry's call decides the final
        // animation.
        chart.animateY(3000)

        // The data and the chart are told about the changes before invalidate, so the next draw
        // uses the new axis and data settings.
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * Hides the chart and shows a message in its place; hideText reverses this when data arrives.
     */
    private fun showText(msg: String) {
        chart.visibility = View.GONE
        txtMessage.visibility = View.VISIBLE
        txtMessage.text = msg
    }

    private fun hideText() {
        chart.visibility = View.VISIBLE
        txtMessage.visibility = View.GONE
    }
}
