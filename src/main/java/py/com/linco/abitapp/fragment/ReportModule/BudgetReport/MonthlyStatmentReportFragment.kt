/*
 * Shows one month's statement as two lists, budget accounts and collections, for the month picked
 * in the hosting ReportDetailActivity. Once the view exists it sets up both lists, the top
 * pull-to-refresh and both adapters, reads the logged-in user from preferences, then observes the
 * activity's selectedMonthOrYear data. A "month" entry starts getMonthStatment, and strDate keeps
 * that month so a pull-to-refresh can send the same request again. The isSwiped flag records where
 * a request came from, and it decides whether the lists are emptied with a waiting text first and
 * how an empty answer is shown. The reply fills budgetArray and statementCollectionArray, hands
 * them to the adapters and sums their amounts into the budget, collection and balance totals.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.adapter.StatementCollectionAdapter
import py.com.linco.abitapp.adapter.StatmentMonthAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.BudgetModel
import py.com.linco.abitapp.model.StatmentCollectionModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MonthlyStatmentReportFragment : BaseFragment() {
    /**
     * The month last received from the observer, sent again on each pull-to-refresh. It stays
     * empty until the first "month" entry arrives.
     */
    private var strDate = ""
    /**
     * Emptied before each reply is read and replaced by a new Gson-built list on success, so the
     * adapter sees the current contents only after setList is called with it.
     */
    private var budgetArray: MutableList<BudgetModel> = ArrayList()
    private var statementCollectionArray: MutableList<StatmentCollectionModel> = ArrayList()
    private var statmentMonthAdapter: StatmentMonthAdapter? = null
    private var statementCollectionAdapter: StatementCollectionAdapter? = null
    private var userModel: UserModel? = null
    /**
     * True while the running request came from a top pull-to-refresh, false when it came from a
     * new month selection. It is read both before the call and inside the reply handling.
     */
    private var isSwiped = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_statment_for_month, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup uses requireContext and requireView, so it runs only while the fragment is still
        // attached.
        if (context != null) {
            setUpData()
        }
    }

    private fun setUpData() {
        (requireView().findViewById<View>(R.id.txtPinnedTopics) as TextView).text = getString(R.string.budget)
        (requireView().findViewById<View>(R.id.txtPosts) as TextView).text = getString(R.string.collection)
        (requireView().findViewById<View>(R.id.recyclviewPinned) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<View>(R.id.recyclviewReport) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<View>(R.id.recyclviewPinned) as RecyclerView).setPadding(0, 0, 0, 0)
        // The order matters: getMonthStatment dereferences both adapters with !! and reads
        // userModel's id. So the adapters and the user must exist before observSelectedData can
        // start a request.
        manageSwipe()
        setUpBudgetRecyclview()
        setUpCollectionRecyclview()
        // The non-null cast throws if the preference helper returns null, so a logged-in user is
        // expected to be stored by this point.
        userModel = HelperMethod.getPreferenceObjectJson(
            requireContext(),
            "loggedin_user_data",
            UserModel::class.java
        ) as UserModel
        observSelectedData()
    }

    private fun manageSwipe() {
        (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).setOnRefreshListener { direction ->
            when (direction) {
                // Only a pull from the top is handled; every other direction falls into the empty
                // else branch and does nothing.
                SwipyRefreshLayoutDirection.TOP -> {
                    isSwiped = true
                    // When offline, the spinner is stopped here at once because no reply will
                    // arrive to stop it.
                    if (HelperMethod.isConnected(requireContext())) {
                        (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility = View.GONE
                        (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility = View.GONE
                        (requireView().findViewById<View>(R.id.txtNoNet) as TextView).visibility = View.GONE
                        // Repeats the last selected month. With isSwiped set, the rows already
                        // shown stay visible until the answer comes.
                        getMonthStatment(strDate)
                    } else {
                        (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).isRefreshing = false
                        HelperMethod.showInternetPopup(requireContext())
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun observSelectedData() {
        // Only the "month" key of the emitted map is used. For example, a map holding only a
        // "year" entry passes through the loop without starting any request.
        val observOnSelectedDate = Observer { data: Map<String, String> ->
            for (key in data.keys) {
                if (key == "month") {
                    // Offline, the report area is hidden and the no-network text is shown instead
                    // of starting a request.
                    if (HelperMethod.isConnected(requireContext())) {
                        // A new month is not a refresh, so the request clears both lists and shows
                        // the waiting text.
                        isSwiped = false
                        getMonthStatment(data.getValue("month"))
                        // strDate is updated only on this connected path, so an offline selection
                        // leaves the previous month as the refresh target.
                        strDate = data.getValue("month")
                    } else {
                        HelperMethod.showInternetPopup(requireContext())
                        (requireView().findViewById<View>(R.id.txtNoNet) as TextView).visibility = View.VISIBLE
                        (requireView().findViewById<View>(R.id.mainRl) as RelativeLayout).visibility = View.GONE
                    }
                    // Stops after the month entry, so it is handled at most once per emission.
                    break
                }
            }
        }
        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, observOnSelectedDate)
    }

    /**
     * Sends the month report request and fills both lists and the three totals from the reply.
     * First it resets every total to the currency plus zero, so figures from an earlier month
     * never remain while the new one loads.
     */
    private fun getMonthStatment(strMonth: String) {
        (requireView().findViewById<View>(R.id.mainRl) as RelativeLayout).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.txtTotalBudget) as TextView).text = HelperMethod.getPreference(
            context,
            "currency"
        ) + " 0"
        (requireView().findViewById<View>(R.id.txtCountCollection) as TextView).text = HelperMethod.getPreference(
            context,
            "currency"
        ) + "0"
        (requireView().findViewById<View>(R.id.txtTotal) as TextView).text = String.format(
            "%s %s %s", getString(R.string.statment_text),
            HelperMethod.getPreference(context, "currency"), "0"
        )
        // A pull-to-refresh keeps the old rows on screen. Only a new selection empties both
        // adapters and shows the waiting text in both empty-state views.
        if (!isSwiped) {
            statementCollectionArray.clear()
            budgetArray.clear()
            statmentMonthAdapter!!.setList(budgetArray)
            statementCollectionAdapter!!.setList(statementCollectionArray)
            (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).text = getString(R.string.please_wait)
            (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.txtNoPost) as TextView).text = getString(R.string.please_wait)
        }
        // The request body is built from the stored user id, the stored property id, the fixed
        // report type "month", the given date and the current language.
        val params = JsonObject()
        params.addProperty("user_id", userModel?.id)
        params.addProperty(
            "property_id",
            HelperMethod.getPreference(requireContext(), "property_id")
        )
        params.addProperty("report_type", "month")
        params.addProperty("report_date", strMonth)
        params.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        // The call is enqueued, so both callbacks below run later, after this method has returned.
        val call = apiInterface!!.getStatementMonthReport(params)
        call.enqueue(object : Callback<JsonObject?> {
            // On a transport failure, the waiting texts are hidden and an alert is shown. The
            // lists keep whatever they held, which is empty after a new-month request.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                // The answer may arrive after the fragment has lost its context, and then
                // requireView would throw, so nothing is touched.
                if (context != null) {
                    (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).isRefreshing = false
                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility = View.GONE
                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility = View.GONE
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

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (context != null) {
                    // Every answer ends a pull-to-refresh, with data or without.
                    (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).isRefreshing = false
                    (requireView().findViewById<View>(R.id.mainRl) as RelativeLayout).visibility = View.VISIBLE
                    // Both lists are emptied before the status is read, so every reply is
                    // evaluated from empty lists.
                    statementCollectionArray.clear()
                    budgetArray.clear()
                    if (response.isSuccessful) {
                        // Status 0 means no data. Status 1 carries the "account" and
                        // "statement_collection" arrays. Any other status, or a failed HTTP
                        // response, changes nothing beyond the cleared lists and the stopped spinner.
                        when (response.body()!!["status"].asInt) {
                            // On a pulled refresh, both lists were just cleared, so both size
                            // checks see zero. Each adapter then gets its empty list and each
                            // empty-state text reads "no record found".
                            WebConstants.FAIL -> if (isSwiped) {
                                (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).isRefreshing =
                                    false
                                if (budgetArray.size > 0) {
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility =
                                        View.GONE
                                    Toast.makeText(
                                        context,
                                        getString(R.string.no_record_found),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    statmentMonthAdapter!!.setList(budgetArray)
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility =
                                        View.VISIBLE
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).text =
                                        getString(R.string.no_record_found)
                                }
                                if (statementCollectionArray.size > 0) {
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility =
                                        View.GONE
                                    Toast.makeText(
                                        context,
                                        getString(R.string.no_record_found),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    statementCollectionAdapter!!.setList(statementCollectionArray)
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility =
                                        View.VISIBLE
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).text =
                                        getString(R.string.no_record_found)
                                }
                            } else {
                                // On a new month selection, the same empty lists are handed to
                                // both adapters and both texts show "no record found".
                                if (statementCollectionArray.size == 0) {
                                    statementCollectionAdapter!!.setList(statementCollectionArray)
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility =
                                        View.VISIBLE
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).text =
                                        getString(R.string.no_record_found)
                                }
                                if (budgetArray.size == 0) {
                                    statmentMonthAdapter!!.setList(budgetArray)
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility =
                                        View.VISIBLE
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).text =
                                        getString(R.string.no_record_found)
                                }
                            }
                            WebConstants.SUCCESS -> {
                                // The budget rows come from the "account" array of the body. Each
                                // BudgetModel carries its own statement_sales entries, which are
                                // summed further down.
                                val data = response.body()!!.getAsJsonArray("account")
                                val gson = Gson()
                                val type = object : TypeToken<List<BudgetModel?>?>() {

                                }.type
                                // Gson returns a new list object, so budgetArray no longer refers
                                // to the list the adapter was built with. The setList call below
                                // is how the adapter receives it.
                                budgetArray = gson.fromJson(data.toString(), type)
                                // A non-empty list is shown and its empty text hidden. An empty
                                // list shows the empty text in one of two ways, depending on
                                // whether the request was a pull-to-refresh.
                                if (budgetArray.size > 0) {
                                    (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).isRefreshing =
                                        false
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility =
                                        View.GONE
                                    statmentMonthAdapter!!.setList(budgetArray)
                                } else if (isSwiped) {
                                    if (budgetArray.size > 0) {
                                        Toast.makeText(
                                            context,
                                            getString(R.string.no_record_found),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility =
                                        View.VISIBLE
                                } else {
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).visibility =
                                        View.VISIBLE
                                    (requireView().findViewById<View>(R.id.txtNoPinnes) as TextView).text =
                                        getString(R.string.no_record_found)
                                }
                                // The collection rows are parsed from their own array,
                                // independently of the account array.
                                val statementCollection =
                                    response.body()!!.getAsJsonArray("statement_collection")
                                val statementCollectionType =
                                    object : TypeToken<List<StatmentCollectionModel?>?>() {

                                    }.type
                                statementCollectionArray =
                                    gson.fromJson(statementCollection, statementCollectionType)
                                // An empty collection list on a pull-to-refresh hides the empty
                                // text and shows a toast. After a new selection, "no record found"
                                // is shown in the list area instead.
                                if (statementCollectionArray.size > 0) {
                                    (requireView().findViewById<View>(R.id.swipeLayout) as SwipyRefreshLayout).isRefreshing =
                                        false
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility =
                                        View.GONE
                                    statementCollectionAdapter!!.setList(statementCollectionArray)
                                } else if (isSwiped) {
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility =
                                        View.GONE
                                    Toast.makeText(
                                        context,
                                        getString(R.string.no_record_found),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).visibility =
                                        View.VISIBLE
                                    (requireView().findViewById<View>(R.id.txtNoPost) as TextView).text =
                                        getString(R.string.no_record_found)
                                }
                                // Sums every collection's amount. For example, amounts 100.0 and
                                // 50.5 give 150.5, which is shown as the currency preference
                                // joined directly to the Double's text, without the formatter used
                                // for the balance.
                                var totalPayment = 0.0
                                for (i in statementCollectionArray.indices) {
                                    totalPayment += statementCollectionArray[i].amount
                                }
                                (requireView().findViewById<View>(R.id.txtCountCollection) as TextView).text = HelperMethod.getPreference(
                                    context,
                                    "currency"
                                ) + totalPayment
                                // Adds up sales_amount over every account's statement_sales
                                // entries. For example, accounts with sales 200 and 100 and with
                                // sales 50 give 350.0, and with 150.5 collected the balance shown
                                // is 199.5. A null sales_amount makes the !! throw inside this
                                // callback.
                                var totalBudget = 0.0
                                for (i in budgetArray.indices) {
                                    for (j in budgetArray[i].statement_sales.indices) {
                                        totalBudget += budgetArray[i].statement_sales[j].sales_amount!!
                                    }
                                }
                                (requireView().findViewById<View>(R.id.txtTotalBudget) as TextView).text = HelperMethod.getPreference(
                                    context,
                                    "currency"
                                ) + totalBudget
                                // With a budget the balance is budget minus collected, otherwise just the collected amount
                                if (totalBudget > 0) {
                                    (requireView().findViewById<View>(R.id.txtTotal) as TextView).text = String.format(
                                        "%s %s %s", getString(R.string.statment_text),
                                        HelperMethod.getPreference(
                                            context,
                                            "currency"
                                        ),
                                        HelperMethod.getFormatter()
                                            .format(totalBudget - totalPayment)
                                    )
                                } else {
                                    (requireView().findViewById<View>(R.id.txtTotal) as TextView).text = String.format(
                                        "%s %s %s", getString(R.string.statment_text),
                                        HelperMethod.getPreference(
                                            context,
                                            "currency"
                                        ),
                                        HelperMethod.getFormatter()
                                            .format(totalPayment)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The adapter is built once, around the current budgetArray instance. Later calls only ask it
     * to redraw, and a view created again gets the same adapter.
     */
    private fun setUpBudgetRecyclview() {
        // The null check separates the first setup from a later one where the fragment's view was
        // created again but the fragment instance, with its adapter, remained.
        if (statmentMonthAdapter == null) {
            statmentMonthAdapter = StatmentMonthAdapter(requireContext(), budgetArray)
        } else {
            statmentMonthAdapter!!.notifyDataSetChanged()
        }
        (requireView().findViewById<View>(R.id.recyclviewPinned) as RecyclerView).setAdapter(
            statmentMonthAdapter
        )
    }

    /**
     * Same as the budget list: built once around statementCollectionArray, then only redrawn and
     * set on the view.
     */
    private fun setUpCollectionRecyclview() {
        // The fragment holds this adapter across view re-creation, so the RecyclerView of a new
        // view is given the existing instance rather than a new one.
        if (statementCollectionAdapter == null) {
            statementCollectionAdapter =
                StatementCollectionAdapter(requireContext(), statementCollectionArray)
        } else {
            statementCollectionAdapter!!.notifyDataSetChanged()
        }
        (requireView().findViewById<View>(R.id.recyclviewReport) as RecyclerView).setAdapter(
            statementCollectionAdapter
        )
    }
}
