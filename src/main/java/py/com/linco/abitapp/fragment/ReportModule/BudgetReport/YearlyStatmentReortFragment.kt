/*
 * Shows a yearly statement report for the year the host ReportDetailActivity publishes, as one row
 * per month with a grand total. onViewCreated loads the stored user and starts observing the
 * activity's selection. A "year" value, or a pull-down refresh that reuses the last stored year,
 * calls callGetStatementYearDataApi. That method posts the request and turns the account (sales)
 * and statement_collection arrays into rows in displayList. setUpRecyclview hands displayList to
 * the single adapter. userModel must be loaded before the first request, because the request reads
 * its id.
 */
package py.com.linco.abitapp.fragment.ReportModule.BudgetReport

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
import py.com.linco.abitapp.adapter.YearlyStatmentAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.AccountModel
import py.com.linco.abitapp.model.DisplayStatementYearModel
import py.com.linco.abitapp.model.StatmentCollectionModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YearlyStatmentReortFragment : BaseFragment() {
    /**
     * Set by whoever starts a load: true from a top pull-down, false from a new year selection.
     * callGetStatementYearDataApi reads it to choose between the refresh spinner and the "please
     * wait" message.
     */
    private var isSwipe: Boolean = false
    private var userModel: UserModel? = null
    var yearlyStatmentAdapter: YearlyStatmentAdapter? = null
    /**
     * accountModel and collectionModel are replaced with freshly parsed lists on each successful
     * response. displayList is only cleared and refilled in place, so it stays the same list
     * object the adapter was built with.
     */
    private var accountModel: MutableList<AccountModel> = arrayListOf()
    private var collectionModel: MutableList<StatmentCollectionModel> = arrayListOf()
    private var displayList: MutableList<DisplayStatementYearModel> = arrayListOf()

    /**
     * strMonthTemp gathers month names from both arrays, and strMonth is its duplicate-free copy,
     * used as the row keys.
     */
    private var strMonthTemp: MutableList<String> = arrayListOf()
    private var strMonth: List<String> = listOf()
    /**
     * Holds the last year received from the activity, so a pull-down refresh can reload it. It
     * stays empty until the first "year" value arrives.
     */
    private var strDate: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // The setup runs only while the fragment has a context.
        context?.let {
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport)?.layoutManager = LinearLayoutManager(context)

            // The logged-in user is read from preferences under "loggedin_user_data". The cast to
            // the non-null UserModel throws if the helper returns null.
            this.userModel = HelperMethod.getPreferenceObjectJson(context!!, "loggedin_user_data", UserModel::class.java) as UserModel

            observSelectedData()
            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener
            {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection?)
                {
                    // Only a pull from the top reloads. Any other direction is ignored, so no
                    // load-more paging happens here.
                    when (direction)
                    {
                        SwipyRefreshLayoutDirection.TOP ->
                        {
                            isSwipe = true
                            if (HelperMethod.isConnected(context!!))
                            {
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                                callGetStatementYearDataApi(strDate)
                            }
                            else
                            {
                                // When offline no request is made, so the spinner started by the
                                // pull is stopped here, since no callback would stop it.
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            }

                        }
                        else ->
                        {

                        }
                    }

                }
            })
        }
    }

    private fun observSelectedData()
    {
        // The selection map can carry several keys. Only "year" starts a load, and the break stops
        // the scan after it, so later keys are not looked at.
        val selectedDataObserver: Observer<Map<String, String>> = object : Observer<Map<String, String>>
        {
            override fun onChanged(args: Map<String, String>)
            {
                for (keyItem in args.keys)
                {
                    when (keyItem)
                    {
                        "year" ->
                        {
                            if (HelperMethod.isConnected(context!!))
                            {
                                // A year chosen from the activity is treated as a fresh load and
                                // shows the please-wait message rather than the spinner.
                                isSwipe = false
                                callGetStatementYearDataApi(args.getValue(keyItem))
                                // Stored after the call starts, since the call takes the year as
                                // its argument. Later refreshes read it from here.
                                strDate = args.getValue(keyItem)
                            }
                            else
                            {
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                            }
                            break
                        }

                        else ->
                        {

                        }
                    }
                }
            }
        }
        (activity as ReportDetailActivity).selectedMonthOrYear.observe(this, selectedDataObserver)
    }

    private fun callGetStatementYearDataApi(value: String)
    {
        // Closes any alert still open from an earlier failure before the new load starts.
        AlertPopUP.dismissDialog()

        if (isSwipe)
        {
            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = true
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.GONE
        }
        else
        {
            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.please_wait)
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.GONE
        }

        // The total is reset to zero in the stored currency while the request is pending. Only a
        // SUCCESS response writes a real figure.
        requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %s",getString(R.string.statment_text),
            HelperMethod.getPreference(context, "currency"), "0.0")


        // The body names the user, the stored property, the report kind "year", the chosen year
        // and the current app language.
        val params = JsonObject()
        params.addProperty("user_id", this.userModel?.id)

        params.addProperty("property_id", HelperMethod.getPreference(context!!, "property_id"))

        params.addProperty("report_type", "year")
        params.addProperty("report_date", value)
        params.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))
        // The call is asynchronous. Each callback checks context for null first, so no view work
        // is done once the fragment is detached.
        apiInterface!!.getStatementYearReport(params).enqueue(object : Callback<JsonObject>
        {
            // On a network or parse failure the spinner stops, and the failure text appears both
            // inline and in an alert.
            override fun onFailure(call: Call<JsonObject>, t: Throwable)
            {
                if (context != null)
                {
                    requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.failure_message)

                    AlertPopUP.showAlertCustom(context!!,
                        getString(R.string.app_name),
                        getString(R.string.failure_message),
                        AnimationHelper.AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true,
                        null)
                }

            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>)
            {
                if (context != null)
                {
                    if (response.isSuccessful)
                    {
                        val jsonObject = response.body()
                        // The body is assumed non-null. "status" decides between the FAIL and
                        // SUCCESS handling, and any other value leaves the screen unchanged.
                        val status = jsonObject!!["status"].asInt
                        // All lists are cleared before the status is checked, so a FAIL response
                        // shows an empty list instead of the previous year's rows.
                        accountModel.clear()
                        displayList.clear()
                        collectionModel.clear()
                        strMonthTemp.clear()
                        strMonth.toMutableList().clear()
                        when (status)
                        {
                            WebConstants.FAIL ->
                            {
                                // The adapter is refreshed with the now empty displayList, and the
                                // server's "message" text is shown above it.
                                setUpRecyclview()
                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = jsonObject["message"].asString
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }
                            WebConstants.SUCCESS ->
                            {
                                // Sums every row's monthly figure to give the amount shown in
                                // txtTotal.
                                var totalPrice = 0.0

                                requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                                val accountArr = jsonObject.getAsJsonArray("account")
                                val statementCollection = jsonObject.getAsJsonArray("statement_collection")
                                val gson = Gson()
                                // The anonymous TypeToken subclasses keep the generic list types,
                                // so Gson can build typed lists from the two JSON arrays.
                                val listTypeAccount = object : TypeToken<List<AccountModel?>?>()
                                {}.type
                                val listTypeStatment = object : TypeToken<List<StatmentCollectionModel?>?>()
                                {}.type

                                accountModel = gson.fromJson<MutableList<AccountModel>>(accountArr.toString(), listTypeAccount)
                                collectionModel = gson.fromJson<MutableList<StatmentCollectionModel>>(statementCollection.toString(),
                                    listTypeStatment)

                                // Month keys come from account entries first, then collection
                                // entries. distinct keeps the first occurrence, so rows follow
                                // that order.
                                if (accountModel.size > 0)
                                {
                                    for (i in accountModel.indices)
                                    {
                                        strMonthTemp.add(accountModel[i].sales_month!!)
                                    }
                                    if (collectionModel.size > 0)
                                    {
                                        for (i in collectionModel.indices)
                                        {
                                            strMonthTemp.add(collectionModel[i].collection_month!!)
                                        }
                                    }
                                    strMonth = strMonthTemp.distinct()

                                    for (k in strMonth.indices)
                                    {
                                        var displayModel = DisplayStatementYearModel()


                                        // Entries are matched when their month text contains the
                                        // key. Only the first match on each side is used below.
                                        val listAccount: List<AccountModel> = accountModel
                                            .filter { s -> s.sales_month!!.contains(strMonth[k]) }

                                        val listStatment: List<StatmentCollectionModel> = collectionModel
                                            .filter { s -> s.collection_month!!.contains(strMonth[k]) }

                                        var totalPriceMonth = 0.0
                                        // Month total rule: when both sides have the month, the
                                        // total is sales minus collection. For example, account
                                        // January 500 and collection January 200 give 300. If
                                        // February exists only in collections with 100, that row
                                        // is 100, and the grand total is 400.
                                        if (listStatment.size > 0 && listAccount.size > 0)
                                        {
                                            totalPriceMonth = listAccount[0].amount - listStatment[0].amount
                                            displayModel.propertyName = listAccount[0].property_name
                                            displayModel.displayDate = (listAccount[0].sales_month + "," + listAccount[0].sales_year)
                                        }
                                        else if (listStatment.size > 0 && listAccount.size == 0)
                                        {
                                            totalPriceMonth = listStatment[0].amount
                                            displayModel.propertyName = listStatment[0].property_name
                                            displayModel.displayDate = (listStatment[0].collection_month + "," + listStatment[0].collection_year)
                                        }
                                        else if (listStatment.size == 0 && listAccount.size > 0)
                                        {
                                            totalPriceMonth = listAccount[0].amount
                                            displayModel.propertyName = listAccount[0].property_name
                                            displayModel.displayDate = (listAccount[0].sales_month + "," + listAccount[0].sales_year)
                                        }

                                        // Every month key adds a row, even when its fields were
                                        // set by none of the branches above.
                                        displayModel.totalPrice = totalPriceMonth
                                        displayList.add(displayModel)
                                        totalPrice += totalPriceMonth
                                    }

                                }
                                else if (accountModel.size == 0 && collectionModel.size > 0)
                                {
                                    // With no account entries, each collection entry becomes its
                                    // own row in array order, without grouping by month. Its
                                    // amount is added to the total as it stands.
                                    for (k in collectionModel.indices)
                                    {
                                        var displayModel = DisplayStatementYearModel()
                                        displayModel.totalPrice = collectionModel[k].amount
                                        displayModel.propertyName = collectionModel[k].property_name
                                        displayModel.displayDate = (collectionModel[k].collection_month + " ," + collectionModel[k].collection_year)
                                        displayList.add(displayModel)

                                        totalPrice += collectionModel[k].amount
                                    }
                                }

                                // The summed total is formatted with HelperMethod's formatter and
                                // shown after the statement label and the currency.
                                requireView().findViewById<TextView>(R.id.txtTotal).text = String.format("%s %s %s",getString(R.string.statment_text),
                                    HelperMethod.getPreference(context, "currency"),HelperMethod.getFormatter().format(totalPrice).toString())

                                // The adapter is refreshed only after displayList is fully
                                // rebuilt, then the list is made visible again.
                                setUpRecyclview()
                                requireView().findViewById<RecyclerView>(R.id.recyclviewReport).visibility = View.VISIBLE
                            }
                            else ->
                            {
                            }
                        }
                    }
                    else
                    {
                        // A non-2xx HTTP reply is handled like a failure: the spinner stops and
                        // the failure text appears inline and in an alert.
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                        requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.failure_message)

                        AlertPopUP.showAlertCustom(context!!,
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

        })
    }

    private fun setUpRecyclview()
    {
        // The adapter is created once. Later loads only notify it that displayList changed, and a
        // view created again gets the same adapter.
        if (yearlyStatmentAdapter == null)
        {
            // The adapter is given displayList itself, the list each response clears and refills.
            yearlyStatmentAdapter = YearlyStatmentAdapter(context!!, displayList)
        }
        else
        {
            yearlyStatmentAdapter?.notifyDataSetChanged()
        }
        // The adapter is set on the RecyclerView on every call, not only when it is first created.
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter = yearlyStatmentAdapter
    }

}
