/*
 * Shows a monthly sales report as a list with a total line. The month comes from the hosting
 * ReportDetailActivity's selectedMonthOrYear, and a top pull-down repeats the last request with
 * the stored strDate. Each request posts the stored user id, property id, report type "month",
 * date and language. The response then either fills SaleReportAdapter and sums the amounts, or
 * shows a message. The isSwipe flag decides which loading indicator is shown and whether the
 * refresh spinner is stopped when the answer arrives: observer loads clear it, top swipes set it.
 */
package py.com.linco.abitapp.fragment.ReportModule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.adapter.SaleReportAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.SaleReportModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MonthlySaleReportFragment: BaseFragment() {

    /**
     * Starts as the instance handed to the adapter; a successful response replaces it with a newly
     * parsed list, which is why every update also goes through setListForSale.
     */
    private var saleList:MutableList<SaleReportModel> = mutableListOf()
    /**
     * True only for loads started by a top swipe; the response handlers read it to decide whether
     * to stop the refresh spinner.
     */
    private var isSwipe = false
    var saleReportAdapter :SaleReportAdapter?=null
    /**
     * Last month value delivered by the observer; a top swipe sends whatever is held here.
     */
    private var strDate = ""
    /**
     * Only its id is read, and it goes into the request body.
     */
    private var userModel : UserModel?=null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Everything below needs a context, so a detached fragment skips setup entirely.
        if (context != null) {

            requireView().findViewById<RecyclerView>(R.id.recyclviewReport)?.layoutManager =
                LinearLayoutManager(context)

            // Read before the observer is registered, because a delivered month starts a request
            // that reads userModel.
            userModel=HelperMethod.getPreferenceObjectJson(context!!,"loggedin_user_data",UserModel::class.java) as UserModel

            observSelectedData()

            setUpRecyclview()

            // Only the TOP direction triggers a reload; any other direction falls into the empty
            // else branch and does nothing.
            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                    when (direction) {
                        SwipyRefreshLayoutDirection.TOP -> {
                            isSwipe = true
                            // When offline no request is made, so the spinner is stopped here
                            // because no callback will stop it later.
                            if (HelperMethod.isConnected(context!!)) {
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                    View.GONE

                                callGetSaleBudgetApi(strDate)
                            } else {
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text =
                                    getString(R.string.no_connection)
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            }
                        }
                        else -> {
                        }
                    }
                }
            })

        }
    }

    // Reloads the report whenever the activity publishes a selected month
    private fun observSelectedData() {

        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, Observer <Map<String, String>> { map ->

            for (key in map.keys) {
                // Only the "month" entry matters; other keys are skipped, and the break stops
                // after the first match.
                if (key == "month") {
                    if (HelperMethod.isConnected(context!!)) {
                        // Observer-driven loads use the please-wait message instead of the
                        // spinner.
                        isSwipe = false
                        callGetSaleBudgetApi(map.getValue("month"))
                        // Stored only when online, so after an offline delivery a swipe still asks
                        // for the previous month.
                        strDate=map.getValue("month")
                    } else {
                        requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                    }

                    break
                }
            }
        })

    }

    private fun callGetSaleBudgetApi(strDate:String) {

        // A swipe load shows the spinner, otherwise the message view says please wait; either way
        // the list is hidden until a response arrives.
        if (isSwipe) {
            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = true
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.please_wait)
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.GONE
        }

        // Resets the total to zero before the request so a previous month's sum is not left on
        // screen; the three parts are joined by single spaces, for example label, currency and
        // "0.0".
        requireView().findViewById<TextView>(R.id.txtTotal).text=String.format("%s %s %s",
            getString(R.string.total_sale),HelperMethod.getPreference(context,"currency"),"0.0")

        val jsonObject = JsonObject()
        // With no userModel this adds a null user_id.
        jsonObject.addProperty("user_id", userModel?.id)

        jsonObject.addProperty("property_id",HelperMethod.getPreference(this@MonthlySaleReportFragment.context!!,"property_id"))

        jsonObject.addProperty("report_type","month")
        jsonObject.addProperty("report_date",strDate)

        jsonObject.addProperty("user_language",HelperMethod.getCurrentLanguage(context!!))
        val call = apiInterface!!.getSaleReportData(jsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The response can arrive after the fragment has detached, so the UI is touched
                // only while a context exists.
                if (context != null) {
                    if (response.isSuccessful) {
                        var amount = 0.0
                        // Cleared before the status is read, so the FAIL branch hands the adapter
                        // an empty list.
                        saleList.clear()
                        // Only FAIL and SUCCESS are handled; any other status leaves the list
                        // hidden and the please-wait or spinner state as it was.
                        when (response.body()!!.get("status").asInt) {
                            WebConstants.FAIL -> {

                                // Empties the displayed rows; the spinner is stopped only for
                                // swipe loads, as an observer load never started it.
                                saleReportAdapter!!.setListForSale(saleList)
                                if (isSwipe) {
                                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                }

                                if (requireView().findViewById<TextView>(R.id.txtMessage) != null) {
                                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.txtMessage).text =
                                        getString(R.string.no_sale_month)
                                }
                                // The list is shown again even though it is empty, while the
                                // message explains there are no sales.
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }
                            WebConstants.SUCCESS -> {

                                if (isSwipe) {
                                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                }
                                if (requireView().findViewById<TextView>(R.id.txtMessage) != null) {
                                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                                }

                                val jsonArray = response.body()!!.getAsJsonArray("sales")

                                val gson = Gson()
                                val typeToken = object : TypeToken<List<SaleReportModel>>() {}.type
                                // Replaces the field with a new list rather than filling the one
                                // the adapter was built with.
                                saleList = gson.fromJson(jsonArray!!.toString(), typeToken)

                                // Sums every row's amount, e.g. amounts 120.5 and 79.5 give 200.0
                                // for the total line.
                                for (i in 0..saleList.size-1){

                                    amount+=saleList[i].amount!!
                                }

                                saleReportAdapter!!.setListForSale(saleList)

                                // An empty success stops the spinner whatever isSwipe holds and
                                // shows the no-sales message.
                                if (saleList.size == 0) {
                                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                    if (requireView().findViewById<TextView>(R.id.txtMessage) != null) {
                                        requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtMessage).text =
                                            getString(R.string.no_sale_month)
                                    }
                                }

                                // Same layout as the reset at the start of the request, now with
                                // the sum passed through HelperMethod.getFormatter().
                                requireView().findViewById<TextView>(R.id.txtTotal).text=String.format("%s %s %s",
                                    getString(R.string.total_sale),HelperMethod.getPreference(context,"currency"),HelperMethod.getFormatter().format(amount).toString())

                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }
                        }
                    } else {

                        // Non-successful HTTP responses show an alert plus the failure text; the
                        // list stays hidden and the spinner is stopped even for observer loads.
                        AlertPopUP.showAlertCustom(
                            this@MonthlySaleReportFragment.context!!, getString(R.string.app_name), getString(R.string.failure_message),
                            AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null
                        )
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                        if (requireView().findViewById<TextView>(R.id.txtMessage) != null) {
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage).text =
                                getString(R.string.failure_message)
                        }

                    }
                }
            }

            // Transport failures, such as no network, get the same alert, but the spinner is
            // stopped only for swipe loads.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (context != null) {
                    AlertPopUP.showAlertCustom(
                        this@MonthlySaleReportFragment.context!!, getString(R.string.app_name), getString(R.string.failure_message),
                        AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null
                    )

                    if (isSwipe) {
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    }
                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtMessage).text =
                        getString(R.string.failure_message)
                }
            }
        })
    }

    private fun setUpRecyclview() {
        // The adapter is created once per fragment instance; later calls only notify it of
        // changes. A view created again gets the same adapter.
        if (saleReportAdapter == null) {
            // Built around the current saleList instance; later contents arrive through
            // setListForSale.
            saleReportAdapter = SaleReportAdapter(context!!, saleList)
        } else {
            saleReportAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport).setAdapter(saleReportAdapter)
    }

    /**
     * Reading the hint while the fragment is visible clears isSwipe as a side effect, so a
     * response that arrives afterwards takes the non-swipe path and leaves the spinner running.
     */
    override fun getUserVisibleHint(): Boolean {

        if (super.getUserVisibleHint()) {
            isSwipe = false
        }
        return super.getUserVisibleHint()
    }
}
