/*
 * Shows a list of information items fetched from the server in a tab of HomeActivity. It loads the
 * list on the first tab click, on an INFO notification, or on a pull-down refresh.
 * callGetAllInformationApi sends the saved user id, language and location, then either shows a
 * no-info message or replaces informationArray and hands it to the adapter. isApiCalled limits the
 * tab and notification triggers to one started load, and isSwiped decides whether the wait text
 * appears and how an empty reply is shown. Item clicks arrive through the adapter's observable and
 * open a detail screen, and the toolbar's right icon opens search.
 */
package py.com.linco.abitapp.fragment.HomeFragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.fragment_reports.view.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.activity.information.InformationDetailActivity
import py.com.linco.abitapp.activity.information.SearchInfoActivity
import py.com.linco.abitapp.adapter.InformationAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.interfaces.OnTabChangeInterface
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.PinnedModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InformationFragment : BaseFragment(), OnTabChangeInterface {

    /**
     * Built once in setUpRecyclview and kept when the view is rebuilt; the click observer and the
     * success branch both dereference it with !!, so it must be set before either runs.
     */
    var informationAdapter: InformationAdapter? = null
    private var userModel: UserModel? = null
    /**
     * Points at a new parsed list after each successful load; its size decides whether an empty
     * reply to a swipe shows a toast or the message text.
     */
    var informationArray: MutableList<PinnedModel> = mutableListOf()
    /**
     * Set only after a load is started with a connection and never cleared here, so tab clicks and
     * INFO notifications start at most one load; later loads come only from pull-to-refresh.
     */
    private var isApiCalled: Boolean = false
    /**
     * Set by the first pull-down and never reset, so from then on every call skips the please-wait
     * text and every FAIL reply takes the swiped branch.
     */
    private var isSwiped: Boolean = false


    /**
     * Does nothing when the fragment has no context; when offline the flag stays false, so the
     * next tab click tries again.
     */
    override fun onTabClickEvent() {
        if (context != null) {
            if (!isApiCalled) {
                if (HelperMethod.isConnected(requireContext())) {
                    callGetAllInformationApi()
                    isApiCalled = true
                } else {
                    HelperMethod.showInternetPopup(requireContext())
                }
            }
        }
    }

    /**
     * Needs userModel, which initView loads, and apiInterface from BaseFragment; both are
     * dereferenced with !!.
     */
    private fun callGetAllInformationApi() {
        if (!isSwiped) {
            requireView().txtMessage.visibility = View.VISIBLE
            requireView().txtMessage.text = getString(R.string.please_wait)
        }
        val params = JsonObject()
        params.addProperty("user_id", "${userModel!!.id}")
        params.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        params.addProperty("location_id", HelperMethod.getPreference(requireContext(), "location_id"))

        apiInterface!!.getAllInformation(params)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // The user left the screen: there is no view to update.
                    if (view == null) return
                    if (requireView().txtMessage != null) {
                        requireView().txtMessage.visibility = View.GONE
                        requireView().swipeLayout.isRefreshing = false

                    }
                    // Runs after the wait text is hidden and the spinner stopped, so the alert is
                    // the only sign of the network failure.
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

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (view == null) return

                    if (requireView().txtMessage != null) {
                        requireView().txtMessage.visibility = View.GONE
                        requireView().swipeLayout.isRefreshing = false

                    }
                    if (response.isSuccessful) {

                        // Status codes other than FAIL and SUCCESS leave the screen with the
                        // message hidden and the list unchanged.
                        when (response.body()!!.get("status").asInt) {
                            WebConstants.FAIL -> {
                                // For example, a swipe with 3 items already shown keeps them and
                                // shows a toast; with 0 items the no-info text fills the empty
                                // screen. Without a swipe the text is shown regardless of the
                                // list.
                                if (isSwiped) {
                                    requireView().swipeLayout.isRefreshing = false
                                    if (informationArray.size > 0) {
                                        if (requireView().txtMessage != null) {
                                            requireView().txtMessage.visibility = View.GONE

                                        }
                                        Toast.makeText(requireContext(), getString(R.string.no_info_available), Toast.LENGTH_SHORT).show()

                                    }else{
                                        if (requireView().txtMessage != null) {
                                            requireView().txtMessage.visibility = View.VISIBLE
                                            requireView().txtMessage.text = getString(R.string.no_info_available)

                                        }
                                    }

                                }
                                else{
                                    if (requireView().txtMessage != null) {
                                        requireView().txtMessage.visibility = View.VISIBLE
                                        requireView().txtMessage.text = getString(R.string.no_info_available)

                                    }
                                }
                            }
                            WebConstants.SUCCESS -> {
                                    // Empties the list object the adapter was constructed with
                                    // before the variable is pointed at the newly parsed list.
                                    informationArray.clear()
                                    informationArray = Gson().fromJson(
                                        response.body()!!.getAsJsonArray("information").toString(),
                                        object : TypeToken<MutableList<PinnedModel?>?>() {
                                        }.type
                                    )
                                    informationAdapter!!.setListForPinned(informationArray)

                                }
                            else -> {
                            }
                        }
                    } else {
                        // Reached for non-2xx HTTP replies; it shows the same alert as a network
                        // failure.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // This layout holds the toolbar, list, message text and swipe layout that the rest of the
        // fragment reaches through synthetic view properties.
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first: it loads userModel and creates the adapter, and a load started
        // by the observer needs userModel.
        initView()
        (requireContext()as HomeActivity).notificatioClick.observe(this, Observer {
            // An INFO notification starts the same one-time load as a tab click, guarded by the
            // same flag.
            if (it == HelperMethod.NotificationType.INFO) {
                if (!isApiCalled) {
                    if (HelperMethod.isConnected(requireContext())) {
                        callGetAllInformationApi()
                        isApiCalled = true
                    } else {
                        HelperMethod.showInternetPopup(requireContext())
                    }
                }
            }        })
    }

    /**
     * The order matters: the adapter must exist before the click observer is attached to it.
     */
    private fun initView() {
        setUpToolBar()
        requireView().recyclviewReport?.layoutManager = LinearLayoutManager(context)
        setUpRecyclview()
        // Reads the logged-in user saved as JSON in preferences; the cast fails if nothing usable
        // is stored.
        userModel = HelperMethod.getPreferenceObjectJson(requireContext(), "loggedin_user_data", UserModel::class.java) as UserModel
        setUpObservalForItemClick()
        managePullToRefersh()

    }


    private fun setUpObservalForItemClick() {
        informationAdapter!!.callClickOfInformationItem.observe(viewLifecycleOwner, Observer {
            // Not while the view starts: a new view's observer is handed the last click again.
            if (!isResumed) return@Observer
            // Passes the clicked item to the detail screen under the key pinned_obj.
            var intent = Intent(requireContext(), InformationDetailActivity::class.java)
            intent.putExtra("pinned_obj", it)

            startActivity(intent)
        })
    }
    private fun managePullToRefersh() {

        //pull to refersh
        requireView().swipeLayout.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {

            // Only a pull from the top reloads; other directions leave the spinner as the layout
            // set it.
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                when (direction) {
                    SwipyRefreshLayoutDirection.TOP -> {
                        isSwiped = true
                        if (HelperMethod.isConnected(requireContext())) {
                            requireView().txtMessage.visibility = View.GONE

                            callGetAllInformationApi()
                        } else {
                            // Offline, the spinner is stopped here because no request will finish
                            // it, and the no-connection text replaces any shown message.
                            requireView().swipeLayout.isRefreshing = false
                            requireView().txtMessage.visibility = View.VISIBLE
                            requireView().txtMessage.text = getString(R.string.no_connection)
                        }
                    }
                }
            }
        })


    }


    private fun setUpToolBar() {
        requireView().llToolBar.visibility = View.VISIBLE
        requireView().txtTitle.text = getString(R.string.information)
        // The left icon is hidden but keeps its space, so the title stays in place.
        requireView().imgLeft.visibility = View.INVISIBLE
        requireView().imgRight.visibility = View.VISIBLE
        // The right icon becomes a search button that opens the search screen.
        requireView().imgRight.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_search))
        requireView().imgRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(requireContext(), SearchInfoActivity::class.java)
                startActivity(intent)
            }

        })

    }

    private fun setUpRecyclview() {
        // The adapter is built once around informationArray and set on each new view's list.
        if (informationAdapter == null) {
            informationAdapter = InformationAdapter(requireContext(), informationArray)
        } else {
            // Reached when the view is rebuilt while the fragment lives; the existing adapter
            // redraws with its current data instead of being replaced.
            informationAdapter!!.notifyDataSetChanged()
        }
        requireView().recyclviewReport.adapter = informationAdapter

    }

}
