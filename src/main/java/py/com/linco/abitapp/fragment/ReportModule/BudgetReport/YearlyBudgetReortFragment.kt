/*
 * Shows a yearly budget report as a stacked horizontal bar chart. When the host activity publishes
 * a selection map that contains a "year" key, the fragment sends a request built from preference
 * values and parses the "budget" array into BudgetModel rows. manageMaxMinValues walks those rows
 * to build the balance, the axis bounds and one label per row, and it calls addDataInChart for
 * each row. addDataInChart rebuilds the chart from the shared values, colorArray and lables lists.
 * Those lists are cleared on each successful response, so a new year replaces the old bars instead
 * of adding to them.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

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

import kotlinx.android.synthetic.main.fragment_budget_report.view.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.CustomXAxisRenderer
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.HelperMethod.BudgetReportType
import py.com.linco.abitapp.helpers.MyValueFormatter
import py.com.linco.abitapp.model.BudgetModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host activity must be a ReportDetailActivity, because observSelectedData casts activity to
 * that type to reach its selection LiveData.
 */
class YearlyBudgetReortFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_budget_report, container, false)
    }

    /**
     * initView runs only after inflation, because setUpChart and every later chart update reach
     * the chart through requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Loaded from preferences in initView; its id is sent as user_id in every budget request.
     */
    private var userModel: UserModel? = null
    /**
     * Rows from the latest successful response; each success replaces the whole list.
     */
    private var budgetList = mutableListOf<BudgetModel>()
    /**
     * One two-segment stacked entry per charted row, with x equal to the row's index in
     * budgetList. The list grows with each addDataInChart call and is cleared only on success.
     */
    private var values = mutableListOf<BarEntry>()
    /**
     * Two colors are appended per entry, and the renderer takes segment colors in order, so entry
     * n's two segments use positions 2n and 2n+1. This stays aligned only while every entry has
     * exactly two stack values.
     */
    private var colorArray = mutableListOf<Int>()
    /**
     * Axis labels in the same order that rows are charted. A fresh list is assigned on each
     * success before any row is added, which the lateinit requires.
     */
    private lateinit var lables: MutableList<String>


    /**
     * Keeps only the low 24 bits as red, green and blue, so any alpha digits in an eight-digit
     * string are dropped. For example, "#102030" gives r=0x10, g=0x20 and b=0x30. Input that is
     * not hex throws NumberFormatException.
     */
    private fun rgb(hex: String): Int {
        val color = hex.replace("#", "").toLong(16).toInt()
        val r = color shr 16 and 0xFF
        val g = color shr 8 and 0xFF
        val b = color shr 0 and 0xFF
        return Color.rgb(r, g, b)
    }
    /**
     * Left-axis bounds, recomputed for each response. minValue starts at 0, so it goes below zero
     * only when a negative amount appears.
     */
    var maxValue = 0
    var minValue = 0

    private fun initView() {
        userModel = HelperMethod.getPreferenceObjectJson(
            context!!,
            "loggedin_user_data",
            UserModel::class.java
        ) as UserModel
        // Drawing happens only in the asynchronous response callback, so registering the observer
        // before setUpChart never draws on an unconfigured chart.
        observSelectedData()
        setUpChart()
    }

    /**
     * Sets the chart's fixed look. addDataInChart later overrides the extra offsets, the left-axis
     * bounds and the legend visibility.
     */
    private fun setUpChart() {

        requireView().chart.description.isEnabled = false
        requireView().chart.setScaleEnabled(false)
        requireView().chart.setDrawGridBackground(false)
        requireView().chart.setDrawBarShadow(false)
        requireView().chart.fitScreen()


        requireView().chart.setDrawValueAboveBar(false)

        requireView().chart.isHighlightFullBarEnabled = false
         requireView().chart.setNoDataText(getString(R.string.please_wait))
        val leftAxis = requireView().chart.axisLeft
        leftAxis.valueFormatter = MyValueFormatter("K")
        leftAxis.typeface = ResourcesCompat.getFont(context!!, R.font.poppins_regular)

        val rightAxis = requireView().chart.axisRight
        rightAxis.isEnabled = false

        requireView().chart.xAxis.setDrawGridLines(false)
        val xAxis = requireView().chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
        xAxis.typeface = ResourcesCompat.getFont(context!!, R.font.poppins_regular)
        xAxis.textSize = 7f
        xAxis.textColor = ContextCompat.getColor(context!!, R.color.colorLight)
        requireView().chart.xAxis.axisMinimum = -100f

        // This left offset is replaced in addDataInChart by 8% of the device width once any label
        // exists.
        requireView().chart.setExtraOffsets(50f, 3f, 20f, 0f)

        val l = requireView().chart.legend

        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(true)
    }


    /**
     * Bound to the fragment's lifecycle. Only maps that contain a "year" key trigger a request,
     * and the loop stops at the first match, so each emission sends at most one request.
     */
    private fun observSelectedData() {


        (activity as ReportDetailActivity).selectedMonthOrYear.observe(
            this,
            Observer<Map<String, String>> { newMap ->


                for (k in newMap.keys) {
                    when (k) {
                        "year" -> {
                            callGetBudgetDataApi(newMap.getValue("year"))
                            break
                        }
                    }
                }
            })
    }

    /**
     * Sends the selected year together with the user, property, location and language read from
     * preferences.
     */
    private fun callGetBudgetDataApi(selectedObject: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel?.id)
        jsonObject.addProperty(
            "property_id",
            HelperMethod.getPreference(context!!, "property_id")
        )

        jsonObject.addProperty("report_type", "year")
        jsonObject.addProperty("report_date", selectedObject)
        jsonObject.addProperty(
            "location_id",
            HelperMethod.getPreference(context!!, "location_id")
        )
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))
        apiInterface!!.getBudgetData(jsonObject)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // The view may be destroyed before the response arrives. Returning here keeps
                    // the requireView() calls below from throwing IllegalStateException.
                    if (view == null) return
                    if (response.isSuccessful()) {
                        // A status other than SUCCESS or FAIL, an unsuccessful HTTP response, or a
                        // network failure leaves the screen unchanged.
                        when (response.body()!!["status"].asInt) {
                            WebConstants.SUCCESS -> {
                                // The shared lists are reset before parsing so that the chart
                                // built row by row holds only this year's data.
                                hideText()
                                values.clear()
                                colorArray.clear()
                                lables = mutableListOf()

                                budgetList.clear()
                                Log.e("RESPONSEREPORTYRR", response.body().toString())
                                val gson = Gson()
                                val jsonArray = response.body()!!.getAsJsonArray("budget")
                                val listBudgetType = object : TypeToken<List<BudgetModel>>() {}.type
                                // Gson maps each element of the "budget" array to a BudgetModel by
                                // field name.
                                budgetList = gson.fromJson(jsonArray.toString(), listBudgetType)
                                manageMaxMinValues(budgetList)
                            }
                            // On FAIL the old entries are not cleared. showText hides the chart
                            // instead, and the balance is shown as zero.
                            WebConstants.FAIL -> {
                                requireView().txtMoney.visibility=View.GONE
                                requireView().txtBudget.visibility=View.GONE
                                showText(getString(R.string.no_record_found))
                                requireView().txtTotal.text = String.format(
                                    "%s %.2f",
                                    getString(R.string.current_bal),
                                    0.0
                                )

                            }

                        }

                    }


                }

                // Failures are ignored, so the chart keeps its please-wait text or its previous
                // content.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                }
            })
    }


    /**
     * Splits the rows by category, and rows in any other category get no bar and no label. For an
     * expense with budget 1000 and executed 400, the bar stacks [400, 600], the label shows 1000
     * and 600 is added to the balance. With budget 300 and executed 500, the bar stacks [500, 0],
     * the label shows 500 and 200 is subtracted.
     */
    private fun manageMaxMinValues(budgetList: List<BudgetModel>) {
        totalBalance = 0
        maxValue = 0
        minValue = 0
        for (i in 0 until budgetList.size) {
            if (budgetList[i].category == BudgetReportType.EXPENSE) {
                val diff =
                    (budgetList[i].budgeted_amount!!) - (budgetList[i].executed_amount!!)
                // The difference is truncated toward zero before it is summed, so fractional
                // amounts are lost.
                totalBalance += diff.toInt()
                if (budgetList[i].budgeted_amount!! > maxValue)
                    maxValue = budgetList[i].budgeted_amount!!.toInt()
                if (budgetList[i].budgeted_amount!! < minValue)
                    minValue = budgetList[i].budgeted_amount!!.toInt()
                if ((budgetList[i].budgeted_amount!!) < (budgetList[i].executed_amount!!)) {
                    budgetList[i].account?.let {
                        manageLable(
                            it,
                            budgetList[i].executed_amount!!.toInt().toString()
                        )
                    }
                    addDataInChart(
                        i.toFloat(), floatArrayOf(
                            (budgetList[i].executed_amount!!).toFloat(), 0f
                        ),
                        BudgetReportType.EXPENSE
                    )
                } else {
                    budgetList[i].account?.let {
                        manageLable(
                            it,
                            budgetList[i].budgeted_amount!!.toInt().toString()
                        )
                    }
                    addDataInChart(
                        i.toFloat(), floatArrayOf(
                            budgetList[i].executed_amount!!.toFloat(),
                            (budgetList[i].budgeted_amount!! - budgetList[i].executed_amount!!).toFloat()
                        ),
                        BudgetReportType.EXPENSE
                    )
                }


            } else if (budgetList[i].category == BudgetReportType.INCOME) {
                totalBalance += (budgetList[i].executed_amount!!.toInt())

                // For income, the bar stacks budget then executed, so the axis maximum must cover
                // their sum. For example, budget 200 and executed 150 give 350 for both the label
                // and maxValue.
                val revenueTotal =
                    (budgetList[i].budgeted_amount!!) + (budgetList[i].executed_amount!!)
                if (revenueTotal > maxValue)
                    maxValue = revenueTotal.toInt()
                if (revenueTotal < minValue)
                    minValue = revenueTotal.toInt()
                budgetList[i].account?.let {
                    manageLable(
                        it,
                        (budgetList[i].budgeted_amount!!.toInt() + budgetList[i].executed_amount!!.toInt()).toString()
                    )
                }
                addDataInChart(
                    i.toFloat(), floatArrayOf(
                        (budgetList[i].budgeted_amount!!).toFloat(),
                        budgetList[i].executed_amount!!.toFloat()
                    ),
                    BudgetReportType.INCOME
                )

            } else if (budgetList[i].category == BudgetReportType.RESERVE) {
                // Reserve rows follow the same rule as income rows: executed is added to the
                // balance, and budget plus executed sets the bounds and the label.
                totalBalance += (budgetList[i].executed_amount!!.toInt())
                val revenueTotal =
                    (budgetList[i].budgeted_amount!!) + (budgetList[i].executed_amount!!)
                if (revenueTotal > maxValue)
                    maxValue = revenueTotal.toInt()
                if (revenueTotal < minValue)
                    minValue = revenueTotal.toInt()
                budgetList[i].account?.let {
                    manageLable(
                        it,
                        (budgetList[i].budgeted_amount!!.toInt() + budgetList[i].executed_amount!!.toInt()).toString()
                    )
                }
                addDataInChart(
                    i.toFloat(), floatArrayOf(
                        (budgetList[i].budgeted_amount!!).toFloat(),
                        budgetList[i].executed_amount!!.toFloat()
                    ),
                    BudgetReportType.RESERVE
                )

            }
        }
        // totalBalance is an Int, so the two decimals shown here are always .00.
        requireView().txtTotal.text =
            String.format("%s %.2f", getString(R.string.current_bal), totalBalance.toFloat())
    }


    /**
     * The sum of expense remainders (budget minus executed) plus executed income and reserve
     * amounts. It is reset at the start of manageMaxMinValues.
     */
    var totalBalance = 0

    // Breaks the account name into lines of three words and appends the amount with currency
    private fun manageLable(accountName: String, amount: String) {
        // For example, "Home Repair And Paint" becomes " Home Repair And\n Paint", since every
        // word gets a leading space and a newline follows every third word.
        var label = ""
        val list = accountName.split(" ")
        var k = 0
        for (i in 0 until list.size) {
            label += " " + list[i]
            k++
            if (k == 3) {
                label += "\n"
                k = 0
            }

        }

        // The currency preference sits directly before the amount, with no separator, on the
        // label's last line.
        lables.add(label + " \n" + HelperMethod.getPreference(context, "currency") + amount)
    }

    /**
     * Called once per row. Each call appends one entry, builds a new BarDataSet over the whole
     * values list and sets it on the chart, so the chart is rebuilt and animated for every row.
     * The last call leaves the final state.
     */
    private fun addDataInChart(x: Float, y: FloatArray, type: String) {

        values.add(BarEntry(x, y))
        val set1 = BarDataSet(values, "")


        // Each branch appends two colors, one per stack segment. All callers pass one of these
        // three types.
        if (type == BudgetReportType.EXPENSE) {

            colorArray.addAll(
                listOf(
                    rgb("#F20238"),
                    rgb("#00D3DB")
                )
            )
            set1.colors = colorArray
        } else if (type == BudgetReportType.INCOME) {
            colorArray.addAll(
                listOf(
                    rgb("#00D3DB"),
                    rgb("#86147D")
                )
            )
            set1.colors = colorArray
        } else if (type == BudgetReportType.RESERVE) {
            colorArray.addAll(
                listOf(
                    rgb("#00D3DB"),
                    rgb("#FF7B25")
                )
            )
            set1.colors = colorArray
        }

        requireView().chart.legend.apply {
            this.isEnabled = false
        }
        val dataSets = mutableListOf<IBarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)
        data.isHighlightEnabled = false
        data.setValueFormatter(StackedValueFormatter(false, "", 1))
        data.setValueTextColor(Color.WHITE)
        data.setDrawValues(false)
        requireView().chart.xAxis.labelCount = lables.size
        requireView().chart.xAxis.isGranularityEnabled = true
        // Bar width depends on the label count: one label gives 0.25 and two to four give 0.38.
        // With more than four, the default width is kept, and after the data is set the visible
        // range is limited to five entries and scrolled to the newest one.
        if (lables.size == 1) {
            data.barWidth = 0.25f
        } else if (lables.size <= 4) {
            data.barWidth = 0.38f
        } else if (lables.size > 4) {
            requireView().chart.setVisibleXRangeMaximum(6f);
            requireView().chart.moveViewTo(x, y[0], YAxis.AxisDependency.LEFT);

        }
        // The label at index n is shown at x = n, which matches rows charted at their budgetList
        // index.
        requireView().chart.xAxis.valueFormatter = IndexAxisValueFormatter(lables)
        requireView().chart.xAxis.xOffset = -5f


        requireView().chart.data = data
        if (lables.size > 4) {
            requireView().chart.setVisibleXRangeMaximum(5f);

            requireView().chart.moveViewTo(x, y[0], YAxis.AxisDependency.LEFT);
        }


        // Once any label exists, the left offset scales with the device width to make room for the
        // multi-line labels.
        if (lables.size > 0) {
            requireView().chart.setExtraOffsets(
                (HelperMethod.getDeviceWidth(context!!) * 8 / 100).toFloat(),
                3f,
                20f,
                0f
            )
        }

        val leftAxis = requireView().chart.axisLeft

        // A maximum that is a multiple of 100 is used as is, so 700 stays 700 and 0 stays 0.
        // Otherwise the padding is 5 followed by (digits - 2) zeros. For example, 1234 gives
        // "500", so the axis maximum is 1734. 45 gives "5", so 50. A one-digit value such as 7
        // also gets "5", giving 12.
        if (maxValue % 100 == 0) {
            leftAxis.axisMinValue = minValue.toFloat()
            leftAxis.axisMaxValue = maxValue.toFloat()
        } else {

            // Pad the maximum by 5 followed by (digits - 2) zeros
            var fixedValue = "5"
            val length = maxValue.toString().length
            for (i in 0 until length - 2)
                fixedValue += "0"
            leftAxis.axisMinValue = minValue.toFloat()
            leftAxis.axisMaxValue = maxValue + fixedValue.toFloat()
        }
        leftAxis.isGranularityEnabled = true

        // The step is a fifth of the unpadded maximum, for example 246.8 for 1234. It is 0 when
        // maxValue is 0.
        leftAxis.granularity =
            (maxValue.toFloat()) / 5

        requireView().chart.animateY(3000)
        requireView().chart.setXAxisRenderer(
            CustomXAxisRenderer(
                requireView().chart.viewPortHandler,
                requireView().chart.xAxis,
                requireView().chart.getTransformer(YAxis.AxisDependency.LEFT), HorizontalBarChart(context)
            )
        )
        // Notifying both the data and the chart makes the chart recompute its bounds from the new
        // entries before it redraws.
        requireView().chart.data.notifyDataChanged()
        requireView().chart.notifyDataSetChanged()
        requireView().chart.invalidate()

    }

    /**
     * Replaces the chart with a message. hideText reverses this when data arrives.
     */
    private fun showText(msg: String) {
        if (requireView().chart != null)
            requireView().chart.visibility = View.GONE
        requireView().txtMessage.visibility = View.VISIBLE
        requireView().txtMessage.text = msg
    }

    private fun hideText() {
        if (requireView().chart != null)
            requireView().chart.visibility = View.VISIBLE
        requireView().txtMessage.visibility = View.GONE
    }
}
