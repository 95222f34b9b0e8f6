/*
 * Shows a grouped bar chart that compares the budgeted and executed amount of each account for the
 * month chosen in the hosting ReportDetailActivity, along with a balance total. onViewCreated
 * loads the stored user and observes the activity's selection LiveData. Each "month" value sends a
 * Retrofit request for that month. A successful answer clears the shared entry lists, labels and
 * chart, parses the "budget" array into budgetList, and then has manageMaxMinValues walk it,
 * adding one label and one pair of bar entries per account; after each pair, addDataInChart
 * rebuilds the data and reapplies setUpChart. The pending call is kept in a field so that a newer
 * month, onDestroy or onDetach can cancel it.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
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

/************************************************************************
 * MonthlyBudgetBarChartFragment is use to show monthly bar chart.
 ***********************************************************************/

class MonthlyBudgetBarChartFragment : BaseFragment() {
    /**
     * Filled in initView from the stored user; its id is sent as user_id in each request.
     */
    private var userModel: UserModel? = null
    /**
     * Accounts from the latest successful response, in the order the server sent them; a bar
     * group's index is its position here.
     */
    private var budgetList = mutableListOf<BudgetModel>()
    /**
     * Budgeted-amount entries, one per account, with x set to the account's index in budgetList.
     */
    private var valuesBudget: MutableList<BarEntry> = mutableListOf()
    /**
     * Executed-amount entries, kept in step with valuesBudget so both data sets have one entry per
     * account.
     */
    private var valuesExecuted: MutableList<BarEntry> = mutableListOf()
    /**
     * One axis label per bar group, in the same order as the entries; it is first assigned when a
     * FAIL or SUCCESS response arrives.
     */
    private lateinit var lables: MutableList<String>
    /**
     * Space left between bar groups; setUpChart recomputes it from the number of labels.
     */
    private var groupSpace = 0.05f
    /**
     * Width of each of the two bars in a group; it is derived from groupSpace and barSpace in
     * setUpChart.
     */
    private var barWidth = 0.5f
    private var barSpace = 0f
    /**
     * Largest budgeted or executed amount seen, truncated to Int; setUpChart uses it to set the
     * left axis step.
     */
    private var maxValue = 0
    private var minValue = 0
    /**
     * The latest request, kept so it can be cancelled.
     */
    var call: Call<JsonObject>? = null
    /**
     * Balance shown in txtTotal; it is summed in the SUCCESS branch after manageMaxMinValues or
     * the empty-list branch resets it to 0.
     */
    var totalBalance = 0
    /**********************************************************************
     * Method to create view
     *********************************************************************/
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_monthly_budget_bar_chart, container, false)
    }
    /**********************************************************************
     * on View Created  is use to create initial view
     *********************************************************************/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs only while the fragment has a context, because initView and the observer both
        // dereference it with !!.
        if (context != null) {
            initView()
            observSelectedData()
        }
    }
    /**********************************************************************
     * initView is use to get initial data for work further
     *********************************************************************/
    private fun initView() {
        // Needs a user object stored under "loggedin_user_data"; a null result would fail the
        // non-null cast.
        userModel = HelperMethod.getPreferenceObjectJson<UserModel>(context!!, "loggedin_user_data", UserModel::class.java) as UserModel
    }
    /**********************************************************************
     * setUpChart  is use to set chart
     *********************************************************************/
    private fun setUpChart() {
        // Disables zooming, scaling, shadows and the grid background, so the chart shows only the
        // grouped bars.
        chart.description = null
        chart.setPinchZoom(false)
        chart.setScaleEnabled(false)
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)
        // Each label is one bar group, so the label count is also the group count used for the
        // axis width.
        val groupCount = lables.size
        val l: Legend = chart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.yOffset = 0f
        l.xOffset = 0f
        l.yEntrySpace = 0f
        l.textSize = 8f

        // Fewer groups get wider gaps so that a lone group doesn't stretch across the chart: 1
        // label gives 0.7, 2 give 0.4, and 3 or more give 0.3.
        if (lables.size == 1) {
            groupSpace = .7f
        } else if (lables.size < 3) {
            groupSpace = .4f
        } else {
            groupSpace = 0.3f
        }
        // Two bars per group plus the gap fill one x unit. For example, groupSpace 0.3 gives (1 -
        // 0.3) / 2 - 0 = 0.35, and 0.7 gives 0.15.
        barWidth = (1f - groupSpace) / 2 - barSpace
        // The width is applied only when it is not negative, which could happen only if barSpace
        // grew past the half-gap.
        if (barWidth >= 0) {
            chart.barData.barWidth = barWidth
        }

        // restrict the x-axis range
        val xAxis: XAxis = chart.xAxis
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setDrawGridLines(false)

        xAxis.axisMinimum = 0f
        // getGroupWidth is data set count × (barWidth + barSpace) + groupSpace, which is 2 × 0.35
        // + 0.3 = 1 for three labels, so the axis ends at 3, one unit per group.
        xAxis.axisMaximum = 0 + chart.barData.getGroupWidth(groupSpace, barSpace) * groupCount

        xAxis.setCenterAxisLabels(true)
        // Moves the entries so the first group starts at x = 0; this must follow the barWidth
        // change so the groups line up with the axis range set above.
        chart.groupBars(0f, groupSpace, barSpace)
        val barData = chart.data
        // Tapping a bar does not highlight it.
        barData.isHighlightEnabled = false
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Each integer x maps to the label at that index, and setCenterAxisLabels puts the label
        // under the middle of its group.
        xAxis.valueFormatter = IndexAxisValueFormatter(lables)
        chart.setXAxisRenderer(
            CustomXLables(
                chart.viewPortHandler, chart.xAxis,
                chart.getTransformer(YAxis.AxisDependency.RIGHT)
            )
        )
        // Leaves room below the chart for the x labels, which manageLable breaks over several
        // lines.
        chart.setExtraBottomOffset(50f)
        val rightAxis: YAxis = chart.axisRight
        rightAxis.isEnabled = false
        val leftAxis: YAxis = chart.axisLeft
        // Left axis step is a tenth of the largest amount; for example, a maxValue of 5000 gives
        // ticks at least 500 apart.
        leftAxis.granularity = maxValue.toFloat() / 10
        leftAxis.isGranularityEnabled = true

        leftAxis.valueFormatter = LargeValueFormatter()
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceTop = 15f
        leftAxis.axisMinimum = 0f
    }
    /**********************************************************************
     * observSelectedData is use to get updated data
     *********************************************************************/
    @SuppressLint("SetTextI18n")
    private fun observSelectedData() {
        // Observes with the fragment as lifecycle owner, and the cast requires the host activity
        // to be ReportDetailActivity. The observer acts only on the "month" key and ignores any
        // other key.
        val selObserver = Observer<Map<String, String>> { mapData ->
            // update UI
            for (key in mapData.keys) {
                when (key) {
                    "month" -> {
                        // Without a connection, no request is made and the current chart is left
                        // as it is.
                        if (HelperMethod.isConnected(context!!)) {
                            callGetBudgetDataApi(mapData.getValue("month"))
                        } else {
                            AlertPopUP.showAlertCustom(context = context!!, title = getString(R.string.app_name),
                                description = getString(R.string.no_connection), animationType = AnimationHelper.AnimationType.FADE, positvebtnName = getString(
                                    R.string.ok), negativebtnName = null, outSideTouchToClose = true, dialogResponse = null)
                        }
                    }
                }
            }
        }
        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, selObserver)
    }
    /**********************************************************************
     * callGetBudgetDataApi is use to call get budget data api and update chart
     *********************************************************************/
    @SuppressLint("SetTextI18n")
    private fun callGetBudgetDataApi(selectedObject: String) {
        // Shows a zero balance while the request is pending, formatted as the label followed by
        // two decimals.
        txtTotal.text = String.format("%s %.2f", getString(R.string.current_bal), 0.0)

        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel?.id)
        jsonObject.addProperty("property_id", HelperMethod.getPreference(context!!, "property_id"))
        jsonObject.addProperty("report_type", "month")
        jsonObject.addProperty("report_date", selectedObject)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))
        jsonObject.addProperty("location_id",  HelperMethod.getPreference(context!!, "location_id"))

        // A month picked before the last answer came cancels that request, so its late answer
        // can't cover this month.
        call?.cancel()
        call = apiInterface!!.getBudgetData(jsonObject)
        call?.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The response can arrive after the view is destroyed or the fragment detached,
                // and then no view or context is touched.
                if (view != null) {
                    if (response.isSuccessful) {
                        val jsonResponse = response.body()!!
                        // Only FAIL and SUCCESS statuses are handled; any other status leaves the
                        // views unchanged.
                        when (jsonResponse["status"].asInt) {
                            WebConstants.FAIL -> {
                                // On FAIL, all shared state is reset and the chart is emptied,
                                // with no placeholder text.
                                txtTotal.text =
                                    String.format("%s %.2f", getString(R.string.current_bal), 0.0)
                                valuesBudget.clear()
                                valuesExecuted.clear()
                                lables = mutableListOf()
                                budgetList.clear()
                                chart.clear()
                                // An empty string suppresses the chart's default no-data message.
                                chart.setNoDataText("")
                                txtMoney.visibility = View.GONE
                                txtBudget.visibility = View.GONE
                            }
                            WebConstants.SUCCESS -> {
                                txtMoney.visibility = View.VISIBLE
                                txtBudget.visibility = View.VISIBLE
                                chart.setNoDataText("")
                                // Old entries and labels are dropped before refilling; otherwise
                                // the new month's bars would be appended to the previous month's.
                                valuesBudget.clear()
                                valuesExecuted.clear()
                                lables = mutableListOf()
                                budgetList.clear()
                                chart.clear()
                                chart.invalidate()
                                Log.e("RESPONSEREPORTYRR", response.body().toString())

                                // Replaces budgetList with a new list parsed from the "budget"
                                // array of the response.
                                budgetList = Gson().fromJson<MutableList<BudgetModel>>(
                                        jsonResponse.getAsJsonArray("budget").toString(),
                                        object : TypeToken<List<BudgetModel>>() {

                                        }.type
                                    )
                                // With no accounts, manageMaxMinValues is skipped, so the balance
                                // is reset here and the total shows 0.00.
                                if (budgetList.size == 0) {
                                    valuesBudget.clear()
                                    valuesExecuted.clear()
                                    lables = mutableListOf()
                                    budgetList.clear()
                                    chart.clear()
                                    chart.invalidate()
                                    totalBalance = 0
                                } else {
                                    manageMaxMinValues(budgetList)
                                }

                                // Adds up the balance by category. For example, an expense with
                                // 1000 budgeted and 400 executed adds 600, and an income with 2000
                                // executed adds 2000, for a total of 2600. Items in any other
                                // category add nothing.
                                for (i in 0 until budgetList.size) {
                                    when (budgetList[i].category) {
                                        HelperMethod.BudgetReportType.EXPENSE -> {
                                            // For expenses, the unspent part of the budget counts;
                                            // the difference is truncated to Int.
                                            totalBalance += (budgetList[i].budgeted_amount!! - budgetList[i].executed_amount!!).toInt()
                                        }
                                        HelperMethod.BudgetReportType.INCOME -> {
                                            totalBalance += budgetList[i].executed_amount!!.toInt()
                                        }
                                        HelperMethod.BudgetReportType.RESERVE -> {
                                            totalBalance += budgetList[i].executed_amount!!.toInt()
                                        }
                                    }
                                }

                                txtTotal.text = String.format(
                                    "%s %.2f",
                                    getString(R.string.current_bal),
                                    totalBalance.toFloat()
                                )
                            }
                        }
                    } else {
                        // An HTTP error shows an alert and hides the money and budget views but
                        // keeps the last chart drawn.
                        AlertPopUP.showAlertCustom(context = context!!, title = getString(R.string.app_name),
                            description = getString(R.string.failure_message), animationType = AnimationHelper.AnimationType.FADE, positvebtnName = getString(
                                R.string.ok), negativebtnName = null, outSideTouchToClose = true, dialogResponse = null)
                        txtMoney.visibility = View.GONE
                        txtBudget.visibility = View.GONE
                        chart.setNoDataText("")
                    }
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // A request cancelled in onDestroy, onDetach or for a newer month also ends here,
                // and those cancellations leave the views untouched.
                if (view != null && !call.isCanceled) {
                    txtMoney.visibility = View.GONE
                    txtBudget.visibility = View.GONE
                    txtTotal.text =
                        String.format("%s %.2f", getString(R.string.current_bal), 0.0)
                }
            }
        })
    }
    /**********************************************************************
     * manageMaxMinValues is use to get min max values
     *********************************************************************/
    private fun manageMaxMinValues(budgetList: MutableList<BudgetModel>) {
        // Resets the balance and bounds at the start of each new list, so earlier months don't
        // carry over.
        totalBalance = 0
        maxValue = 0
        minValue = 0

        for (i in 0 until budgetList.size) {
            Log.e("MINMAX",
                "budget : " + budgetList[i].budgeted_amount.toString()
            )
            Log.e("MINMAX",
                "executed : " + budgetList[i].executed_amount.toString()
            )
            // Only the larger of the two amounts can raise maxValue; for example, 1000 budgeted
            // and 1200 executed gives 1200.
            if (budgetList[i].budgeted_amount!! < budgetList[i].executed_amount!!) {
                if (budgetList[i].executed_amount!! > maxValue) {
                    maxValue = budgetList[i].executed_amount!!.toInt()
                }
                // minValue starts at 0, so only negative amounts lower it.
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

            // The label is the account name plus its budgeted amount as an Int, and it must be
            // added before addDataInChart, because setUpChart reads the label count.
            manageLable(budgetList[i].account!! +" "+budgetList[i].budgeted_amount!!.toInt().toString())

            addDataInChart(budgetList[i], i)
        }
    }
    /**********************************************************************
     * manageLable is use to manage accountName
     *********************************************************************/
    private fun manageLable(accountName: String) {
        // Each word gets a leading space, and a line break follows every second word. For example,
        // "Rent house 2000" becomes " Rent house\n 2000", and "Food 1500" becomes " Food 1500\n".
        var accNames = ""
        var count = 0
        val words = accountName.split(" ")
        // break the label after every two words
        for (index in 0..(words.size - 1)) {
            accNames += " " + words[index]
            count++

            if (count == 2) {
                accNames += "\n"
                count = 0
            }
        }
        lables.add(accNames)
    }
    /**********************************************************************
     * addDataInChart is use to show data in chart
     *********************************************************************/
    private fun addDataInChart(budget: BudgetModel, i: Int) {
        // Uses the account index as x; groupBars in setUpChart later shifts the entries into their
        // group slots.
        valuesBudget.add(BarEntry(i.toFloat(), budget.budgeted_amount!!.toFloat()))
        valuesExecuted.add(BarEntry(i.toFloat(), budget.executed_amount!!.toFloat()))

        // Both sets are rebuilt from the whole lists collected so far, so after the last account
        // the chart holds every pair. The set labels are empty because the legend is hidden.
        val set1 = BarDataSet(valuesBudget, "")
        val set2 = BarDataSet(valuesExecuted, "")
        set1.color = ContextCompat.getColor(context!!, R.color.colorPrimary)
        set2.color = Color.RED

        val dataSets = arrayOf<IBarDataSet>(set1, set2)
        val data = BarData(*dataSets)
        data.valueFormatter = LargeValueFormatter()
        chart.data = data
        // This applies the width left by the previous setUpChart, which begins at 0.5; setUpChart
        // then recalculates it for the current label count.
        chart.barData.barWidth = barWidth
        chart.legend.isEnabled = false
        // restrict the x-axis range
        if (lables.size > 3) {
            // Each group is one x unit wide, so only two groups are visible at once, and the view
            // starts at the first group.
            chart.setVisibleXRangeMaximum(2f)
            chart.moveViewToX(0f)
        }
        chart.animateY(2000)
        // Has to run after chart.data is set, because setUpChart reads chart.barData for its width
        // and grouping.
        setUpChart()
        chart.invalidate()
    }
    /**********************************************************************
     * onDestroy is use to cancel api while release
     *********************************************************************/
    override fun onDestroy() {
        Log.e("TEST123", "onDestroy")
        if (call != null) {
            // Stops a pending request when the fragment is destroyed; onFailure then sees a
            // cancelled call and does not touch the views.
            call!!.cancel()
        }
        super.onDestroy()
    }

    override fun onDetach() {
        if (call != null) {
            // Also cancels when the fragment detaches, so a late response doesn't need the context
            // that is now gone.
            call!!.cancel()
        }
        Log.e("TEST123", "onDetach")
        super.onDetach()
    }
}
