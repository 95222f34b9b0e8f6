/*
 * Shows the signed-in user's profile as two tabbed pages, an account page and a statement page, in
 * a ViewPager tied to a TabLayout, with a logout button in the toolbar. onViewCreated loads the
 * stored user, builds the toolbar and the tabs, then selects page 0. Selecting a tab pops the
 * child back stack and passes the event to that page through onTabClickForPorifle. Logout asks for
 * confirmation, disables the tabs and posts the user id and language to the logout endpoint; a
 * SUCCESS status opens LoginActivity and clears the stored preferences.
 */
package py.com.linco.abitapp.fragment.HomeFragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.login.LoginActivity
import py.com.linco.abitapp.adapter.PostViewPagerAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.fragment.Profile.AccountFragment
import py.com.linco.abitapp.fragment.Profile.StatementOfAccountForProfileFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.ProgressDialog
import py.com.linco.abitapp.interfaces.OnTabChangeInterface
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnTabChangeInterface so that a caller can forward a tab event into this fragment
 * through onTabClickEvent.
 */
class ProfileFragment : BaseFragment(), OnTabChangeInterface {
    /**
     * Holds whichever page last got a tab event and is reassigned before each use.
     */
    private var onTabClickListnere: onTabClickForPorifle? = null

    /**
     * Starts empty rather than null and lives with the fragment instance, so it survives view
     * recreation.
     */
    private var fragmentList: MutableList<Fragment>? = mutableListOf()
    /**
     * Tab titles, filled in onViewCreated before setTabLayout reads them with !!.
     */
    private var itemList: Array<String>? = null

    var progressDialog: ProgressDialog? = null
    var user: UserModel? = null
    /**
     * Every page in fragmentList must implement this, because the casts in onTabClickEvent and
     * onTabSelected throw ClassCastException otherwise.
     */
    interface onTabClickForPorifle{
        fun onTabClickEventForProfile()

    }
    /**
     * Always notifies page 0, whatever page is showing, and does nothing before setTabLayout has
     * filled the list.
     */
    override fun onTabClickEvent() {
        if (fragmentList!=null){
            if (fragmentList!!.isNotEmpty()) {
                onTabClickListnere = fragmentList!![0] as onTabClickForPorifle
                onTabClickListnere!!.onTabClickEventForProfile()
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressDialog = ProgressDialog(context!!)
        itemList = arrayOf(
            getString(R.string.account),
            getString(R.string.statement)
        )
        // Requires a user stored under "loggedin_user_data"; the non-null cast throws if none is
        // stored.
        user = HelperMethod.getPreferenceObjectJson(context!!, "loggedin_user_data",
            UserModel::class.java
        ) as UserModel
        // Order matters: setTabLayout reads itemList and sets the adapter, and both must be in
        // place before page 0 is selected.
        setUpToolBar()
        setTabLayout()
        // The tab-selected listener is attached after setupWithViewPager has already chosen the
        // first tab, so the first tab's selected colour is applied here directly.
        requireView().findViewById<ViewPager>(R.id.viewpagerPost).setCurrentItem(0)
        chanageSelectedTabColor(0, requireView().findViewById<TabLayout>(R.id.tab_layout_post))
    }

    private fun setUpToolBar() {
        requireView().findViewById<TextView>(R.id.txtTitle).text = getString(R.string.my)+" "+getString(R.string.profile)
        // INVISIBLE keeps the left icon's space, so the title does not shift.
        requireView().findViewById<ImageView>(R.id.imgLeft).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imgRight)
            .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_logout))
        requireView().findViewById<ImageView>(R.id.imgRight).setOnClickListener {
            logOut()
        }
    }

    private fun logOut() {
        // A single listener serves both dialog buttons, which are told apart by the id of the
        // clicked view.
        AlertPopUP.showAlertCustom(
            context!!, getString(R.string.app_name), getString(R.string.confirm_logout),
            AnimationHelper.AnimationType.FADE, getString(R.string.yes), getString(R.string.no),
            false, View.OnClickListener {
                when (it.id) {
                    R.id.positiveOption -> {
                        AlertPopUP.dismissDialog()
                        // Both tabs are disabled once logout is confirmed, so the user cannot
                        // switch pages while the request is pending; a refusal or failure
                        // enables them again.
                        disableTab(requireView().findViewById<TabLayout>(R.id.tab_layout_post), 0)
                        disableTab(requireView().findViewById<TabLayout>(R.id.tab_layout_post), 1)

                        callLogOutApi()
                    }
                    R.id.negativeOption -> {
                        AlertPopUP.dismissDialog()
                    }
                }
            })
    }

    /**
     * Relies on the TabLayout's first child being the strip that holds one view per tab; index 0
     * and index 1 are the two pages.
     */
    private fun disableTab(tabLayout: TabLayout, index: Int) {
        val tabStrip: ViewGroup = tabLayout.getChildAt(0) as ViewGroup
        val tabView: View = tabStrip.getChildAt(index)
        tabView.isEnabled = false
    }

    /**
     * Re-enables every tab view in the strip, undoing both disableTab calls.
     */
    private fun enableTabs() {
        val tabStrip = requireView().findViewById<TabLayout>(R.id.tab_layout_post).getChildAt(0) as ViewGroup
        for (i in 0 until tabStrip.childCount) tabStrip.getChildAt(i).isEnabled = true
    }

    // call Log Out Api
    private fun callLogOutApi() {
        progressDialog!!.show()
        // The request body is {"user_id": id, "user_language": current language}.
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", user!!.id)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))
        apiInterface!!.logout(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                progressDialog!!.dismiss()
                enableTabs()
                AlertPopUP.showAlertCustom(context!!,
                    getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE,
                    getString(R.string.ok), null, true, null
                )
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                progressDialog!!.dismiss()

                // isSuccessful only covers the HTTP status; the app-level result comes from the
                // body's "status" field, compared against WebConstants.
                if (response.isSuccessful) {
                    // Throws if a successful response has an empty body or no "status" field.
                    when (response.body()!!.get("status").asInt) {
                        WebConstants.FAIL -> {
                            enableTabs()
                            AlertPopUP.showAlertCustom(context!!,
                                getString(R.string.app_name), response.body()!!.get("message").asString,
                                AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true,
                                null
                            )
                        }
                        // LoginActivity is started before the host activity finishes; the stored
                        // preferences and the list from getListProperties are then emptied.
                        WebConstants.SUCCESS -> {
                            val intent = Intent(context!!, LoginActivity::class.java)
                            startActivity(intent)
                            (context!! as Activity).finish()
                            HelperMethod.clearWholePreference(context!!)
                            HelperMethod.getListProperties().clear()
                        }
                        else -> {

                        }
                    }
                } else {
                    enableTabs()
                    AlertPopUP.showAlertCustom(context!!,
                        getString(R.string.app_name), getString(R.string.failure_message),
                        AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null
                    )
                }
            }
        })
    }

    private fun setTabLayout() {
        // GRAVITY_FILL splits the bar's width between the two tabs.
        requireView().findViewById<TabLayout>(R.id.tab_layout_post).tabGravity = TabLayout.GRAVITY_FILL

        // The pages are made once per fragment; a view created again shows the same two.
        if (fragmentList!!.isEmpty()) {
            fragmentList!!.add(AccountFragment())
            fragmentList!!.add(StatementOfAccountForProfileFragment())
        }
        // The adapter provides the page titles from itemList and builds the custom tab views used
        // below.
        val adapter =
            PostViewPagerAdapter(childFragmentManager, fragmentList!!, itemList!!, context!!, requireView().findViewById<TabLayout>(R.id.tab_layout_post)!!)
        requireView().findViewById<ViewPager>(R.id.viewpagerPost).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_layout_post)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpagerPost))
        // Custom views are set after setupWithViewPager, because that call rebuilds the tabs from
        // the adapter and would drop any views set earlier.
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab_layout_post)!!.tabCount) {
            requireView().findViewById<TabLayout>(R.id.tab_layout_post).getTabAt(i)!!.customView = adapter.getTabView(i)
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout_post).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                chanageSelectedTabColor(tab!!.position, requireView().findViewById<TabLayout>(R.id.tab_layout_post))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                changeUnselectedTabColor(tab!!.position, requireView().findViewById<TabLayout>(R.id.tab_layout_post))
            }

            // Calls popBackStack once per child back-stack entry; with 2 entries it is called
            // twice. This takes nested screens back to the page roots before the page is notified.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val count: Int = childFragmentManager.backStackEntryCount
                var i = 0
                while (i < count) {
                    childFragmentManager.popBackStack()
                    i++
                }
                onTabClickListnere = fragmentList!![tab!!.position] as onTabClickForPorifle
                onTabClickListnere!!.onTabClickEventForProfile()
                // Moves the pager to the tapped tab's page, so a tap and a swipe end on the same
                // page.
                requireView().findViewById<ViewPager>(R.id.viewpagerPost).currentItem = tab.position
                chanageSelectedTabColor(tab.position, requireView().findViewById<TabLayout>(R.id.tab_layout_post))
            }
        })
        // TabLayoutOnPageChangeListener moves the tab selection and indicator as the user swipes
        // between pages.
        requireView().findViewById<ViewPager>(R.id.viewpagerPost)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tab_layout_post)))
    }
}
