/*
 * Shows a sales report for one year, picked in the host ReportDetailActivity. When the activity
 * publishes a map with a "year" key, the fragment sends a "year" report request through
 * getSaleReportData. It maps the returned "sales" array to SaleReportModel rows, gives them to one
 * SaleReportAdapter, and writes their summed amount into the total label. Pulling down from the
 * top repeats the request for the year kept in strDate, showing the swipe spinner instead of the
 * wait message. isSwipe records which of the two paths started the call, so callGetSaleBudgetApi
 * shows the matching loading state.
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

class YearlySaleReortFragment : BaseFragment() {
    /**
     * Built only in setUpRecyclview while it is still null, so the same instance survives view
     * recreation and is reattached to each new RecyclerView.
     */
    var saleReportAdapter: SaleReportAdapter? = null
    /**
     * Replaced by the freshly parsed list on success, so the adapter gets current rows through
     * setListForSale and not through the list it was constructed with.
     */
    private var saleList: MutableList<SaleReportModel> = ArrayList()
    /**
     * True when pull-to-refresh started the request and false when the year observer did;
     * callGetSaleBudgetApi reads it to choose between the spinner and the wait message.
     */
    private var isSwipe = false
    private var userModel: UserModel? = null
    /**
     * Holds the last year received from the activity, so a later pull-to-refresh can repeat the
     * same request.
     */
    private var strDate = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when the fragment is no longer attached, since every later step needs a
        // context.
        if (context == null) return
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport)?.layoutManager = LinearLayoutManager(
                requireContext()
        )
        // The explicit cast throws if the stored preference yields null, so a logged-in user
        // record must be saved before this screen opens.
        userModel = HelperMethod.getPreferenceObjectJson(requireContext(),
                "loggedin_user_data",
                UserModel::class.java) as UserModel
        // The observer is registered before the adapter is set up, but it only runs the request,
        // which reaches the adapter asynchronously in the response callback.
        observSelectedData()
        setUpRecyclview()
        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                when (direction) {
                    SwipyRefreshLayoutDirection.TOP -> {
                        isSwipe = true
                        // When offline, the spinner is stopped right away and the no-connection
                        // text is shown; no request is made.
                        if (HelperMethod.isConnected(requireContext())) {
                            requireView().findViewById<TextView>(R.id.txtMessage)
                                    .visibility = View.GONE
                            callGetSaleBudgetApi(strDate)
                        } else {
                            requireView().findViewById<TextView>(R.id.txtMessage)
                                    .visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage)
                                    .text = getString(R.string.no_connection)
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                        }
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun observSelectedData() {
        (activity as ReportDetailActivity).selectedMonthOrYear
                .observe(this, object : Observer<Map<String, String?>> {
                    override fun onChanged(map: Map<String, String?>) {
                        // Only the first "year" key is acted on, and the loop then breaks; other
                        // keys in the map are ignored.
                        for (key in map.keys) {
                            when (key) {
                                "year" -> {
                                    if (HelperMethod.isConnected(requireContext())) {
                                        isSwipe = false
                                        // The year is passed straight from the map, so the request
                                        // does not depend on strDate being set first; strDate is
                                        // kept only for later refreshes.
                                        callGetSaleBudgetApi(map["year"])
                                        // The cast throws if the map holds null for "year", after
                                        // the request has already been queued.
                                        strDate = map["year"] as String
                                    } else {
                                        requireView().findViewById<TextView>(R.id.txtMessage)
                                                .visibility = View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtMessage)
                                                .text = getString(R.string.no_connection)
                                    }
                                    break
                                }
                            }
                        }
                    }
                })
    }

    /**
     * The parameter shadows the strDate field, so the refresh path and the observer path can each
     * pass their own value.
     */
    private fun callGetSaleBudgetApi(strDate: String?) {
        // A swipe already shows its own spinner, so only the observer path fills the message view
        // with the wait text; both paths hide the list until a response arrives.
        if (isSwipe) {
            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = true
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport)
                    .visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.please_wait)
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport)
                    .visibility = View.GONE
        }
        // Resets the total to zero before the call, giving e.g. "Total sale USD 0.0" if the stored
        // currency is USD, so a failed request never leaves the previous year's total showing.
        requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %s",
                getString(R.string.total_sale),
                HelperMethod.getPreference(context, "currency"),
                "0.0")
        // The request body combines the user id, the stored property id, the fixed report type
        // "year", the chosen date and the current app language.
        val params = JsonObject()
        params.addProperty("user_id", userModel?.id)
        params.addProperty("property_id",
                HelperMethod.getPreference(requireContext(), "property_id"))
        params.addProperty("report_type", "year")
        params.addProperty("report_date", strDate)
        params.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        apiInterface!!.getSaleReportData(params)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // The response can arrive after the fragment has detached; without this guard
                    // requireContext would throw.
                    if (context == null) return
                    if (response.isSuccessful) {
                        var totalSaleAmount = 0.0

                        // Cleared before the status is checked, so a FAIL status hands the adapter
                        // an empty list and earlier rows disappear.
                        saleList.clear()
                        // Assumes a successful response always has a body; a null body throws
                        // here.
                        val jsonObject = response.body()!!
                        // Only SUCCESS and FAIL are handled; any other status leaves the spinner,
                        // message and hidden list as the loading step set them.
                        when (jsonObject["status"].asInt) {
                            WebConstants.SUCCESS -> {
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                                val reportArray = jsonObject.getAsJsonArray(
                                        "sales")
                                val gson = Gson()
                                // A TypeToken is needed because Gson cannot read the element type
                                // of a generic List at runtime.
                                val type = object : TypeToken<List<SaleReportModel?>?>() {}.type
                                saleList = gson.fromJson(reportArray.toString(), type)
                                //to calculate total sale amount
                                for (index in saleList.indices) {
                                    // Sums every row, e.g. amounts 120.5 and 79.5 give 200.0; a
                                    // row with a null amount throws.
                                    totalSaleAmount += saleList[index].amount!!
                                }
                                saleReportAdapter!!.setListForSale(saleList)
                                // An empty but successful result shows the no-sales-for-year text,
                                // while the list view is still made visible below.
                                if (saleList.size == 0) {
                                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.txtMessage).text = getString(
                                            R.string.no_sale_year)
                                }
                                // The summed amount is formatted with the shared HelperMethod
                                // formatter, not with the plain "0.0" used while loading.
                                requireView().findViewById<TextView>(R.id.txtTotal).text = String.format(
                                        "%s %s %s",
                                        getString(R.string.total_sale),
                                        HelperMethod.getPreference(context,
                                                "currency"),
                                        HelperMethod.getFormatter().format(totalSaleAmount))
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }
                            WebConstants.FAIL -> {
                                // Passes the list just cleared, so the list is shown empty
                                // alongside the no-sales message.
                                saleReportAdapter!!.setListForSale(saleList)
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = getString(
                                        R.string.no_sale_year)
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // A non-2xx HTTP reply shows an alert plus the failure text; the list
                        // stays hidden because the loading step set it to GONE.
                        AlertPopUP.showAlertCustom(requireContext(),
                                getString(R.string.app_name),
                                getString(R.string.failure_message),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                true,
                                null)
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                        requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtMessage).text = getString(
                                R.string.failure_message)
                    }
                }

                // Network or parsing failures take the same path as an unsuccessful reply, after
                // the same detached-fragment guard.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (context == null) return
                    AlertPopUP.showAlertCustom(requireContext(),
                            getString(R.string.app_name),
                            getString(R.string.failure_message),
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null)
                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtMessage).text = getString(
                            R.string.failure_message)
                }
            })
    }

    /**
     * The adapter is created once over saleList; later calls only ask it to redraw. A view created
     * again gets the same adapter.
     */
    private fun setUpRecyclview() {
        if (saleReportAdapter == null) {
            saleReportAdapter = SaleReportAdapter(requireContext(), saleList)
        } else {
            saleReportAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter = saleReportAdapter
    }
}
