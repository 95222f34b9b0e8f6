/*
 * Loads and shows the signed-in user's account statement for the profile screen, grouped by
 * property. Loading starts from a profile-tab callback or from a pull-down refresh. Each load
 * posts the user id, the stored property id if there is one, and the current language to
 * getProfileStatement. A successful reply is parsed into a list of properties, each property's
 * total is worked out from its transactions, the list goes to the adapter, and the sum of all
 * totals is written to txtTotal. onViewCreated must run first, because it loads userModel and
 * builds the adapter that every load relies on.
 */
package py.com.linco.abitapp.fragment.Profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.ReportNewAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.fragment.HomeFragments.ProfileFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.AccountModelTransaction
import py.com.linco.abitapp.model.TransactionModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing ProfileFragment's tab interface gives a second way to start a load besides
 * pull-down refresh; both go through getAllstatement.
 */
class StatementOfAccountForProfileFragment : BaseFragment(), ProfileFragment.onTabClickForPorifle {


    /**
     * Built only once by setUpRecyclview and kept for the fragment's lifetime, so a recreated view
     * gets the same instance.
     */
    private var reportNewAdapter: ReportNewAdapter? = null

    /**
     * Becomes true on a pull-down refresh; no code here sets it back. While it is true, the
     * loading message stays hidden and replies stop the refresh spinner.
     */
    private var isSwipe = false
    /**
     * Replaced by a freshly parsed list on each successful reply, then passed to the adapter
     * through setListForReports.
     */
    private var arrayOfReports: MutableList<AccountModelTransaction> = mutableListOf()
    /**
     * Read from preferences in onViewCreated; getAllstatement dereferences it with !!, so it needs
     * that step to have run.
     */
    private var userModel: UserModel? = null

    /**
     * Without a stored property it shows a prompt and a zero total instead of calling the server.
     * With one, it loads only when a connection is available.
     */
    override fun onTabClickEventForProfile() {
        if (HelperMethod.getPreference(requireContext(), "property_id").isEmpty()) {
            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtMessage).text =getString(R.string.select_property_statement)

            // The %.2f pattern turns 0.00 into a fixed two-decimal zero after the statement label
            // and the stored currency.
            requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %.2f", getString(R.string.statment_text), HelperMethod.getPreference(context, "currency"), 0.00)


        } else {
            if (HelperMethod.isConnected(requireContext())) {
                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                getAllstatement()
            } else {
                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtMessage).text =getString(R.string.no_connection)

                // The message text is set before the popup, so the screen still explains why
                // nothing loaded after the popup closes.
                HelperMethod.showInternetPopup(requireContext())
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statement_of_account_for_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to non-null UserModel throws if nothing is stored under loggedin_user_data, so
        // this screen needs a logged-in user.
        userModel = HelperMethod.getPreferenceObjectJson(requireContext(), "loggedin_user_data", UserModel::class.java) as UserModel

        requireView().findViewById<RecyclerView>(R.id.recyclerViewStatement).layoutManager = LinearLayoutManager(context)
        setUpRecyclview()

        // Only a pull from the top reloads; every other direction falls into the empty else branch
        // and does nothing.
        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                when (direction) {
                    SwipyRefreshLayoutDirection.TOP -> {

                        if (HelperMethod.isConnected(requireContext())) {
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                            // Clearing before the request empties the shared list that the adapter
                            // was built around, until the reply brings a new one.
                            arrayOfReports.clear()
                            isSwipe = true
                            getAllstatement()
                        } else {
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage).text =getString(R.string.no_connection)
                            // Stops the spinner at once, because no request is made that would
                            // stop it later.
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false

                            HelperMethod.showInternetPopup(requireContext())
                        }

                    }
                    else -> {
                    }
                }
            }
        })

    }

    private fun getAllstatement() {
        // Resets the total to zero first, so a failed or FAIL reply leaves a zero total on screen
        // rather than an old figure.
        requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %.2f", this@StatementOfAccountForProfileFragment.getString(R.string.statment_text), HelperMethod.getPreference(context, "currency"), 0.00)
        // On a tab-triggered load, txtMessage stays visible while the call runs; on a pull-down
        // the spinner shows progress instead.
        if (!isSwipe) requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
        var jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel!!.id.toString())

        // property_id is added only when a property is stored, so a load without one asks for the
        // user's statement with no property filter.
        if (!HelperMethod.getPreference(requireContext(), "property_id").isEmpty()) jsonObject.addProperty("property_id", HelperMethod.getPreference(requireContext(), "property_id"))
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        // The call is asynchronous; both callbacks return early if the view has gone, because
        // requireView would throw then.
        apiInterface!!.getProfileStatement(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Once the user has left the screen there is no view to show the answer on.
                if (view == null) return
                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                if (isSwipe) requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
               AlertPopUP.showAlertCustom(requireContext(), getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                if (response.isSuccessful) {
                    // Only a refresh started by a pull has a spinner to stop.
                    if (isSwipe) requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false

                        Log.e("PROFILESC", response.body().toString())

                        // Any status other than FAIL or SUCCESS matches no branch, so the list and
                        // the zero total stay as they were.
                        when (response.body()!!.get("status").asInt) {
                            WebConstants.FAIL -> {

                                if (isSwipe) requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            }
                            WebConstants.SUCCESS -> {

                                // A TypeToken carries the generic element type, which Gson needs
                                // to build AccountModelTransaction items instead of raw maps.
                                arrayOfReports = Gson().fromJson(response.body()!!.getAsJsonArray("statement").toString(), object : TypeToken<List<AccountModelTransaction>>() {}.type)
                                Log.e("PROFILESC", "" + arrayOfReports.firstOrNull()?.property_name)
                                // Holds the total of the property being processed and is
                                // overwritten for each one; it is not a running sum across
                                // properties.
                                var totalStatment = 0.0

                                // Net amount per property: collections against expenses
                                for (i in 0 until arrayOfReports.size) {

                                    var tempCollect = 0.0
                                    var tempExpence = 0.0
                                    // A property with no transactions is skipped: it keeps the
                                    // totalAmount it came with.
                                    if (!arrayOfReports[i].transactions.isEmpty()){
                                        for (j in 0 until arrayOfReports[i].transactions.size){
                                            // Any type other than exactly "Collection" counts as
                                            // an expense, including differently cased or missing
                                            // types.
                                            var data: TransactionModel = arrayOfReports[i].transactions.get(j)
                                            if (data.type.equals("Collection")){
                                                tempCollect = tempCollect + data.amount
                                            }else{
                                                tempExpence = tempExpence + data.amount
                                            }
                                        }
                                        // Each property's total is expenses minus collections,
                                        // signed as on the report screen. Collections 500 and
                                        // expenses 200 give -300. Collections 200 and expenses
                                        // 500 give 300.
                                        if (tempExpence == 0.0 && tempCollect != 0.0){
                                            // With no expenses, expenses minus collections is just
                                            // the negated collections: 400 collected gives -400.
                                            totalStatment = -tempCollect
                                            requireView().findViewById<TextView>(R.id.txtTotal).text = totalStatment.toString()
                                            arrayOfReports[i].setTotalAmount(totalStatment)
                                        }else if (tempCollect == 0.0 && tempExpence != 0.0){
                                            // With no collections, the total is the expenses as
                                            // they are: 250 spent gives 250.
                                            totalStatment = tempExpence
                                            requireView().findViewById<TextView>(R.id.txtTotal).text = tempExpence.toString()
                                            arrayOfReports[i].setTotalAmount(tempExpence)
                                        }
                                        else if (tempExpence < tempCollect){
                                            // This branch and the one after it compute the same
                                            // difference; collections 500 and expenses 200 give
                                            // -300 here.
                                            totalStatment = tempExpence-tempCollect
                                            requireView().findViewById<TextView>(R.id.txtTotal).text = totalStatment.toString()
                                            arrayOfReports[i].setTotalAmount(totalStatment)

                                        }else{
                                            totalStatment = tempExpence-tempCollect
                                            requireView().findViewById<TextView>(R.id.txtTotal).text = totalStatment.toString()
                                            arrayOfReports[i].setTotalAmount(totalStatment)
                                        }
                                    }
                                }

                               // The adapter receives the new list after every total has been set,
                               // so each row shows its computed amount.
                               reportNewAdapter?.setListForReports(arrayOfReports)

                                // This replaces the per-property values written to txtTotal inside
                                // the loop with the sum of every property's total.
                                requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %s", getString(R.string.statment_text), HelperMethod.getPreference(context, "currency"), HelperMethod.formatter.format(arrayOfReports.sumOf { it.totalAmount }).toString())
                                Log.e("PROFILESC", "SUCCESS")

                            }
                        }


                    } else {
                        if (isSwipe) requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                        // A non-2xx reply also resets the refresh spinner first, then shows the
                        // same failure popup that onFailure shows.
                        AlertPopUP.showAlertCustom(requireContext(), getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
                    }
                }

        })
    }

    /**
     * Called from onViewCreated after the layout manager is set, so the RecyclerView has both
     * before any data arrives.
     */
    private fun setUpRecyclview() {
        // The adapter is built once around the current list. Later calls only notify it of
        // changes, and a view created again gets the same adapter.
        if (reportNewAdapter == null) {
            reportNewAdapter = ReportNewAdapter(requireContext(), arrayOfReports)
        }
        else reportNewAdapter!!.notifyDataSetChanged()
        // Attached again on every call, because a recreated view has a new RecyclerView that lacks
        // the adapter.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStatement).adapter = reportNewAdapter
    }


}
