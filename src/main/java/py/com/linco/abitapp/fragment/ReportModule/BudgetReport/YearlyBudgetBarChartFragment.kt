/*
 * Shows a yearly budget report as a grouped bar chart, with a budgeted bar and an executed bar for
 * each account, plus a current-balance total. The host ReportDetailActivity's selectedMonthOrYear
 * live data drives it. When an emitted map holds a "year" key and the device is connected,
 * callGetBudgetDataApi posts a request and keeps it in call, cancelling any earlier one. A
 * successful reply is parsed into budgetList, and manageMaxMinValues walks it once: it tracks the
 * largest amount, adds a wrapped label to lables and hands each row to addDataInChart, which
 * rebuilds the chart data and reapplies setUpChart. The balance is then summed by category and
 * written to txtTotal, while error replies hide txtMoney and txtBudget.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.fragment_monthly_budget_bar_chart.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.CustomXLables
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.BudgetModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//*********************************************Bar Chart Budget Yearly*************************************************
class YearlyBudgetBarChartFragment : BaseFragment() {
    /**
     * Loaded once in initView; only its id is sent with each request.
     */
    private var userModel: UserModel? = null
    /**
     * Rows of the last successful reply; the Gson parse replaces it, and it is cleared before each
     * new reply is applied.
     */
    private var budgetList = ArrayList<BudgetModel>()
    /**
     * Wrapped x-axis labels, one per budget row, in the same order as the bar entries. Each
     * SUCCESS or FAIL reply assigns it a fresh list, so manageLable and setUpChart can only run
     * after the first reply has arrived.
     */
    private lateinit var lables: MutableList<String>
    /**
     * Budgeted and executed entries share their row's index as x. Both lists grow by one on each
     * addDataInChart call and are cleared before a new reply is drawn.
     */
    private var valuesBudget = ArrayList<BarEntry>()
    private var valuesExecuted = ArrayList<BarEntry>()
    /**
     * Spacing in x units: setUpChart recomputes groupSpace and barWidth from the label count,
     * while barSpace stays at 0.02.
     */
    private var groupSpace = 0.05f
    private var barWidth = 0.5f
    private var barSpace = 0.02f
    /**
     * Largest budgeted or executed amount seen by manageMaxMinValues, truncated to an Int and
     * never below 0, since it starts at 0; it sets the left-axis step. minValue only drops below 0
     * when an amount is negative.
     */
    private var maxValue = 0
    private var minValue = 0
    /**
     * Sum shown in txtTotal. Either manageMaxMinValues or the empty-list branch zeroes it before
     * the category loop adds to it.
     */
    private var totalBalance = 0
    /**
     * The request in flight, kept so that a newer year, onDetach or onDestroy can cancel it.
     */
    var call: Call<JsonObject>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monthly_budget_bar_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup only runs while the fragment has a context.
        context?.let {
            initView()
            observSelectedData()
        }
    }

    private fun initView() {
        // Reads the stored logged-in user; the non-null cast requires that preference to hold a
        // UserModel.
        userModel = HelperMethod.getPreferenceObjectJson(requireContext(), "loggedin_user_data", UserModel::class.java) as UserModel
    }

    private fun setUpChart() {
        chart.description = null
        // siempre colocar esto independientemente de la condicion
        chart.setPinchZoom(false)
        chart.setScaleEnabled(false)
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)


        // Each two-bar group is sized to span one x unit, so the group count is also the length of
        // the x axis.
        val groupCount = lables.size

        chart.legend.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.TOP
            horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            orientation = Legend.LegendOrientation.HORIZONTAL
            setDrawInside(false)
            yOffset = 0f
            xOffset = 0f
            yEntrySpace = 0f
            textSize = 8f
        }

        // set the group space according to the label count
        groupSpace = when {
            lables.size == 1 -> 0.7f
            lables.size < 3 -> 0.4f
            else -> 0.3f
        }
        // With two data sets the group width is (barWidth + barSpace) * 2 + groupSpace, and this
        // makes it 1. For five labels, groupSpace 0.3 gives barWidth 0.7 / 2 - 0.02 = 0.33, and
        // 0.35 * 2 + 0.3 = 1. One label gives 0.13, and two labels give 0.28; both also total 1.
        barWidth = (1 - groupSpace) / 2 - barSpace

        // only apply a non-negative bar width
        if(barWidth >=0) {
            // setUpChart reads chart.barData, so it must run after chart.data is set, as
            // addDataInChart does.
            chart.barData.barWidth = barWidth
        }
        // restrict the x-axis range
        val xAxis = chart.xAxis
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setDrawGridLines(false)
        xAxis.axisMinimum = 0f
        // Because each group is 1 wide, the maximum equals groupCount; for example, 5 rows give an
        // axis from 0 to 5.
        xAxis.axisMaximum = 0f + chart.barData.getGroupWidth(groupSpace, barSpace) * groupCount
        xAxis.centerAxisLabels = true
        // groupBars places the two sets side by side starting at x 0, which is why each entry only
        // needs its row index as x.
        chart.groupBars(0f, groupSpace, barSpace)
        chart.data.isHighlightEnabled = false // not select bar value

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // The centred group positions map to lables by index.
        xAxis.valueFormatter = IndexAxisValueFormatter(lables)
        chart.setXAxisRenderer(
            CustomXLables(
                chart.viewPortHandler,
                chart.xAxis,
                chart.getTransformer(YAxis.AxisDependency.RIGHT)
            )
        )
        // Leaves room below the chart for labels that manageLable breaks over several lines.
        chart.setExtraBottomOffset(50f)

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        val leftAxis = chart.axisLeft
        // The step is a tenth of maxValue, so 5000 gives ticks every 500; LargeValueFormatter
        // shortens the tick text.
        leftAxis.granularity = (maxValue / 10f)         // to set range of data in left to y axis
        leftAxis.isGranularityEnabled = true
        leftAxis.valueFormatter = LargeValueFormatter()
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceTop = 15f
        leftAxis.axisMinimum = 0f
    }

    /**
     * Observes with the fragment as lifecycle owner, so updates stop once it is destroyed. Only
     * the first "year" key of each map triggers work. Without a connection, an alert is shown
     * instead of a request.
     */
    private fun observSelectedData() {
        (activity as ReportDetailActivity).selectedMonthOrYear
            .observe(this, Observer { mapData ->
                for (key in mapData.keys) {
                    if (key.equals("year")) {
                        if(HelperMethod.isConnected(requireContext())) {
                            // getValue cannot miss here, because the key was taken from the map's
                            // own keys.
                            callGetBudgetDataApi(mapData.getValue("year"))
                        }
                        else
                        {
                            AlertPopUP.showAlertCustom(
                                requireContext(),
                                getString(R.string.app_name),
                                getString(R.string.no_connection),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                true,
                                null
                            )
                        }
                        break
                    }
                }
            })
    }

    /**
     * Shows a zero total first, so the previous year's balance is not visible while waiting. The
     * chosen year is sent as report_date, with report_type fixed to "year".
     */
    private fun callGetBudgetDataApi(selectedObject: String?) {
        txtTotal.text = String.format(
            "%s %.2f",
            getString(R.string.current_bal),
            0.0
        )
        val mapRequest = JsonObject()
        mapRequest.addProperty("user_id", userModel?.id)
        mapRequest.addProperty("property_id", HelperMethod.getPreference(requireContext(), "property_id"))
        mapRequest.addProperty("report_type", "year")
        mapRequest.addProperty("report_date", selectedObject)
        mapRequest.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        mapRequest.addProperty("location_id", HelperMethod.getPreference(requireContext(), "location_id"))
        // A year picked before the last answer came cancels that request, so its late answer
        // can't cover this year.
        call?.cancel()
        call = apiInterface!!.getBudgetData(
            mapRequest
        )
        call
            ?.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // A null view means the view is destroyed or the fragment detached, and the
                    // views, getString or requireContext would throw.
                    if (view == null) return
                    // Calls cancelled in onDetach, onDestroy or for a newer year leave the views
                    // untouched.
                    if(!call.isCanceled) {
                        txtMoney.visibility = View.GONE
                        txtBudget.visibility = View.GONE
                        txtTotal.text = String.format(
                            "%s %.2f",
                            getString(R.string.current_bal),
                            0.0
                        )
                    }
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject?>) {
                    if (view == null) return
                    // Only a successful HTTP reply reaches the status switch. A status other than
                    // SUCCESS or FAIL leaves the views as they were.
                    if (response.isSuccessful) {
                        when (response.body()!!["status"].asInt) {
                            WebConstants.SUCCESS -> {
                                txtMoney.visibility = View.VISIBLE
                                txtBudget.visibility = View.VISIBLE
                                chart.setNoDataText("")
                                // clear previos data
                                valuesBudget.clear()
                                valuesExecuted.clear()
                                lables = ArrayList()
                                budgetList.clear()
                                chart.clear()
                                chart.invalidate()

                                Log.e("RESPONSEREPORTYRR", response.body().toString())
                                val gson = Gson()
                                // Turns the reply's "budget" array into BudgetModel rows,
                                // replacing budgetList.
                                budgetList = gson.fromJson(response.body()!!.getAsJsonArray("budget").toString(),object : TypeToken<List<BudgetModel?>?>() {}.type)

                                // For an empty list, totalBalance is zeroed here; for a non-empty
                                // list, manageMaxMinValues zeroes it. Either way the loop below
                                // starts from 0, and an empty reply shows 0.00 on a cleared chart.
                                if(budgetList.size == 0) {
                                    // clear previos data
                                    valuesBudget.clear()
                                    valuesExecuted.clear()
                                    lables = ArrayList()
                                    budgetList.clear()
                                    chart.clear()
                                    chart.invalidate()
                                    totalBalance = 0
                                } else {
                                    manageMaxMinValues(budgetList)
                                }

                                // Expense rows add the unspent amount, while income and reserve
                                // rows add the executed amount, each truncated to an Int. An
                                // expense row budgeted at 500 with 300 executed adds 200, and an
                                // income row with 1000 executed adds 1000, which shows "1200.00"
                                // after the current_bal text. Rows of any other category add
                                // nothing.
                                for (i in budgetList.indices) {
                                    // calculate total of the account , balance
                                    val category = budgetList[i].category
                                    if (category == HelperMethod.BudgetReportType.EXPENSE) {
                                        totalBalance += (budgetList[i].budgeted_amount!! - budgetList[i].executed_amount!!).toInt()
                                    } else if (category == HelperMethod.BudgetReportType.INCOME) {
                                        totalBalance += budgetList[i].executed_amount!!.toInt()

                                    } else if (category == HelperMethod.BudgetReportType.RESERVE) {
                                        totalBalance += budgetList[i].executed_amount!!.toInt()

                                    }
                                }
                                txtTotal.text = String.format(
                                    "%s %.2f",
                                    getString(R.string.current_bal),
                                    totalBalance.toFloat()
                                )

                            }
                            // FAIL clears the data and hides the two texts, but leaves txtTotal at
                            // the zero set before the request.
                            WebConstants.FAIL -> {
                                // clear previos data
                                valuesBudget.clear()
                                valuesExecuted.clear()
                                lables = ArrayList()
                                budgetList.clear()
                                chart.clear()
                                chart.setNoDataText("")
                                txtMoney.visibility = View.GONE
                                txtBudget.visibility = View.GONE
                            }
                        }
                    } else {
                        // For a non-successful HTTP reply, the alert is shown and the total and
                        // texts are reset, but the chart's old data is kept.
                        AlertPopUP.showAlertCustom(
                            requireContext(),
                            getString(R.string.app_name),
                            getString(R.string.failure_message),
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                        )
                        txtMoney.visibility = View.GONE
                        txtBudget.visibility = View.GONE
                        txtTotal.text = String.format(
                            "%s %.2f",
                            getString(R.string.current_bal),
                            0.0
                        )
                        chart.setNoDataText("")
                    }
                }
            })
    }

    /**
     * For each row, the larger of budgeted and executed is compared against the running extremes;
     * for example, budgeted 800 and executed 1000 compares 1000. The same pass adds each row's
     * label and bars in order, so lables and the entry lists share indexes. Each row needs a
     * non-null account and both amounts, or the !! calls throw.
     */
    private fun manageMaxMinValues(budgetList: ArrayList<BudgetModel>) {
        totalBalance = 0
        maxValue = 0
        minValue = 0
        for (i in budgetList.indices) {
            Log.e("MINMAX", "budget : " + budgetList[i].budgeted_amount)
            Log.e("MINMAX", "executed : " + budgetList[i].executed_amount)
            //Calculate MAX- MIN
            if (budgetList[i].budgeted_amount!! < budgetList[i].executed_amount!!) {
                if (budgetList[i].executed_amount!! > maxValue) {
                    maxValue = budgetList[i].executed_amount!!.toInt()
                }
                if (budgetList[i].executed_amount!! < minValue) {
                    minValue = budgetList[i].executed_amount!!.toInt()
                }

            } else {
                if (budgetList[i].budgeted_amount!! > maxValue) {
                    maxValue = budgetList[i].budgeted_amount!!.toInt()
                }
                if (budgetList[i].budgeted_amount!! < minValue) {
                    minValue = budgetList[i].budgeted_amount!!.toInt()
                }
            }

            //Add lables in bar Chart x axis
            manageLable(budgetList[i].account!! + " " + budgetList[i].budgeted_amount!!.toInt().toString())
            addDataInChart(budgetList[i], i)
        }
        Log.e("MINMAX", "FINAL :" + minValue + ": " + maxValue)
    }
    /**
     * Rejoins the words, each with a leading space, and inserts a newline after every second word.
     * For example, "Office Rent 1200" becomes " Office Rent\n 1200". The label is appended to
     * lables, so this must run before addDataInChart reads lables.size.
     */
    private fun manageLable(accountName: String) {
        var partialAccountName = ""
        val words = accountName.split(" ")
        Log.e("SIZEEEE", words.size.toString()+" "+accountName)
        var j = 0
        for (i in words.indices) {
            Log.e("SIZEEEE", words[i])
            partialAccountName = "$partialAccountName ${words[i]}"

            j++
            Log.e("SIZEEEE", partialAccountName.toString())
            Log.e("SIZEEEE", j.toString())
            //check for line break
            if (j == 2) {
                partialAccountName = "$partialAccountName\n"
                Log.e("SIZEEEE", "if$partialAccountName")
                j = 0
            }
        }
        lables.add(partialAccountName)

    }

  /**
   * Runs once per row. It appends that row's two entries and builds a new two-set BarData over the
   * full accumulated lists, so after the last row the chart holds every row. Budgeted bars use
   * colorPrimary and executed bars are red.
   */
  private fun addDataInChart(budget: BudgetModel, index: Int) {
        valuesBudget.add(BarEntry(index.toFloat(), budget.budgeted_amount!!.toFloat()))
        valuesExecuted.add(BarEntry(index.toFloat(), budget.executed_amount!!.toFloat()))
        val setComp1 = BarDataSet(valuesBudget, "")
        val setComp2 = BarDataSet(valuesExecuted, "")
        setComp1.color = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        setComp2.color = Color.RED
        val data = BarData(setComp1, setComp2)
        data.setValueFormatter(LargeValueFormatter())
        chart.data = data
        // This applies the width from the previous setUpChart; setUpChart below recomputes it for
        // the current label count.
        chart.barData.barWidth = barWidth // set custom bar width
        chart.legend.isEnabled = false // hide the legend
        // Once a fourth label exists, the view shows at most two x units, which is two groups, and
        // scrolls back to the start.
        if(lables.size > 3) {
            chart.setVisibleXRangeMaximum(2f)
            chart.moveViewToX(0f)
        }
        // Each call restarts the 2000 ms vertical animation.
        chart.animateY(2000)
        setUpChart()
        chart.invalidate()
    }

    /**
     * The call is cancelled here and again in onDestroy, so a late callback finds it cancelled or
     * finds no view.
     */
    override fun onDetach() {
        if(call != null) {
            call!!.cancel()
        }
        Log.e("TEST123","onDetach")
        super.onDetach()
    }

    override fun onDestroy() {
        Log.e("TEST123","onDestroy")
        if(call != null) {
            call!!.cancel()
        }
        super.onDestroy()
    }

}
