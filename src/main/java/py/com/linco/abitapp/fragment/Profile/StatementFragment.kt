/*
 * Shows the logged-in user's booking statement as a paged list with a running total of booking
 * fees. The profile tab callback starts the first load once, and swipes on the refresh layout
 * reload from the start (top) or fetch the next page (bottom). Every load goes through
 * getAllstatement, which posts the user, property, language and start offset and waits for the
 * answer in a callback. The callback replaces or extends statementArray, recomputes the total and
 * hands the list to the adapter. The shared flags isSwiped and direction decide how each answer is
 * merged and how an empty result is reported.
 */
package py.com.linco.abitapp.fragment.Profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.fragement_statement_profile.view.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.StatementForProfileAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.fragment.HomeFragments.ProfileFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.BookingModule
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The profile screen calls onTabClickEventForProfile when this tab is chosen, and that is what
 * starts the first load.
 */
class StatementFragment : BaseFragment(), ProfileFragment.onTabClickForPorifle {

    /**
     * Read from preferences in initView. It supplies the user_id of every request, so it must be
     * set before any load.
     */
    private var userModel: UserModel? = null
    var statementAdapter: StatementForProfileAdapter? = null
    /**
     * Set by either swipe direction and never cleared here. After the first swipe, every answer
     * follows the swiped branches, and the please-wait text no longer appears.
     */
    var isSwiped: Boolean = false
    /**
     * Starts as TOP, but a TOP value only clears the list when isSwiped is also true. Until the
     * first swipe, answers take the plain replace branch.
     */
    private var direction: SwipyRefreshLayoutDirection = SwipyRefreshLayoutDirection.TOP
    /**
     * Rows shown so far. Its size is the start offset for the next page, and its fees make up the
     * displayed total.
     */
    var statementArray: MutableList<BookingModule> = ArrayList()
    /**
     * Holds only the rows of the latest bottom-swipe page, and is used to tell whether that page
     * was empty.
     */
    var statementArrayTemp: MutableList<BookingModule> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragement_statement_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Wires the swipe handling, loads the stored user and attaches the adapter; it runs again each
     * time the view is recreated.
     */
    private fun initView() {
        requireView().recyclviewReport?.layoutManager = LinearLayoutManager(context)
        requireView().swipeLayout.setOnRefreshListener(object :
            SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                // Directions other than TOP and BOTTOM are ignored.
                when (direction) {
                    SwipyRefreshLayoutDirection.TOP -> {
                        // Recorded before the request so that onResponse knows to replace the list
                        // rather than append to it.
                        this@StatementFragment.direction = SwipyRefreshLayoutDirection.TOP
                        isSwiped = true
                        if (HelperMethod.isConnected(requireContext())) {
                            requireView().txtMessage.visibility = View.GONE
                            getAllstatement(0)
                        } else {
                            // Offline, the spinner is stopped at once, because no callback will
                            // arrive to stop it.
                            requireView().swipeLayout.isRefreshing = false
                            requireView().txtMessage.visibility = View.VISIBLE
                            requireView().txtMessage.text =
                                getString(R.string.no_connection)
                        }
                    }
                    SwipyRefreshLayoutDirection.BOTTOM -> {
                        isSwiped = true
                        this@StatementFragment.direction =
                            SwipyRefreshLayoutDirection.BOTTOM
                        if (HelperMethod.isConnected(requireContext())) {
                            requireView().txtMessage.visibility = View.GONE
                            // Load the next page, starting after the items already shown
                            getAllstatement(statementArray.size)
                        } else {
                            requireView().swipeLayout.isRefreshing = false
                            requireView().txtMessage.visibility = View.VISIBLE
                            requireView().txtMessage.text =
                                getString(R.string.no_connection)
                        }
                    }
                    else -> {
                    }
                }
            }

        })
        // The cast needs a user object stored under this key; if nothing is stored, the cast
        // throws instead of leaving userModel null.
        userModel = HelperMethod.getPreferenceObjectJson(
            requireContext(),
            "loggedin_user_data",
            UserModel::class.java
        ) as UserModel
        // Must come after the layout manager is set, so the adapter is attached to a ready list
        // view.
        setUpRecyclview()
    }

    /**
     * Makes the tab-driven load happen at most once per fragment instance.
     */
    private var isApiCalled: Boolean = false

    override fun onTabClickEventForProfile() {
        if (!isApiCalled) {
            if (HelperMethod.isConnected(requireContext())) {
                requireView().txtMessage.visibility = View.GONE
                getAllstatement(0)
            } else {
                requireView().txtMessage.visibility = View.VISIBLE
                requireView().txtMessage.text = getString(R.string.no_connection)
            }
            // Set even when offline, so a later tab click does not retry; only a swipe loads after
            // that.
            isApiCalled = true
        }
    }

    /**
     * The limit is the start offset sent as start_limit. 0 asks for the first page, and for
     * example 20 asks for the rows after the 20 already shown.
     */
    private fun getAllstatement(limit: Int) {

        // Shows the total of the rows listed while the request runs (0.00 with none), so an empty,
        // refused or failed answer that keeps them leaves their total, not an earlier one.
        requireView().txtTotal.text = String.format(
            "%s %s %.2f",
            getString(R.string.statment_text),
            HelperMethod.getPreference(context, "currency"),
            statementArray.sumOf { it.booking_fee!!.toDouble() }
        )

        // The please-wait text appears only for loads that no swipe has preceded; swipes show the
        // refresh spinner instead.
        if (!isSwiped) {
            requireView().txtMessage.visibility = View.VISIBLE
            requireView().txtMessage.text = getString(R.string.please_wait)
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel!!.id.toString())
        // An unset or empty property preference is sent as "0".
        if (HelperMethod.getPreference(requireContext(), "property_id").isNullOrEmpty()) {
            jsonObject.addProperty("property_id", "0")
        } else {
            jsonObject.addProperty(
                "property_id",
                HelperMethod.getPreference(requireContext(), "property_id")
            )
        }
        jsonObject.addProperty("user_language",HelperMethod.getCurrentLanguage(requireContext()))
        jsonObject.addProperty("start_limit", limit)
        // The request runs asynchronously. Everything below happens in the callback on a later
        // turn, after this method has returned.
        apiInterface!!.getProfileStatement(jsonObject).enqueue(object : Callback<JsonObject?> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                // Once the user has left the screen there is no view to show the answer on.
                if (view == null) return
                requireView().swipeLayout.isRefreshing = false
                requireView().txtMessage.visibility = View.GONE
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

            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // Same guard as in onFailure: if the view has gone, the answer is dropped.
                if (view == null) return
                requireView().txtMessage.visibility = View.GONE
                if (response.isSuccessful) {
                    Log.e("POSTDESPLAY_Inprogree", "" + response.body())
                    // The HTTP call can succeed and still report failure in the body's integer
                    // status field. Any status other than FAIL or SUCCESS leaves the list and the
                    // total unchanged.
                    when (response.body()!!["status"].asInt) {
                        WebConstants.FAIL -> {
                            // After a swipe with rows already listed, those rows stay and a toast
                            // reports that no transactions were found. With no rows, the message
                            // text reports it instead.
                            if (isSwiped) {
                                requireView().swipeLayout.isRefreshing = false
                                if (statementArray.size > 0) {
                                    requireView().txtMessage.visibility = View.GONE
                                    Toast.makeText(context,getString(R.string.no_transaction),Toast.LENGTH_SHORT).show()
                                } else {
                                    requireView().txtMessage.visibility = View.VISIBLE
                                    requireView().txtMessage.text =
                                        getString(R.string.no_transaction)
                                }
                            } else {
                                requireView().txtMessage.visibility = View.VISIBLE
                                requireView().txtMessage.text =
                                    getString(R.string.no_transaction)
                            }
                        }
                        WebConstants.SUCCESS -> {
                            val statementListArray =
                                response.body()!!.getAsJsonArray("booking_statement")
                            val gson = Gson()
                            // The TypeToken keeps the generic List element type, so that Gson
                            // builds BookingModule objects rather than raw maps.
                            val type: Type = object : TypeToken<List<BookingModule?>?>() {}.getType()
                            if (isSwiped && direction == SwipyRefreshLayoutDirection.TOP) {
                                statementArray.clear()
                                // Swapping in a new list object means the adapter no longer holds
                                // the field's list. That is why setList below passes the current
                                // one.
                                statementArray = gson.fromJson(statementListArray.toString(), type)
                            } else if (isSwiped && direction == SwipyRefreshLayoutDirection.BOTTOM) {
                                // Appends the next page to the rows already shown. For example, 20
                                // shown plus 10 received makes 30, and the next bottom swipe asks
                                // from offset 30.
                                statementArray.addAll(
                                    gson.fromJson(
                                        statementListArray.toString(),
                                        type
                                    )
                                )
                                // The same array is parsed again only to count this page's rows.
                                // An empty page keeps the earlier rows and shows just a toast.
                                statementArrayTemp = gson.fromJson(
                                    statementListArray.toString(),
                                    type
                                )
                                if (statementArrayTemp.size <= 0) {
                                    Toast.makeText(context,getString(R.string.no_transaction),Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                // Initial (non-swiped) load: the answer replaces whatever was
                                // listed.
                                statementArray =
                                    gson.fromJson(statementListArray.toString(), type)
                            }
                            // Sums the fees of the whole merged list, not just this page. For
                            // example, fees "12.50" and "7.25" give 19.75, which is shown with the
                            // statement label and the stored currency.
                            var total = 0.0
                            for (j in statementArray.indices) {
                                total += statementArray[j].booking_fee!!.toFloat()
                            }
                            requireView().txtTotal.text = String.format(
                                "%s %s %.2f",
                                getString(R.string.statment_text),
                                HelperMethod.getPreference(
                                    context,
                                    "currency"
                                ),
                                total
                            )
                            // The adapter was created in setUpRecyclview, which has already run by
                            // the time any answer arrives.
                            statementAdapter!!.setList(statementArray)
                            if (statementArray.size > 0) {
                                requireView().swipeLayout.isRefreshing = false
                            } else {
                                // An empty successful answer after a swipe only stops the spinner
                                // and shows a toast. On the first load, it shows the
                                // no-transaction text in place of the list.
                                if (isSwiped) {
                                    requireView().swipeLayout.isRefreshing = false
                                    requireView().txtMessage.visibility = View.GONE
                                    Toast.makeText(context,getString(R.string.no_transaction),Toast.LENGTH_SHORT).show()
                                } else {
                                    requireView().txtMessage.visibility = View.VISIBLE
                                    requireView().txtMessage.text =
                                        getString(R.string.no_transaction)
                                }
                            }
                            Log.e("POSTSIZE", statementArray.size.toString() + "")
                        }
                        else -> {
                        }
                    }
                } else {
                    // A non-2xx HTTP answer is treated like a network failure: the spinner stops
                    // and the same alert is shown.
                    requireView().swipeLayout.isRefreshing = false
                    requireView().txtMessage.visibility = View.GONE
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
        })
    }

    private fun setUpRecyclview() {
        // Creates the adapter once, bound to the current list, and only refreshes it on later
        // calls; a view created again gets the same adapter.
        if (null == statementAdapter) {
            statementAdapter =
                StatementForProfileAdapter(
                    requireContext(),
                    statementArray
                )
        } else {
            statementAdapter!!.notifyDataSetChanged()
        }
        // Attached every time, since a recreated view has a new RecyclerView even when the adapter
        // is reused.
        requireView().recyclviewReport.adapter = statementAdapter
    }
}
