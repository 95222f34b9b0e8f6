/*
 * Shows one month's collection report: when the hosting ReportDetailActivity publishes a selection
 * with a "month" key, it posts a JSON request for that month and lists the returned collection
 * items with their summed total. A pull from the top repeats the request for the last month stored
 * in strDate. isSwipe decides whether loading is shown by the refresh spinner or by a "please
 * wait" message. The adapter is built once and reused, so setUpRecyclview must run before any
 * response that calls setList on it. Every network callback first checks that the view still
 * exists.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.annotation.SuppressLint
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

import kotlinx.android.synthetic.main.fragment_report_detail.view.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.adapter.CollectionReportAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.CollectionModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MonthlyCollectionReportFragment : BaseFragment() {


    var collectionReportAdapter: CollectionReportAdapter? = null
    /**
     * True only while a top pull-to-refresh is loading; callGetCollectionDataApi reads it to
     * choose the spinner or the message text.
     */
    private var isSwipe: Boolean = false
    private var userModel: UserModel? = null
    /**
     * Replaced, not just refilled, on each successful response, so it holds whichever list object
     * was last parsed.
     */
    private var collectionList: MutableList<CollectionModel> = ArrayList()
    /**
     * Last month sent from the activity; the refresh listener resends it.
     */
    private var strDate:String=""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context != null) {
            // The layout manager is set before setUpRecyclview attaches the adapter.
            requireView().recyclviewReport?.layoutManager = LinearLayoutManager(context)
            // A null result would make the non-null cast throw here, before the observer or list
            // are set up.
            userModel = HelperMethod.getPreferenceObjectJson(requireContext(), "loggedin_user_data", UserModel::class.java) as UserModel
            // Registered before setUpRecyclview, but the request is asynchronous, so the adapter
            // exists before any response arrives.
            observSelectedData()
            setUpRecyclview()

            // Only a pull from the top reloads; any other direction is ignored.
            requireView().swipeLayout.setOnRefreshListener {
                when (it) {
                    SwipyRefreshLayoutDirection.TOP -> {
                        isSwipe = true
                        if (HelperMethod.isConnected(requireContext())) {
                            requireView().txtMessage.visibility = View.GONE
                            callGetCollectionDataApi(strDate)
                        } else {
                            // Stops the spinner started by the gesture, since no request will end
                            // it.
                            requireView().swipeLayout.isRefreshing = false
                            requireView().txtMessage.visibility = View.VISIBLE
                            requireView().txtMessage.text = getString(R.string.no_connection)
                        }
                    }
                    else -> {
                    }
                }
            }


        }
    }

    /**Observer for any selected data in activity*/
    private fun observSelectedData() {
        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, Observer {
            // Only the "month" key triggers a load, and the loop stops after it; other keys in the
            // map are ignored.
            for (key in it.keys) {
                if (key == "month") {
                    if (HelperMethod.isConnected(requireContext())) {
                        // A selection from the activity is not a swipe, so loading shows the
                        // message text rather than the spinner.
                        isSwipe = false
                        callGetCollectionDataApi(it.getValue("month"))
                        // Stored after the request is started; the refresh listener reuses it.
                        strDate=it.getValue("month")

                    } else {
                        requireView().txtMessage!!.visibility = View.VISIBLE
                        requireView().txtMessage!!.text = getString(R.string.no_connection)
                    }
                    break
                }

            }
        })
    }


    @SuppressLint("SetTextI18n")
    private fun callGetCollectionDataApi(value: String) {
        // Closes any alert still open from an earlier failure before a new load begins.
        AlertPopUP.dismissDialog()
        // Either way the list is hidden until a response decides what to show.
        if (isSwipe) {
            requireView().swipeLayout?.isRefreshing = true
            requireView().recyclviewReport!!.visibility = View.GONE
        } else {
            requireView().txtMessage!!.visibility = View.VISIBLE
            requireView().txtMessage!!.text = getString(R.string.please_wait)
            requireView().recyclviewReport!!.visibility = View.GONE
        }
        // Resets the total so the previous month's figure is not shown while loading.
        requireView().txtTotal!!.text =
            String.format("%s %s", getString(R.string.total_collection), "0.0")
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel?.id)
        jsonObject.addProperty("property_id", HelperMethod.getPreference(requireContext(), "property_id"))
        jsonObject.addProperty("report_type", "month")
        jsonObject.addProperty("report_date", value)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        // The call is asynchronous; either onFailure or onResponse runs later and must undo the
        // loading state set above.
        apiInterface!!.getCollectionReport(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                // The callback can arrive after the view is destroyed or the fragment detached.
                // Without this check, requireView and requireContext would throw.
                if (view != null) {
                    requireView().swipeLayout?.isRefreshing = false
                    requireView().txtMessage!!.visibility = View.VISIBLE
                    requireView().txtMessage!!.text = getString(R.string.failure_message)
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
                }

            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The callback can arrive after the view is destroyed or the fragment detached.
                // Without this check, requireView and requireContext would throw.
                if (view != null) {
                    // True for HTTP 2xx codes; other codes go to the failure branch at the end.
                    if (response.isSuccessful) {
                        // Shows the list and hides the message first; the branches below may show
                        // the message again.
                        hideText()
                        // The body and its "status" field must be present, or this line throws; a
                        // status other than the two handled values leaves only hideText's changes.
                        val status = response.body()!!.get("status").asInt
                        // Empties the current list before either branch, so a FAIL status leaves
                        // the list empty.
                        collectionList.clear()
                        when (status) {
                            WebConstants.FAIL -> {
                                // The adapter already exists, so this only calls
                                // notifyDataSetChanged and reattaches it.
                                setUpRecyclview()


                                requireView().swipeLayout?.isRefreshing = false
                                requireView().txtMessage!!.visibility = View.VISIBLE
                                requireView().txtMessage!!.text = getString(R.string.no_collection_month)
                                // The empty list stays visible under the "no collection" message.
                                requireView().recyclviewReport!!.visibility = View.VISIBLE
                            }
                            WebConstants.SUCCESS -> {

                                requireView().swipeLayout?.isRefreshing = false
                                requireView().txtMessage!!.visibility = View.GONE
                                val collectionArray = response.body()!!.getAsJsonArray("collection")
                                val gson = Gson()
                                // TypeToken keeps the List<CollectionModel> element type, which a
                                // plain class literal cannot express.
                                val type = object : TypeToken<List<CollectionModel>>() {}.type
                                collectionList = gson.fromJson(collectionArray.toString(), type)

                                var amount = 0.0
                                for (i in collectionList.indices) {
                                    // Every item must carry an amount, since !! throws on null;
                                    // for example, amounts 100.0 and 250.5 give a total of 350.5.
                                    amount += collectionList[i].amount!!
                                }

                                collectionReportAdapter!!.setList(collectionList)


                                // An empty array still reaches the total below, which then shows 0
                                // formatted with the stored currency.
                                if (collectionList.size == 0) {
                                    requireView().swipeLayout?.isRefreshing = false
                                    requireView().txtMessage!!.visibility = View.VISIBLE
                                    requireView().txtMessage!!.text = getString(R.string.no_collection_month)


                                }
                                // Produces the label, the stored "currency" preference and the
                                // formatted sum, separated by spaces; with a sum of 350.5 the last
                                // part is 350.5 as rendered by HelperMethod.getFormatter.
                                requireView().txtTotal!!.text = String.format(
                                    "%s %s %s",
                                    getString(R.string.total_collection),
                                    HelperMethod.getPreference(context, "currency"),
                                    HelperMethod.getFormatter().format(amount).toString()
                                )
                                // The list is shown even when empty, alongside the message.
                                requireView().recyclviewReport!!.visibility = View.VISIBLE

                            }
                        }
                    } else {

                        // Handled the same way as onFailure: the spinner stops, the message shows
                        // failure text and an alert opens.
                        requireView().swipeLayout?.isRefreshing = false
                        requireView().txtMessage!!.visibility = View.VISIBLE
                        requireView().txtMessage!!.text = getString(R.string.failure_message)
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
                    }
                }
            }

        })
    }

    private fun showText(msg: String) {
        requireView().recyclviewReport!!.visibility = View.GONE
        requireView().txtMessage!!.visibility = View.VISIBLE
        requireView().txtMessage!!.text = msg

    }


    /**
     * Checks for a view of its own, so it does nothing once the view is gone.
     */
    private fun hideText() {
        if (view!=null) {
          requireView().recyclviewReport!!.visibility = View.VISIBLE
          requireView().txtMessage!!.visibility = View.GONE
        }
    }


    /**Method for set up Recyclerview
     * It will take data from collectionList list*/
    private fun setUpRecyclview() {
        // The adapter is created once and attached to each new list view; later calls also
        // notify it that the data changed.
        if (collectionReportAdapter == null) {
            // The first list handed to the adapter is the field's initial empty list; later data
            // arrives through setList.
            collectionReportAdapter = CollectionReportAdapter(requireContext(), collectionList)
        } else
            collectionReportAdapter!!.notifyDataSetChanged()
        // Reattached on each call, so the adapter also links to a newly created list view.
        requireView().recyclviewReport!!.adapter = collectionReportAdapter
    }

}
