/*
 * Shows a monthly expense report. It watches the month picked in the host ReportDetailActivity and
 * posts a report request for that month. It groups the returned expenses by budget id and hands
 * the grouped map and its ordered key list to an ExpenseAdapter. A total line and a message view
 * show loading, empty and error states. A top pull-to-refresh repeats the request for the last
 * picked month, and isSwipe decides whether loading shows as the refresh spinner or as the "please
 * wait" message.
 */
package py.com.linco.abitapp.ReportModule.BudgetReport

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import kotlinx.android.synthetic.main.fragment_report_detail.*
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.adapter.ExpenseAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.ExpenseModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MonthlyExpenseReportFragment : BaseFragment() {


    /**
     * Read from preferences when the view is created; its id is sent as user_id in every report
     * request.
     */
    private var userModel :UserModel?=null
    private var expenseList: MutableList<ExpenseModel> = ArrayList()
    /**
     * True when the current request came from a pull-to-refresh, so loading is shown by the
     * spinner rather than the message view; observer-driven requests set it back to false.
     */
    private var  isSwipe = false
    /**
     * Last month value received from the activity; the refresh listener reuses it, so a refresh
     * repeats the most recently picked month.
     */
    private var strDate=""
    var expensAdapter: ExpenseAdapter? = null
    /**
     * Budget id to that budget's expenses, rebuilt on every response; the adapter is given this
     * same map instance.
     */
    var expenseHashMap: MutableMap<String, MutableList<ExpenseModel>> = HashMap()
    /**
     * Each budget id once, in the order it first appears in the response, because the HashMap
     * itself keeps no order; the adapter gets it alongside the map.
     */
    var keys= mutableListOf<String>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context!=null) {

            recyclviewReport?.layoutManager = LinearLayoutManager(context)
            userModel =
                HelperMethod.getPreferenceObjectJson(context!!, "loggedin_user_data",
                    UserModel::class.java) as UserModel
            // Total bar is always red for this expense view.
            txtTotal.setBackgroundColor(ContextCompat.getColor(context!!,R.color.color_red))
            observSelectedData()
            // Only the TOP direction is handled; other directions fall through the when with no
            // action.
            swipeLayout.setOnRefreshListener {
                when (it) {
                    SwipyRefreshLayoutDirection.TOP -> {
                        // Set before the call so callGetExpenseDataApi shows the spinner instead
                        // of the "please wait" message.
                        isSwipe = true
                        if (HelperMethod.isConnected(context!!)) {
                            txtMessage.visibility = View.GONE
                            callGetExpenseDataApi(strDate)
                        } else {
                            swipeLayout.isRefreshing = false
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text=getString(R.string.no_connection)

                        }
                    }
                }
            }
        }
    }


    private fun observSelectedData() {

        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this,
            Observer {

                // Only the "month" entry of the selected map triggers a request; return@forEach
                // acts as continue, so any other keys are still visited but ignored.
                it.keys.forEach {key->
                    if(key=="month") {

                        if (HelperMethod.isConnected(context!!)) {
                            isSwipe = false
                            // The month is passed directly, so storing strDate after the call does
                            // not affect this request.
                            callGetExpenseDataApi(it.getValue("month"))
                            strDate=it.getValue("month")
                        } else {

                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text=getString(R.string.no_connection)

                        }
                        return@forEach
                    }

            }
            })

    }

    private fun callGetExpenseDataApi(strMonth: String) {
        // Closes any alert left open from an earlier failure before starting a new request.
        AlertPopUP.dismissDialog()
        if (isSwipe) {
            swipeLayout.isRefreshing = true
            recyclviewReport.visibility = View.GONE
        } else {
            txtMessage.visibility = View.VISIBLE
            txtMessage.text=getString(R.string.please_wait)
            recyclviewReport.visibility = View.GONE

        }

        // Resets the total to 0.0 while loading so the previous month's total is not shown against
        // the new month.
        txtTotal.text = String.format("%s %s %s",
            getString(R.string.total_expense),HelperMethod.getPreference(context,"currency"),"0.0")


        val jsonObject = JsonObject()

        jsonObject.addProperty("user_id", userModel?.id)
        jsonObject.addProperty("property_id", HelperMethod.getPreference(context!!,"property_id"))
        jsonObject.addProperty("report_type", "month")
        jsonObject.addProperty("report_date", strMonth)
        jsonObject.addProperty(
                "user_language",
                HelperMethod.getCurrentLanguage(context!!)
        )

        // The request runs asynchronously; results arrive in onResponse or onFailure on the
        // callback.
        apiInterface!!.getExpenseReport(jsonObject).enqueue(object :
            Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The reply can arrive after the fragment has lost its view or context, and then
                // every UI update is skipped.
                if (view != null) {
                    if (response.isSuccessful) {
                        // Status comes from the JSON body; an unsuccessful HTTP response is
                        // handled in the else branch instead.
                        val status = response.body()!!.get("status").asInt

                        // Clearing before the status check means a FAIL status also leaves the
                        // list empty.
                        expenseHashMap.clear()
                        keys.clear()
                        expenseList.clear()
                        when (status) {

                            WebConstants.FAIL -> {
                                // Rebuilds the adapter over the just-cleared map and keys so rows
                                // from the previous month disappear.
                                setUpRecyclview()
                                swipeLayout.isRefreshing = false
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text=getString(R.string.no_expense_month)
                                recyclviewReport.visibility = View.VISIBLE
                            }

                            WebConstants.SUCCESS -> {
                                if(isSwipe){
                                    swipeLayout.isRefreshing = false
                                }
                                txtMessage.visibility = View.GONE
                                val expenseArray = response.body()!!.getAsJsonArray("expense")
                                Log.e("EXPENSE",response.body().toString())

                                val gson = Gson()
                                val type = object : TypeToken<List<ExpenseModel>>() {}.getType()
                                // Replaces expenseList with a new list parsed from the "expense"
                                // array.
                                expenseList = gson.fromJson(expenseArray.toString(), type)
                                var total=0.0
                                // Group expenses by budget id; keys keeps the order budgets first appear in
                                for (i in expenseList.indices) {
                                    // Example: expenses A (budget "3", 10.0), B (budget "5", 4.5),
                                    // C (budget "3", 2.0) give keys ["3","5"], map "3"→[A,C],
                                    // "5"→[B], total 16.5.
                                    total += expenseList[i].amount!!
                                    if (expenseHashMap.containsKey(expenseList[i].budget_id!!)) {

                                        expenseHashMap.get(expenseList[i].budget_id!!)!!
                                                .add(expenseList[i])
                                        Log.e("VKA88", expenseHashMap.get(expenseList[i].budget_id!!)!!.size.toString())
                                    } else {
                                        val catagoryList  = mutableListOf<ExpenseModel>()
                                        catagoryList.add(expenseList[i])
                                        keys.add(expenseList[i].budget_id!!)
                                        expenseHashMap.put(expenseList[i].budget_id!!, catagoryList)
                                        Log.e("VKA88", "else" + catagoryList.size.toString())
                                    }

                                }

                                setUpRecyclview()

                                printMap()

                                // A successful reply with an empty array stops the spinner even
                                // when the request was not a swipe and shows the no-record message
                                // over the empty list.
                                if(expenseList.size==0){
                                    swipeLayout.isRefreshing=false
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text=getString(R.string.no_record_found)
                                }
                                // Formats the summed amount with the shared formatter and the
                                // stored currency.
                                txtTotal.text = String.format("%s %s %s",
                                    getString(R.string.total_expense),HelperMethod.getPreference(context,"currency"),
                                    HelperMethod.getFormatter().format(total).toString())
                                recyclviewReport.visibility = View.VISIBLE
                            }

                        }
                    } else {
                        // HTTP error: stops any spinner, shows the no-expense message and a
                        // failure alert; the list keeps whatever adapter it had.
                        swipeLayout.isRefreshing = false
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text=getString(R.string.no_expense_month)
                        AlertPopUP.showAlertCustom(
                            context!!,
                            getString(R.string.app_name),
                            getString(R.string.failure_message),
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null)
                    }
                }
            }

            // Network or conversion failure: shows the alert, stops the spinner and puts the
            // failure text in the message view.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view != null) {
                    AlertPopUP.showAlertCustom(
                        context!!,
                        getString(R.string.app_name),
                        getString(R.string.failure_message),
                        AnimationHelper.AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true,
                        null)

                    swipeLayout.isRefreshing = false
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text=getString(R.string.failure_message)
                }
            }
        })
    }

    /**
     * Shows only the message view with the given text and hides the list.
     */
    private fun showText(msg:String){
        recyclviewReport.visibility = View.GONE
        txtMessage.visibility = View.VISIBLE
        txtMessage.text = msg
    }

    /**
     * Reverse of showText: shows the list and hides the message view.
     */
    private fun hideText(){
        recyclviewReport.visibility = View.VISIBLE
        txtMessage.visibility = View.GONE
    }

    /**
     * Builds a new adapter on each call, passing the live map, key list and this fragment, so the
     * list always reflects the latest grouping.
     */
    private fun setUpRecyclview() {
        expensAdapter = ExpenseAdapter(
            context!!,
            expenseHashMap, keys
            ,
            this)
        recyclviewReport.adapter = expensAdapter

    }

    /**
     * Logs each budget id with its expense count after grouping.
     */
    fun printMap() {
        for (entry in expenseHashMap.entries) {
            Log.e("MAPVALUES", "key" + entry.key.toString() + " ::: values : " + entry.value.size.toString())
        }
    }

}
