/*
 * Shows a yearly collection report: a year chosen in the hosting ReportDetailActivity triggers a
 * JSON request carrying user, property, report type, date and language, and the returned
 * collections are listed with their summed total. observSelectedData passes the year to
 * callGetCollectionDataApi and keeps it in strDate, so a pull from the top repeats the same
 * request. isSwipe decides whether loading shows as the refresh spinner or as a wait message.
 * setUpRecyclview binds one long-lived adapter, and each successful response replaces
 * collectionList and hands the new list to that adapter.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import kotlinx.android.synthetic.main.fragment_report_detail.*
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.adapter.CollectionReportAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.CollectionModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YearlyCollectionReortFragment : BaseFragment() {


    private var userModel: UserModel? = null

    /**
     * The adapter is first built with this list; a successful response reassigns the field to a
     * freshly parsed list and passes it through setList.
     */
    private var collectionList: MutableList<CollectionModel> = ArrayList()

    var collectionReportAdapter: CollectionReportAdapter? = null

    /**
     * True when the current request came from pull-to-refresh, false when it came from a year
     * selection; callGetCollectionDataApi reads it to pick the loading indicator.
     */
    private var isSwipe = false

    /**
     * Last year received from the activity; a pull before any year arrives repeats the request
     * with this initial value.
     */
    private var strDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (context != null) {
            // The layout manager is set before setUpRecyclview attaches the adapter.
            this.recyclviewReport?.layoutManager = LinearLayoutManager(context)
            userModel = HelperMethod.getPreferenceObjectJson(
                    context!!,
                    "loggedin_user_data",
                    UserModel::class.java
            ) as UserModel

            observSelectedData()

            setUpRecyclview()

            swipeLayout.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                    // Only a pull from the top reloads, and it reuses the stored strDate rather
                    // than waiting for a new selection.
                    when (direction) {
                        SwipyRefreshLayoutDirection.TOP -> {
                            isSwipe = true
                            if (HelperMethod.isConnected(context!!)) {
                                txtMessage.visibility = View.GONE
                                callGetCollectionDataApi(strDate)
                            } else {
                                // No request is sent here, so the spinner the pull started must be
                                // stopped directly.
                                swipeLayout.isRefreshing = false
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = getString(R.string.no_connection)
                            }
                        }

                    }
                }

            })

        }

    }

    private fun observSelectedData() {

        val observer = Observer<Map<String, String>> {
            // Only the first "year" key acts, then the loop breaks; a map holding keys such as
            // "month" and "year" triggers one request, and maps without "year" are ignored.
            for (key in it.keys) {
                when (key) {
                    "year" -> {
                        if (HelperMethod.isConnected(context!!)) {
                            isSwipe = false
                            callGetCollectionDataApi(it.getValue("year"))
                            // Stored only when online, so an offline selection leaves the previous
                            // year for later pulls.
                            strDate = it.getValue("year")
                        } else {
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = getString(R.string.no_connection)
                        }
                        break
                    }
                }
            }

        }

        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, observer)
    }

    private fun callGetCollectionDataApi(strDate: String) {
        // Closes any alert still open from an earlier failed request before a new one starts.
        AlertPopUP.dismissDialog()

        if (isSwipe) {
            swipeLayout.isRefreshing = true
            recyclviewReport.visibility = View.GONE
        } else {
            txtMessage.visibility = View.VISIBLE
            txtMessage.text = getString(R.string.please_wait)
            recyclviewReport.visibility = View.GONE
        }



        // The total is reset to zero up front, so any outcome that does not show a new total
        // leaves "0.0" on screen.
        txtTotal.text = String.format("%s %s", getString(R.string.total_collection), "0.0")

        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel?.id)
        jsonObject.addProperty("property_id", HelperMethod.getPreference(context!!, "property_id"))

        jsonObject.addProperty("report_type", "year")
        jsonObject.addProperty("report_date", strDate)

        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))


        // enqueue runs the call asynchronously; Retrofit on Android delivers the callbacks on the
        // main thread, which lets them update views directly.
        apiInterface!!.getCollectionReport(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                // The callback can run after the view is destroyed or the fragment detached, so
                // all view updates are skipped when there is no view.
                if (view != null) {
                    swipeLayout.isRefreshing = false
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getString(R.string.failure_message)
                    AlertPopUP.showAlertCustom(
                            context!!,
                            getString(R.string.app_name),
                            getString(R.string.failure_message),
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                    )
                }
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val jsonObject = response.body()!!

                    // Any status equal to neither WebConstants.SUCCESS nor WebConstants.FAIL
                    // matches no branch below and changes no view.
                    val status = jsonObject["status"].asInt
                    // The list is cleared before the view check, so it is emptied even when no
                    // view remains to show the result.
                    collectionList.clear()

                    // status 1: collections found for the year, 0: none found
                    when (status) {
                        WebConstants.SUCCESS -> {

                            if (view != null) {

                                swipeLayout.isRefreshing = false
                                txtMessage.visibility = View.GONE

                                val jsonArray = response.body()!!.getAsJsonArray("collection")
                                val gson = Gson()
                                val type = object : TypeToken<List<CollectionModel>>() {}.type
                                // Gson builds a new list from the "collection" array, replacing
                                // the cleared one.
                                collectionList = gson.fromJson(jsonArray.toString(), type)

                                // Summed from every parsed item; amounts 100.0 and 250.5 give
                                // 350.5, shown after the total label and currency.
                                var amount = 0.0
                                for (i in 0 until collectionList.size) {
                                    amount += collectionList[i].amount!!
                                }


                                // The adapter receives the new list object, since the field no
                                // longer points at the list the adapter was built with.
                                collectionReportAdapter!!.setList(collectionList)


                                // An empty array under a success status shows the same message as
                                // a FAIL status.
                                if (collectionList.size == 0) {
                                    swipeLayout.isRefreshing = false
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = getString(R.string.no_collection_year)
                                }


                                // The currency text is read from preferences on every response,
                                // not stored in the fragment.
                                txtTotal.text = String.format("%s %s %s", getString(R.string.total_collection), HelperMethod.getPreference(context, "currency"), HelperMethod.formatter.format(amount).toString())
                                recyclviewReport.visibility = View.VISIBLE
                            }
                        }

                        WebConstants.FAIL -> {
                            if (view != null) {
                                // collectionList was cleared above; this asks the existing adapter
                                // to redraw and rebinds it to the list view.
                                setUpRecyclview()

                                swipeLayout.isRefreshing = false
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = getString(R.string.no_collection_year)
                                recyclviewReport.visibility = View.VISIBLE
                            }
                        }

                    }
                } else {


                    // A non-2xx HTTP reply is handled like a network failure, with an inline
                    // message and a popup.
                    if (view != null) {
                        swipeLayout.isRefreshing = false
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.failure_message)
                        AlertPopUP.showAlertCustom(
                                context!!,
                                getString(R.string.app_name),
                                getString(R.string.failure_message),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                true,
                                null
                        )


                    }
                }
            }

        })

    }

    private fun setUpRecyclview() {


        // The adapter is created once and bound to each new list view; later calls also ask it to
        // redraw its current data.
        if (collectionReportAdapter == null) {
            // Created with the current collectionList and context, which requires the fragment to
            // be attached.
            collectionReportAdapter = CollectionReportAdapter(context!!, collectionList)
        } else {
            collectionReportAdapter!!.notifyDataSetChanged()
        }
        // Reassigned on each call because a recreated view brings a new list view, while the
        // adapter field outlives it.
        recyclviewReport.adapter = collectionReportAdapter


    }


}
