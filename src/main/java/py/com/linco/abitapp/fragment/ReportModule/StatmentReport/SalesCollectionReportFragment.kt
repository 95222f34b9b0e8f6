/*
 * Shows a scrollable list of account statement rows fetched from the server, with a grand total in
 * a header text. onCreate loads the logged-in user from preferences, sets up the toolbar and list,
 * and sends the first request at offset 0 when online. Swiping then requests again, from offset 0
 * for a top swipe or from the current row count for a bottom swipe. The response callback replaces
 * or appends rows according to the shared isSwiped and direction fields, recomputes each account's
 * totalAmount from its transactions, passes the list to the adapter and writes the summed total
 * into the header. Every request reads apiInterface and userModel, so onCreate assigns both before
 * the first call.
 */
package py.com.linco.abitapp.fragment.ReportModule.StatmentReport

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.ReportNewAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.AccountModelTransaction
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response


class SalesCollectionReportFragment : BaseActivity() {
    /**
     * Rows shown in the list. A successful response either replaces this reference with a freshly
     * parsed list or appends to it, and then passes it to the adapter again through
     * setListForReports.
     */
    private var arrayOfReports: MutableList<AccountModelTransaction> = ArrayList()
    private var reportNewAdapter: ReportNewAdapter? = null
    private lateinit var apiInterface: ApiInterface
    /**
     * Set to true by the first swipe and never reset in this class. Together with direction, it
     * decides whether a successful response replaces or appends rows and whether the refresh
     * spinner is stopped.
     */
    var isSwiped = false
    /**
     * The direction of the last swipe. It is only read when isSwiped is true, so the TOP default
     * has no effect on the initial load.
     */
    private var direction = SwipyRefreshLayoutDirection.TOP
    private lateinit var userModel: UserModel
    var arrayOfReportsTemp: MutableList<AccountModelTransaction> = ArrayList()
    /**
     * Order matters here: both apiInterface and userModel are read by
     * callSatatementOfAccountReportsApi. setUpRecyclview must create the adapter before a response
     * arrives, or the safe call skips setListForReports.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_sales_collection_report)

        apiInterface = MyApplication.getInstance().apiClient
        findViewById<RecyclerView>(R.id.recyclerViewStatement)?.layoutManager = LinearLayoutManager(this)
        // The unchecked `as` cast throws if the stored preference comes back null or as another
        // type, so the screen needs a saved logged-in user.
        userModel = HelperMethod.getPreferenceObjectJson(
            this@SalesCollectionReportFragment,
            "loggedin_user_data",
            UserModel::class.java
        ) as UserModel
        setUpToolbar()
        setUpRecyclview()
        // The header shows a total of zero until the first successful response recomputes it.
        findViewById<TextView>(R.id.txtTotal).text =
            String.format(
                "%s %s %s", getString(R.string.statment_text),
                HelperMethod.getPreference(this@SalesCollectionReportFragment, "currency"), "0"
            )
        // When starting offline, the popup is shown and no request is sent. The list stays empty
        // until a swipe made while online.
        if (HelperMethod.isConnected(this@SalesCollectionReportFragment)) {

            callSatatementOfAccountReportsApi(0)

        } else {
            HelperMethod.showInternetPopup(this@SalesCollectionReportFragment)
        }
        // The swipe listener is attached after the first request, so a swipe can overlap the
        // initial load. In that case both responses run through the same callback logic.
        manageSwipeFeature()

    }

    private fun manageSwipeFeature() {
        findViewById<SwipyRefreshLayout>(R.id.swipeLayout)
            .setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                    // Flagging the load as swipe-driven makes the callback stop the spinner and
                    // pick replace or append by direction.
                    isSwiped = true
                    when (direction) {

                        SwipyRefreshLayoutDirection.TOP ->{
                            Log.e("TEST", "TOP")
                            this@SalesCollectionReportFragment.direction = SwipyRefreshLayoutDirection.TOP
                            if(HelperMethod.isConnected(this@SalesCollectionReportFragment)) {
                                // A top swipe reloads from the first row, which drops any pages
                                // appended earlier.
                                callSatatementOfAccountReportsApi(0)
                            }
                            else{
                                // Offline, no callback will ever arrive, so the spinner has to be
                                // stopped here.
                                findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                Toast.makeText(this@SalesCollectionReportFragment,getString(R.string.no_connection),Toast.LENGTH_SHORT).show()
                            }
                        }
                        SwipyRefreshLayoutDirection.BOTTOM -> {
                            this@SalesCollectionReportFragment.direction = SwipyRefreshLayoutDirection.BOTTOM
                            Log.e("TEST", "BOTTOM")
                            if(HelperMethod.isConnected(this@SalesCollectionReportFragment)) {
                                // Paging forward uses the number of rows already held as the
                                // offset. For example, with 20 rows loaded, the request sends
                                // start_limit 20.
                                callSatatementOfAccountReportsApi(arrayOfReports.size)
                            }
                            else{
                                findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                                Toast.makeText(this@SalesCollectionReportFragment,getString(R.string.no_connection),Toast.LENGTH_SHORT).show()
                            }

                        }
                        else -> {
                        }
                    }
                }
            })

    }

    /**
     * Posts the phone number, the row offset and the UI language. A status of 1 carries the rows
     * in the "account" array, and a status of 0 or an HTTP error only stops the spinner. A failed
     * call stops it and shows the failure alert.
     */
    private fun callSatatementOfAccountReportsApi(startLimit: Int) {
        // Builds the request body: the user's phone, the row offset and the current UI language.
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            "phone_number",
            userModel.phone
        )
        jsonObject.addProperty("start_limit", startLimit)
        jsonObject.addProperty(
            "user_language",
            HelperMethod.getCurrentLanguage(this)
        )
        val call = apiInterface.getSatatementOfAccountReports(jsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful) {
                    // body()!! throws if a successful response has no body. A status matching
                    // neither WebConstants.FAIL nor WebConstants.SUCCESS falls into the empty
                    // branch and changes nothing.
                    when (response.body()!!.get("status").asInt) {
                        WebConstants.FAIL -> {
                            if(isSwiped){
                                findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            }
                            Log.e("callSatatementOfAccount", "fail")
                        }
                        WebConstants.SUCCESS -> {
                            // Resets the header to zero before the rows are parsed and totals are
                            // recomputed.
                            findViewById<TextView>(R.id.txtTotal).text =
                                String.format(
                                    "%s %s %s",
                                    getString(R.string.statment_text),
                                    HelperMethod.getPreference(this@SalesCollectionReportFragment, "currency"),
                                    "0"
                                )

                            val gson = Gson()
                            // All three branches below parse this same array with Gson into
                            // AccountModelTransaction objects, using the listType token.
                            val jsonArray = response.body()!!.getAsJsonArray("account")
                            val listType: java.lang.reflect.Type =
                                object : TypeToken<MutableList<AccountModelTransaction?>?>() {}.type


                            // A top swipe discards the current rows and replaces them with the new
                            // page.
                            if(isSwiped&&direction==SwipyRefreshLayoutDirection.TOP){

                                // Clearing empties the old list object, which the adapter may
                                // still hold, before the field is pointed at the new parsed list.
                                arrayOfReports.clear()
                                arrayOfReports = gson.fromJson(
                                    jsonArray.toString(),
                                    listType
                                )
                                findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            }
                            else if(isSwiped&&direction==SwipyRefreshLayoutDirection.BOTTOM){

                                // A bottom swipe appends the new page after the existing rows, so
                                // the totals below also cover earlier pages.
                                arrayOfReports.addAll(gson.fromJson(
                                    jsonArray.toString(),
                                    listType
                                ))
                                findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                            }
                            else {

                                // A load that is not swipe-driven, such as the first call from
                                // onCreate, also replaces the rows.
                                arrayOfReports.clear()
                                arrayOfReports = gson.fromJson(
                                    jsonArray.toString(),
                                    listType
                                )
                            }
                            var overallTotal = 0.0
                            // Net amount per account: "Collection" entries against all other transactions
                            (0 until arrayOfReports.size).forEach {
                                // Accounts with an empty transactions list are skipped here.
                                if (!arrayOfReports[it].transactions.isEmpty()) {
                                    var debitTotal = 0.0
                                    var creditTotal = 0.0
                                    for (j in 0 until arrayOfReports[it].transactions.size) {
                                        // Only an exact, case-sensitive "Collection" type counts
                                        // as a credit. Every other type string adds to the debit
                                        // sum.
                                        if (arrayOfReports[it].transactions[j].type=="Collection") creditTotal =
                                            creditTotal + arrayOfReports[it].transactions[j].amount else
                                            debitTotal =
                                                debitTotal + arrayOfReports[it].transactions[j].amount

                                    }
                                    // The total is debits minus collections: collections 50 alone
                                    // give -50, and with only debits it is the debit sum. Debits
                                    // 100 and collections 40 give 60, while debits 30 and
                                    // collections 50 give -20. An account with no transactions
                                    // keeps the totalAmount it was parsed with.
                                    if (debitTotal == 0.0 && creditTotal != 0.0) arrayOfReports[it].totalAmount =
                                        -creditTotal else if (creditTotal == 0.0 && debitTotal != 0.0) arrayOfReports[
                                        it].totalAmount =
                                        debitTotal else if (debitTotal >= creditTotal) {
                                        arrayOfReports[it].totalAmount = debitTotal - creditTotal

                                        Log.e("TOTAL", (debitTotal - creditTotal).toString())
                                    } else {
                                        arrayOfReports[it].totalAmount =
                                            debitTotal - creditTotal

                                        Log.e("TOTAL", (debitTotal ).toString())
                                        Log.e("TOTAL", (creditTotal).toString())
                                        Log.e("TOTAL", (creditTotal - debitTotal ).toString())
                                    }
                                }
                            }

                            // The adapter receives the list after every account's totalAmount has
                            // been recomputed.
                            reportNewAdapter?.setListForReports(arrayOfReports)
                            (0 until arrayOfReports.size).forEach { i ->
                                overallTotal += arrayOfReports[i].totalAmount
                            }
                            // The grand total is the sum of every row's totalAmount, formatted by
                            // HelperMethod's formatter. For example, accounts at 60 and -20 show
                            // 40.
                            findViewById<TextView>(R.id.txtTotal).text =
                                String.format(
                                    "%s %s %s", getString(R.string.statment_text), HelperMethod.getPreference(
                                        this@SalesCollectionReportFragment,

                                            "currency"
                                    ), HelperMethod.getFormatter().format(overallTotal).toString()
                                )

                            Log.e("callSatatementOfAccount", "SUCCESS")
                        }
                        else -> {
                        }
                    }
                } else {
                    // A non-2xx HTTP response leaves the rows and the header untouched. It only
                    // stops a swipe spinner.
                    Log.e("callSatatementOfAccount", "else")
                    if (isSwiped) findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }
            }

            override fun onFailure(
                call: Call<JsonObject>,
                t: Throwable
            ) {
                // A network or conversion failure leaves the current rows as they are.
                if (isSwiped) findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                // No alert once the user has closed the screen.
                if (!isFinishing) AlertPopUP.showAlertCustom(this@SalesCollectionReportFragment, getString(R.string.app_name), getString(R.string.failure_message),
                    AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
            }
        })
    }



    /**
     * The title comes from the "reportName" intent extra. If the extra is missing, the title is
     * empty.
     */
    private fun setUpToolbar() {
        findViewById<TextView>(R.id.txtTitle).text = intent.getStringExtra("reportName")
        findViewById<ImageView>(R.id.imgLeft).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.img_back)
        )
        findViewById<ImageView>(R.id.imgLeft).setOnClickListener {
            // The back arrow goes through onBackPressed, so it behaves like the system back
            // action.
            onBackPressed()
        }
    }

    private fun setUpRecyclview() {
        // The adapter is created once, around the arrayOfReports list held at that moment. Later
        // calls only notify it, while new lists reach it through setListForReports.
        if (reportNewAdapter == null) {
            reportNewAdapter = ReportNewAdapter(this, arrayOfReports)
            findViewById<RecyclerView>(R.id.recyclerViewStatement).adapter = reportNewAdapter
        } else {
            reportNewAdapter!!.notifyDataSetChanged()
        }
    }
}
