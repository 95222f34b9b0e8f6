/*
 * Shows a yearly expense report for the logged-in user and property. When the hosting
 * ReportDetailActivity publishes a selection map with a "year" key, the fragment posts a report
 * request for that year and fills a list with the returned expense rows and their summed total.
 * Pulling down from the top repeats the request for the year stored in strDate. isSwipe decides
 * whether the loading state uses the refresh spinner or a "please wait" message. userModel is read
 * from preferences in onViewCreated, before any request can be sent.
 */
package py.com.linco.abitapp.fragment.ReportModule.ExpenseReport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.adapter.ExpenseYearlyAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.ExpenseModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YearlyExpenseReortFragment : BaseFragment() {

    private var userModel: UserModel? = null
    private var expenseList: MutableList<ExpenseModel> = mutableListOf()
    /**
     * Kept across view rebuilds so setUpRecyclview can reuse it instead of building a new adapter.
     */
    var expensAdapter: ExpenseYearlyAdapter? = null
    /**
     * True while a pull-to-refresh request is running, so callGetExpenseDataApi shows the spinner
     * instead of the waiting text.
     */
    private var isSwipe = false
    /**
     * Last year received from the activity. The refresh listener resends it, and it stays empty
     * until a first "year" selection arrives.
     */
    private var strDate: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            view.findViewById<RecyclerView>(R.id.recyclviewReport)?.layoutManager = LinearLayoutManager(context)
            // userModel must be loaded here, because every request built later reads its id.
            userModel = HelperMethod.getPreferenceObjectJson(it, "loggedin_user_data", UserModel::class.java) as UserModel

            // The total bar is coloured red for this expense view.
            view.findViewById<TextView>(R.id.txtTotal).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_red))
            // LiveData only delivers values to an observer whose owner is at least started, which
            // comes after onViewCreated. So setUpRecyclview below has created the adapter before
            // any reply can use expensAdapter.
            observSelectedData()
            setUpRecyclview()


            view.findViewById<SwipyRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object :
                    SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                    // Only a pull from the top reloads the data. Other directions leave the layout
                    // as it is.
                    if (direction== SwipyRefreshLayoutDirection.TOP){
                        isSwipe = true
                        if (HelperMethod.isConnected(context!!)){
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                            callGetExpenseDataApi(strDate)
                        } else{
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                        }
                    }
                }
            })
        }

    }

    private fun observSelectedData() {
        // Scans the published map for a "year" key. Maps without one, such as a month selection,
        // trigger nothing.
        val observer = Observer<Map<String, String>> { t ->
            for ((key) in t) {
                if (key == "year") {
                    if (HelperMethod.isConnected(context!!)) {
                        // Clears isSwipe so this load shows the waiting text rather than the
                        // refresh spinner.
                        isSwipe = false
                        callGetExpenseDataApi(t.getValue("year"))
                        // Stored after the call so that later pull-to-refresh requests reuse the
                        // same year.
                        strDate = t.getValue("year")
                    } else {
                        requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                    }
                    break
                }
            }
        }
        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, observer)
    }

    private fun callGetExpenseDataApi(strYear: String) {
        // Closes any dialog still open, such as an alert from an earlier failed load, before the
        // new request starts.
        AlertPopUP.dismissDialog()
        if (isSwipe){
            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = true
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.GONE
        } else{
            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.please_wait)
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.GONE
        }
        // Resets the total to "0.0" while loading so the previous year's sum is not shown beside
        // the new request.
        requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s", getString(R.string.total_expense), "0.0")

        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel?.id)
        jsonObject.addProperty("property_id", HelperMethod.getPreference(context!!, "property_id"))
        // The report type is fixed to "year". report_date carries whatever string the activity
        // published or strDate held.
        jsonObject.addProperty("report_type", "year")
        jsonObject.addProperty("report_date", strYear)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))

        apiInterface!!.getExpenseReport(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The view may be destroyed or the fragment detached by the time the reply
                // arrives, and requireView would throw then, so a reply with no view is dropped.
                if (view != null) {
                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.failure_message)
                    AlertPopUP.showAlertCustom(context!!, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
                }
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view != null) {
                    // A non-2xx HTTP reply goes to the else branch and is shown like a network
                    // failure.
                    if (response.isSuccessful) {
                        // Called before the status is read, so the message is hidden for every
                        // successful HTTP reply. The branches below show it again where needed,
                        // and a status that is neither FAIL nor SUCCESS leaves it hidden with the
                        // list shown.
                        hideText()
                        val status: Int = response.body()!!.get("status").asInt
                        // Cleared before the status check, so the FAIL branch redraws the adapter
                        // from an emptied list.
                        expenseList.clear()

                        when (status) {
                            WebConstants.FAIL -> {
                                expensAdapter!!.notifyDataSetChanged()
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_expense_year)
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }

                            WebConstants.SUCCESS -> {
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE

                                val data = response.body()!!.getAsJsonArray("expense")
                                val gson = Gson()
                                val listType = object : TypeToken<List<ExpenseModel>>() {}.type
                                // Replaces expenseList with the list Gson builds, instead of
                                // filling the old one. The new list is then handed to the adapter
                                // through setList.
                                expenseList = gson.fromJson(data.toString(), listType)

                                // Sums every amount. For example, rows of 120.5 and 79.5 give
                                // 200.0, which is shown below as the total label, the stored
                                // currency and 200 in the helper's number format.
                                var total = 0.0
                                for (i in 0 until expenseList.size) {
                                    total += expenseList[i].amount!!
                                }

                                expensAdapter!!.setList(expenseList)
                                // An empty "expense" array still arrives as SUCCESS. It shows the
                                // no-expense text, with a total of zero, above the empty list.
                                if (expenseList.size == 0) {

                                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_expense_year)
                                }
                                requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %s", getString(R.string.total_expense), HelperMethod.getPreference(context, "currency"), HelperMethod.getFormatter().format(total).toString())
                                // The list is made visible even when empty, so the message and the
                                // total bar appear together.
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE


                            }

                            else -> {
                            }
                        }

                    } else {
                        // Stops the spinner that a pull-to-refresh may have started, then reports
                        // the failure both in the message view and as a popup.
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                        requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.failure_message)
                        AlertPopUP.showAlertCustom(context!!, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
                    }
                }
            }
        })
    }

    private fun showText(msg: String) {
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtMessage)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtMessage)!!.text = msg
    }

    /**
     * Puts the screen in its list state. onResponse calls it before deciding which message, if
     * any, to show.
     */
    private fun hideText() {
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtMessage)?.visibility = View.GONE
    }

    /**
     * Runs on every onViewCreated, so a recreated view gets the adapter and the data it already
     * holds.
     */
    private fun setUpRecyclview() {
        // The adapter is created once and set again on the list of a rebuilt view.
        if (expensAdapter == null) {
            expensAdapter = ExpenseYearlyAdapter(context!!, expenseList )
        } else
            expensAdapter!!.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter = expensAdapter

    }
}
