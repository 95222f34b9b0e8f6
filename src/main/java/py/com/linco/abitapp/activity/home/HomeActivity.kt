/*
 * Runs the home screen after login: a ViewPager of tab fragments, a navigation drawer and a
 * toolbar, all laid out for the role of the property stored under the "property" preference. The
 * role in user_property_type picks the layout. HOME_OWNER and RESIDENT get four tabs each, and any
 * other role, or no stored property, gets five. setTabLayout rebuilds the drawer menu, the
 * fragment list, the pager adapter and the tab listeners. setUpToolbar then reconfigures the
 * toolbar for the page now showing, so it must run after setTabLayout. The property popup loads
 * the user's properties from the server, and a pick there is saved to preferences and triggers
 * both rebuilds. Logout clears local state and hands control to LoginActivity.
 */
package py.com.linco.abitapp.activity.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import kotlinx.android.synthetic.main.activity_home.*
import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.Booking.AddBookingActivity
import py.com.linco.abitapp.activity.login.LoginActivity
import py.com.linco.abitapp.adapter.ApartmentAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.fragment.HomeFragments.BookingsFragment
import py.com.linco.abitapp.fragment.HomeFragments.InformationFragment
import py.com.linco.abitapp.fragment.HomeFragments.LanguageSelectionFragment
import py.com.linco.abitapp.fragment.HomeFragments.PostsFragment
import py.com.linco.abitapp.fragment.HomeFragments.ProfileFragment
import py.com.linco.abitapp.fragment.HomeFragments.ReportsFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.ProgressDialog
import py.com.linco.abitapp.interfaces.OnTabChangeInterface
import py.com.linco.abitapp.model.PropertyModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own drawer item listener. setUpNavihationDrawer registers it, so drawer taps land in
 * onNavigationItemSelected.
 */
class HomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in initView. Every network call dereferences it with !!, so none of them may run before
     * initView.
     */
    private var apiInterface: ApiInterface? = null
    private var mActionBarDrawerToggle: ActionBarDrawerToggle? = null
    /**
     * Replaced on each setTabLayout call. onActivityResult reaches the current page's fragment
     * through it.
     */
    private var mPageAdapter: PagerAdapter? = null
    /**
     * Created in initView and shown only while the logout request is in flight.
     */
    private lateinit var pDialog: ProgressDialog

    /**
     * Read from the "loggedin_user_data" preference with a non-null cast, so a logged-in user must
     * be stored before this activity starts. The popup and logout also dereference it with !!.
     */
    var user: UserModel? = null

    /**
     * Null until a "property" preference exists. setTabLayout only assigns it when that key is
     * present, so a call without the key keeps whatever value it already had.
     */
    var propertyObj: PropertyModel? = null
    /**
     * Assigned only by showPropertiesPopUp. logOut dismisses and reshows it, so logout can only be
     * started from that popup.
     */
    lateinit var mAlertDialog: AlertDialog
    /**
     * The same list object is handed to each new PagerAdapter. setTabLayout clears and refills it
     * with new fragment instances, and the tab listener casts its entries to OnTabChangeInterface.
     */
    private var fragmentListHome: MutableList<Fragment>? = ArrayList<Fragment>()
    /**
     * Parallel to arrayOfTabText and to the fragment list. getTabView indexes all of them by tab
     * position, so all three must have the same length and order.
     */
    private var images: IntArray = intArrayOf()
    private var arrayOfTabText: Array<String> = arrayOf()

    /**
     * A new adapter is built each time the popup opens, so observers added to an earlier adapter
     * are never fed again.
     */
    private var apartmentAdapter: ApartmentAdapter? = null
    private var isApiCalled: Boolean = false
    private var recyclviewApartment: RecyclerView? = null
    /**
     * Holds the fragment of the most recently selected tab, cast in onTabSelected.
     */
    var onTabChangeInterface: OnTabChangeInterface? = null

    /**
     * When the property popup closes, observers receive true if a "property_id" preference is
     * stored and false otherwise.
     */
    val onDismissObserval: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    var postFragment: PostsFragment = PostsFragment()

    /**
     * Carries the "type" extra when the activity is opened with both "type" and "tab_index".
     * LiveData keeps the last value, so a fragment that starts observing later still receives it.
     */
    val notificatioClick: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Gets an empty string each time the date label on a booking toolbar is tapped. setDatatext
     * writes the chosen text back to that label.
     */
    val showDialogDate: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
    /**
     * Handed to ApartmentAdapter when the popup builds it. callGetPorpertiesApi then points this
     * field at a newly parsed list, so the adapter receives new data through setListForProperties
     * and not through this reference.
     */
    private var propertiesList: MutableList<PropertyModel> = ArrayList()
    /**
     * The enter animation is requested before the layout is set. initView runs last because the
     * synthetic view references it uses (viewpagerHome, tab_layout, drawer_layout) need the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)
        setContentView(R.layout.activity_home)
        initView()
    }

    /**
     * Order matters here. setSupportActionBar must run before the drawer toggle is built with
     * customToolbar. setTabLayout loads propertyObj and then picks the tab icons and texts and the
     * drawer menu for it.
     */
    private fun initView() {
        // The toolbar is looked up before anything else because setSupportActionBar below needs
        // it.
        val toolbar = findViewById<Toolbar>(R.id.customToolbar)
        apiInterface = MyApplication.getInstance().apiClient
        pDialog = ProgressDialog(this)
        // The cast throws if no user is stored under "loggedin_user_data", so everything below can
        // rely on user being present.
        user = HelperMethod.getPreferenceObjectJson(this@HomeActivity, "loggedin_user_data", UserModel::class.java) as UserModel
        // The token is sent only when the stored user has none. Nothing here writes a token back
        // into user, so each creation resends it while that stays true.
        if (user?.device_token.isNullOrEmpty()) {
            callUpdateDeviceTokenApi()
        }
        setSupportActionBar(toolbar)
        setUpNavihationDrawer()
        setTabLayout()

        // Both extras are required for this branch. A missing "tab_index" falls back to -1, which
        // ViewPager clamps to the first page. On this path and the popup path the tab shown is
        // highlighted below.
        if (intent != null && intent.hasExtra("tab_index") && intent.hasExtra("type")) {
            // postValue delivers on the main thread after this method returns, once the fragments
            // exist.
            val type = intent.getStringExtra("type")
            notificatioClick.postValue(type)
            // For example, tab_index 2 shows the third page of whatever role layout setTabLayout
            // just built.
            viewpagerHome.currentItem = intent.getIntExtra("tab_index", -1)
        } else if (intent != null && intent.hasExtra("OpenPopup")) {
            val popupFrom = intent.getStringExtra("OpenPopup")
            // The popup opens over the default page, which the ViewPager shows at index 0 after
            // its adapter is set.
            showPropertiesPopUp(popupFrom)
        } else {
            // With no special extras, the role's default tab is shown and colored.
            setCheckedTab()
        }
        // setCheckedTab has already colored this tab, so on that path this call repeats the same
        // color; on the other two paths it is the only coloring.
        chanageSelectedTabColor(viewpagerHome.currentItem)
        // This runs last because it reads propertyObj, loaded by setTabLayout, and the page chosen
        // just above.
        setUpToolbar()
    }

    /**
     * Both callbacks are empty, so success or failure of the token update changes nothing in the
     * app.
     */
    fun callUpdateDeviceTokenApi() {
        val jsonObject = JsonObject()
        // A cached "device_token" is reused. Only when it is empty is the token read from
        // FirebaseInstanceId; before it has made one, an empty token is sent. Logout clears
        // all preferences, so the next call reads the token again.
        if (HelperMethod.getPreference(this, "device_token").isEmpty()) {
            // FirebaseInstanceId.getToken() can return null before a token exists, and the elvis
            // operator stores an empty string in that case.
            val refreshedToken = FirebaseInstanceId.getInstance().token
            HelperMethod.setPreference(this, "device_token", refreshedToken ?: "")
        }
        // The body has three properties: the app language, the cached token and the user's phone
        // number.
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this))
        jsonObject.addProperty("device_token", HelperMethod.getPreference(this, "device_token"))
        jsonObject.addProperty("phone_number", user?.phone)
        // Called from initView after apiInterface has been assigned, so the !! holds on that path.
        val call = apiInterface!!.updateDeviceToken(jsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            }
        })
    }

    /**
     * Fills images and arrayOfTabText in the same order setTabLayout adds fragments for each role.
     * For example, RESIDENT gets booking, posts, information and profile, matching
     * BookingsFragment, PostsFragment, InformationFragment and ProfileFragment. Any change to one
     * list must be mirrored in the others.
     */
    internal fun setUpIconsForTabs() {

        if (propertyObj != null) {
            // Roles are matched against the HelperMethod.UserRole constants. A value that matches
            // neither, including a null user_property_type, falls to the five-tab set.
            if (propertyObj!!.user_property_type == HelperMethod.UserRole.HOME_OWNER) {
                images = intArrayOf(R.drawable.ic_report, R.drawable.ic_post, R.drawable.ic_information, R.drawable.ic_profile)
                arrayOfTabText = arrayOf(getString(R.string.reports), getString(R.string.posts), getString(R.string.information), getString(R.string.profile))
            } else if (propertyObj!!.user_property_type == HelperMethod.UserRole.RESIDENT) {
                images = intArrayOf(R.drawable.ic_booking, R.drawable.ic_post, R.drawable.ic_information, R.drawable.ic_profile)
                arrayOfTabText = arrayOf(getString(R.string.booking), getString(R.string.posts), getString(R.string.information), getString(R.string.profile))
            } else {
                images = intArrayOf(R.drawable.ic_report, R.drawable.ic_booking, R.drawable.ic_post, R.drawable.ic_information, R.drawable.ic_profile)
                arrayOfTabText = arrayOf(getString(R.string.reports), getString(R.string.booking), getString(R.string.posts), getString(R.string.information), getString(R.string.profile))
            }
        } else {
            images = intArrayOf(R.drawable.ic_report, R.drawable.ic_booking, R.drawable.ic_post, R.drawable.ic_information, R.drawable.ic_profile)
            arrayOfTabText = arrayOf(getString(R.string.reports), getString(R.string.booking), getString(R.string.posts), getString(R.string.information), getString(R.string.profile))
        }
    }

    //Selects the default tab for the current property role
    internal fun setCheckedTab() {
        // Each role reads its indices from its own constant set (HomeOwnerTabs, ResidentTab or
        // HomeTabs), which must match that role's fragment order in setTabLayout. The tab colors
        // are set by hand, so every other tab is explicitly reset to the unselected color.
        if (propertyObj != null) {
            if (propertyObj!!.user_property_type == HelperMethod.UserRole.HOME_OWNER) {
                viewpagerHome.currentItem = HelperMethod.HomeOwnerTabs.REPORT
                chanageSelectedTabColor(HelperMethod.HomeOwnerTabs.REPORT)
                changeUnselectedTabColor(HelperMethod.HomeOwnerTabs.POST)
                changeUnselectedTabColor(HelperMethod.HomeOwnerTabs.INFORMATION)
                changeUnselectedTabColor(HelperMethod.HomeOwnerTabs.PROFILE)
            } else if (propertyObj!!.user_property_type == HelperMethod.UserRole.RESIDENT) {
                viewpagerHome.currentItem = HelperMethod.ResidentTab.BOOKING
                chanageSelectedTabColor(HelperMethod.ResidentTab.BOOKING)
                changeUnselectedTabColor(HelperMethod.ResidentTab.POST)
                changeUnselectedTabColor(HelperMethod.ResidentTab.INFORMATION)
                changeUnselectedTabColor(HelperMethod.ResidentTab.PROFILE)
            } else {
                viewpagerHome.currentItem = HelperMethod.HomeTabs.REPORT
                chanageSelectedTabColor(HelperMethod.HomeTabs.REPORT)
                changeUnselectedTabColor(HelperMethod.HomeTabs.BOOKING)
                changeUnselectedTabColor(HelperMethod.HomeTabs.POST)
                changeUnselectedTabColor(HelperMethod.HomeTabs.INFORMATION)
                changeUnselectedTabColor(HelperMethod.HomeTabs.PROFILE)
            }
        } else {
            viewpagerHome.currentItem = HelperMethod.HomeTabs.REPORT
            chanageSelectedTabColor(HelperMethod.HomeTabs.REPORT)
            changeUnselectedTabColor(HelperMethod.HomeTabs.BOOKING)
            changeUnselectedTabColor(HelperMethod.HomeTabs.POST)
            changeUnselectedTabColor(HelperMethod.HomeTabs.INFORMATION)
            changeUnselectedTabColor(HelperMethod.HomeTabs.PROFILE)
        }
    }

    /**
     * Retitles the shared toolbar for the language screen the drawer adds. The left icon stays
     * visible and keeps its drawable and listener. Safe calls leave any missing view alone.
     */
    private fun setUpToolbarForLanguage() {
        txtTitle?.visibility = View.VISIBLE
        txtTitle?.text = getString(R.string.language)
        imgTitle?.visibility = View.GONE
        imgLeft?.visibility = View.VISIBLE
        imgRight?.visibility = View.GONE
        imgRight1?.visibility = View.GONE
        dateDialog?.visibility = View.GONE
    }

    /**
     * The toolbar include is shown only on a role's report or booking page and hidden on every
     * other page. Each call reassigns the click listeners, and a view keeps only its last
     * listener, so earlier listeners are dropped. For example, a RESIDENT on the
     * ResidentTab.BOOKING page gets the menu icon on the left, the "booking" title, an add button,
     * an account button and a visible date label.
     */
    private fun setUpToolbar() {
        if (propertyObj == null) {
            if (viewpagerHome.currentItem == HelperMethod.HomeTabs.REPORT) {
                includeToolbar.visibility = View.VISIBLE
                // On the report page the right button shows the account icon and opens the
                // property popup.
                imgRight.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_account))
                imgRight.setOnClickListener {
                    showPropertiesPopUp("Report")
                }
                dateDialog.visibility = View.GONE
                imgLeft.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_menu))
                imgTitle.visibility = View.VISIBLE
                imgRight1.visibility = View.GONE
                imgRight.visibility = View.VISIBLE
                txtTitle.visibility = View.GONE
            } else if (viewpagerHome.currentItem == HelperMethod.HomeTabs.BOOKING) {
                includeToolbar.visibility = View.VISIBLE
                imgLeft.visibility = View.VISIBLE
                imgLeft.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_menu))
                txtTitle.text = getString(R.string.booking)
                imgRight.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_add))
                imgRight.visibility = View.VISIBLE
                imgRight1.visibility = View.VISIBLE
                imgRight1.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_account))
                imgRight.setOnClickListener {
                    val intent = Intent(this@HomeActivity, AddBookingActivity::class.java)
                    // The result comes back to onActivityResult, which routes it by the
                    // "tab_index" extra. The !! throws if the constant is null.
                    startActivityForResult(intent, Appconstant.REQEST_ADD_POST!!)
                }
                txtTitle.visibility = View.VISIBLE
                imgTitle.visibility = View.GONE
                dateDialog.visibility = View.VISIBLE
                imgRight1.setOnClickListener {
                    showPropertiesPopUp("Booking")
                }
                dateDialog.setOnClickListener {
                    // The empty string carries no data. The post only signals that the date label
                    // was tapped.
                    showDialogDate.postValue("")
                }

            } else {
                includeToolbar.visibility = View.GONE
            }
        } else {
            // Home owners have no booking page, so only their report page gets a toolbar.
            if (propertyObj!!.user_property_type == HelperMethod.UserRole.HOME_OWNER) {
                if (viewpagerHome.currentItem == HelperMethod.HomeOwnerTabs.REPORT) {
                    includeToolbar.visibility = View.VISIBLE
                    imgRight.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_account))
                    imgRight.setOnClickListener {
                        showPropertiesPopUp("Booking")
                    }
                    dateDialog.visibility = View.GONE
                    txtTitle.visibility = View.GONE
                    imgLeft.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_menu))
                    imgTitle.visibility = View.VISIBLE
                    imgRight1.visibility = View.GONE
                    imgRight.visibility = View.VISIBLE
                } else {
                    includeToolbar.visibility = View.GONE
                }
            } else if (propertyObj!!.user_property_type == HelperMethod.UserRole.RESIDENT) {
                // For residents the booking page is the only one with a toolbar. It gets the add
                // button, the account button and the date label.
                if (viewpagerHome.currentItem == HelperMethod.ResidentTab.BOOKING) {
                    includeToolbar.visibility = View.VISIBLE
                    imgLeft.visibility = View.VISIBLE
                    imgTitle.visibility = View.GONE
                    imgLeft.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_menu))
                    txtTitle.visibility = View.VISIBLE
                    txtTitle.text = getString(R.string.booking)
                    imgRight.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_add))
                    imgRight1.visibility = View.VISIBLE
                    imgRight1.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_account))
                    imgRight.setOnClickListener {
                        val intent = Intent(this@HomeActivity, AddBookingActivity::class.java)
                        startActivityForResult(intent, Appconstant.REQEST_ADD_POST!!)
                    }
                    dateDialog.visibility = View.VISIBLE
                    imgRight1.setOnClickListener {
                        showPropertiesPopUp("Booking")
                    }
                    dateDialog.setOnClickListener {
                        showDialogDate.postValue("")
                    }
                } else {
                    includeToolbar.visibility = View.GONE
                }
            } else {
                // The remaining roles use the five-tab HomeTabs indices, the same as when no
                // property is stored.
                if (viewpagerHome.currentItem == HelperMethod.HomeTabs.REPORT) {
                    includeToolbar.visibility = View.VISIBLE
                    imgRight.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_account))
                    imgRight.setOnClickListener {
                        showPropertiesPopUp("Report")
                    }
                    dateDialog.visibility = View.GONE
                    imgLeft.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_menu))
                    imgTitle.visibility = View.VISIBLE
                    imgRight1.visibility = View.GONE
                    imgRight.visibility = View.VISIBLE
                    txtTitle.visibility = View.GONE
                } else if (viewpagerHome.currentItem == HelperMethod.HomeTabs.BOOKING) {
                    includeToolbar.visibility = View.VISIBLE
                    imgLeft.visibility = View.VISIBLE
                    imgLeft.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_menu))
                    txtTitle.text = getString(R.string.booking)
                    imgRight.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_add))
                    imgRight.visibility = View.VISIBLE
                    imgRight1.visibility = View.VISIBLE
                    imgRight1.setImageDrawable(ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_account))
                    imgRight.setOnClickListener {
                        val intent = Intent(this@HomeActivity, AddBookingActivity::class.java)
                        startActivityForResult(intent, Appconstant.REQEST_ADD_POST!!)
                    }
                    txtTitle.visibility = View.VISIBLE
                    imgTitle.visibility = View.GONE
                    dateDialog.visibility = View.VISIBLE
                    imgRight1.setOnClickListener {
                        showPropertiesPopUp("Booking")
                    }
                    dateDialog.setOnClickListener {
                        showDialogDate.postValue("")
                    }

                } else {
                    includeToolbar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds a new popup on every call, with the user's name and phone, a property list, web links
     * and a logout button. A property picked there goes from the adapter's propertyObserval into
     * preferences, and then the tabs and toolbar are rebuilt from it. The list is fetched only
     * when a connection is available.
     */
    @SuppressLint("InflateParams")
    fun showPropertiesPopUp(popupFrom: String) {
        val dialog = AlertDialog.Builder(this@HomeActivity, AnimationHelper.animateDialog(AnimationHelper.AnimationType.FADE))
        val inflater = LayoutInflater.from(this@HomeActivity)
        val dialogView = inflater.inflate(R.layout.custom_apt_selection_popup, null)
        dialog.setView(dialogView)
        // show() returns the displayed AlertDialog, which later code dismisses, reshows and gives
        // a dismiss listener.
        mAlertDialog = dialog.show()
        dialog.setCancelable(true)
        // A tap outside closes the popup, which fires the dismiss listener set below.
        mAlertDialog.setCanceledOnTouchOutside(true)
        dialogView.findViewById<TextView>(R.id.txtUname).text = String.format("%s %s", user!!.first_name, user!!.last_name)
        dialogView.findViewById<TextView>(R.id.txtNumber).text = user!!.phone
        recyclviewApartment = dialogView.findViewById<RecyclerView>(R.id.recyclviewApartment)
        recyclviewApartment?.layoutManager = LinearLayoutManager(this@HomeActivity)
        val llMain = dialogView.findViewById<LinearLayout>(R.id.llMain)
        // Paints the parsed color over the background drawable with SRC_OVER, in place of the
        // layout's own background color.
        llMain.background.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.SRC_OVER)
        // This must run before the observers are registered, since it creates the apartmentAdapter
        // they attach to. Without it the safe calls would skip the registration.
        setupRecyclviewForApartment()
        // The activity is the lifecycle owner, so this observer lives until the activity is
        // destroyed, even after the popup closes.
        apartmentAdapter?.propertyObserval?.observe(this, Observer {
            HelperMethod.setPreferenceObjectJson(this@HomeActivity, "property", it, PropertyModel::class.java)
            // A selected property must have a non-null id.
            HelperMethod.setPreference(this@HomeActivity, "property_id", it.id!!)
            // PropertyModel has no picture, so an empty "user_image" is stored and an earlier
            // user's picture is not left behind.
            HelperMethod.setPreference(this@HomeActivity, "user_image", "")
            // The tabs are rebuilt from the property just stored, and then the toolbar for the
            // page that results.
            setTabLayout()
            setUpToolbar()
        })
        // Stores location_id, currency and the property's user, then closes the popup.
        apartmentAdapter?.propertyObserval?.observe(this, PropertiesPopUpObserver(this))

        // Opens the in-app web view with the terms page and its title as extras.
        dialogView.findViewById<TextView>(R.id.txtTandC).setOnClickListener {
            val intent = Intent(this, OpenWebViewActivity::class.java)
            intent.putExtra("web_page", "https://www.housing-app.example/terminos-de-uso.html")
            intent.putExtra("web_page_name", getString(R.string.terms_amp_conditions))
            startActivity(intent)
        }

        // Same screen as the terms link, with the support page and its title.
        dialogView.findViewById<TextView>(R.id.txtSupport).setOnClickListener {
            val intent = Intent(this, OpenWebViewActivity::class.java)
            intent.putExtra("web_page", "https://www.housing-app.example/contactenos.html")
            intent.putExtra("web_page_name", getString(R.string.support))
            startActivity(intent)
        }

        // Offline, the list stays empty and the empty-state text shows the no-connection message
        // instead of calling the API.
        if (HelperMethod.isConnected(this)) {
            callGetPorpertiesApi(user?.phone, dialogView.findViewById<TextView>(R.id.txtEmptyProperties))
        } else {
            dialogView.findViewById<TextView>(R.id.txtEmptyProperties).text = getString(R.string.no_connection)
        }
        // The stored "property_id" stays until logout clears preferences. So after one pick, later
        // dismissals post true even if nothing new was chosen. On a first run, closing the popup
        // without a pick posts false.
        mAlertDialog.setOnDismissListener(DialogInterface.OnDismissListener {
            if (HelperMethod.getPreference(this, "property_id").isNotEmpty()) {
                onDismissObserval.postValue(true)
            } else {
                onDismissObserval.postValue(false)
            }
        })
        // Logout is only offered from inside this popup.
        dialogView.findViewById<TextView>(R.id.txtLogout).setOnClickListener(View.OnClickListener {
            logOut()
        })
    }

    /**
     * The popup is dismissed first, which also fires its dismiss listener. Answering no reshows
     * that same dialog instance with its list intact. Answering yes sends the logout request.
     */
    private fun logOut() {
        mAlertDialog.dismiss()
        AlertPopUP.showAlertCustom(this, getString(R.string.app_name), getString(R.string.confirm_logout), AnimationHelper.AnimationType.FADE, getString(R.string.yes), getString(R.string.no), false, View.OnClickListener { view ->
            when (view!!.id) {
                R.id.negativeOption -> {
                    AlertPopUP.dismissDialog()
                    mAlertDialog.show()
                }
                R.id.positiveOption -> {
                    AlertPopUP.dismissDialog()
                    callLogOutApi()
                }
            }
        })
    }

    /**
     * The progress dialog covers the request. A FAIL status shows the server's message, SUCCESS
     * clears local state and goes to login, and any other status only closes the progress. HTTP
     * errors and network failures show the generic failure message.
     */
    private fun callLogOutApi() {
        pDialog.show()
        pDialog.setMessage(getString(R.string.logged_out))
        val jsonObject = JsonObject()
        // user must be loaded; it always is once initView has run.
        jsonObject.addProperty("user_id", user!!.id)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this))

        apiInterface!!.logout(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                pDialog.dismiss()
                AlertPopUP.showAlertCustom(this@HomeActivity, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                pDialog.dismiss()
                var message: String
                if (response.isSuccessful) {
                    // A successful response must carry a body with a numeric "status", since both
                    // are dereferenced without checks.
                    when (response.body()!!.get("status").asInt) {
                        WebConstants.FAIL -> {
                            message = response.body()!!.get("message").asString
                            AlertPopUP.showAlertCustom(this@HomeActivity, getString(R.string.app_name), message, AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
                        }
                        WebConstants.SUCCESS -> {
                            HelperMethod.getPreference(this@HomeActivity, "device_token")
                            // Removes the selected property, then the wider preference stores, so
                            // the next user starts with no property or device token stored.
                            HelperMethod.clearPrefByKey(this@HomeActivity, "property")
                            HelperMethod.clearWholePreference(this@HomeActivity)
                            val settings = getSharedPreferences(HelperMethod.PREFS_NAME, 0)
                            val editor = settings.edit()
                            editor.clear()
                            editor.apply()
                            // Also empties the shared in-memory property list that HelperMethod
                            // keeps, so it does not carry over to the next login.
                            HelperMethod.getListProperties().clear()
                            val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                            // The activity finishes after starting login, so pressing back from
                            // login does not return here.
                            startActivity(intent)
                            finish()
                        }
                        else -> {
                        }
                    }
                } else {
                    AlertPopUP.showAlertCustom(this@HomeActivity, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null)
                }
            }
        })
    }

    /**
     * Lets callers put the chosen date text on the booking toolbar's date label.
     */
    fun setDatatext(str: String) {
        dateDialog.text = str
    }

    /**
     * Binds a new adapter over propertiesList to the current popup's RecyclerView, which must
     * already be assigned because of the !!.
     */
    private fun setupRecyclviewForApartment() {
        apartmentAdapter = ApartmentAdapter(this, propertiesList)
        recyclviewApartment!!.adapter = apartmentAdapter
    }

    /**
     * Rebuilds everything that depends on the role: the tab icons and texts, the drawer menu, the
     * fragments, the pager adapter, the custom tab views and the listeners. It runs once from
     * initView and again after each property pick.
     */
    internal fun setTabLayout() {
        // Keeps propertyObj unchanged when no property is stored. On first launch that leaves it
        // null, giving the five-tab layout.
        if (HelperMethod.hasPreference(this@HomeActivity, "property")) {
            propertyObj = HelperMethod.getPreferenceObjectJson(this@HomeActivity, "property", PropertyModel::class.java) as PropertyModel
        }
        setUpIconsForTabs()
        if (propertyObj != null) {
            if (propertyObj!!.user_property_type == HelperMethod.UserRole.HOME_OWNER) {
                // Clearing before inflating keeps menu items from piling up over repeated calls.
                // onTabSelected uses menu.getItem(position), so the menu's item order must follow
                // the tab order.
                navigation_drawer.menu.clear()
                navigation_drawer.inflateMenu(R.menu.home_owner_menu)
            } else if (propertyObj!!.user_property_type == HelperMethod.UserRole.RESIDENT) {
                navigation_drawer.menu.clear()
                navigation_drawer.inflateMenu(R.menu.resident_menu)
            } else {
                navigation_drawer.menu.clear()
                navigation_drawer.inflateMenu(R.menu.activity_home_drawer)
            }
        } else {
            navigation_drawer.menu.clear()
            navigation_drawer.inflateMenu(R.menu.activity_home_drawer)
        }

        // New fragment instances replace the old ones in the same list object, which the new
        // adapter then wraps.
        fragmentListHome?.clear()
        tab_layout?.tabGravity = TabLayout.GRAVITY_FILL

        if (propertyObj != null) {
            Log.e("property", propertyObj?.user_property_type)
            if (propertyObj!!.user_property_type == HelperMethod.UserRole.HOME_OWNER) {
                fragmentListHome?.add(ReportsFragment())
                fragmentListHome?.add(PostsFragment())
                fragmentListHome?.add(InformationFragment())
                fragmentListHome?.add(ProfileFragment())
            } else if (propertyObj!!.user_property_type == HelperMethod.UserRole.RESIDENT) {
                fragmentListHome?.add(BookingsFragment())
                fragmentListHome?.add(PostsFragment())
                fragmentListHome?.add(InformationFragment())
                fragmentListHome?.add(ProfileFragment())
            } else {
                fragmentListHome?.add(ReportsFragment())
                fragmentListHome?.add(BookingsFragment())
                fragmentListHome?.add(PostsFragment())
                fragmentListHome?.add(InformationFragment())
                fragmentListHome?.add(ProfileFragment())
            }
        } else {
            fragmentListHome?.add(ReportsFragment())
            fragmentListHome?.add(BookingsFragment())
            fragmentListHome?.add(PostsFragment())
            fragmentListHome?.add(InformationFragment())
            fragmentListHome?.add(ProfileFragment())
        }

        // The listener of an earlier call would get the new tabs' selection for fragments not yet attached.
        tab_layout?.clearOnTabSelectedListeners()
        // Removes all page listeners from the previous build, including the tab-sync listener
        // added at the end, before new ones are attached.
        viewpagerHome.clearOnPageChangeListeners()
        // A new adapter replaces the old one, so the pager shows the fragments just added.
        mPageAdapter = PagerAdapter(supportFragmentManager, this@HomeActivity.fragmentListHome!!)
        viewpagerHome.adapter = mPageAdapter
        // With up to five pages, a limit of 4 on each side keeps every tab's fragment attached
        // while the user switches tabs.
        viewpagerHome.setOffscreenPageLimit(4)
        // This recreates one tab per adapter page and discards any custom views, so the custom
        // views must be set after it.
        tab_layout?.setupWithViewPager(viewpagerHome)
        // Each tab gets a TextView with its text and top icon, taken by index from the parallel
        // arrays.
        for (i in 0 until tab_layout!!.getTabCount()) {
            val tab = tab_layout!!.getTabAt(i)!!
            tab.customView = mPageAdapter!!.getTabView(i)

        }
        // Reselecting a tab only refreshes its color. Leaving a tab greys it out. Selecting a tab
        // clears the back stack, syncs the page and the drawer item, tells the fragment, sets the
        // drawer lock, and refreshes the toolbar and the color.
        tab_layout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                chanageSelectedTabColor(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                changeUnselectedTabColor(tab!!.position)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // The count is read once and popBackStack is queued that many times, removing
                // every entry pushed above the pager, such as a language screen.
                val count = supportFragmentManager.backStackEntryCount

                for (i in 0 until count) {
                    supportFragmentManager.popBackStack()
                }
                viewpagerHome.currentItem = tab!!.position
                // The drawer menu must have at least as many items as there are tabs, or getItem
                // throws.
                val menuItem = navigation_drawer.menu.getItem(tab.position)
                menuItem.isChecked = true
                // Every fragment in fragmentListHome must implement OnTabChangeInterface, or this
                // cast throws ClassCastException.
                onTabChangeInterface = fragmentListHome!![tab.position] as OnTabChangeInterface
                onTabChangeInterface!!.onTabClickEvent()
                // The drawer can be swiped open only on the first tab. Every other tab locks it
                // closed.
                if (tab.position != 0) {
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                } else {
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                }
                setUpToolbar()
                chanageSelectedTabColor(tab.position)
            }

        })
        // Swiping the pager selects the matching tab, which runs the selection listener above.
        viewpagerHome.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_layout!!))
    }

    /**
     * The standard drawer indicator is turned off, so imgLeft opens and closes the drawer by hand.
     * While the drawer slides, the main content is pushed aside with it.
     */
    private fun setUpNavihationDrawer() {
        mActionBarDrawerToggle = ActionBarDrawerToggle(this, drawer_layout, customToolbar,
                R.string.ok, R.string.cancel)

        mActionBarDrawerToggle = object : ActionBarDrawerToggle(this, drawer_layout, customToolbar,
                R.string.ok, R.string.cancel) {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                // The content moves by the visible part of the drawer. For example, a 300-pixel
                // drawer at offset 0.5 shifts mainView by 150 pixels.
                mainView.translationX = slideOffset * drawerView.width
                // Keeps the drawer drawn above the shifted content, and requestLayout applies the
                // new child order.
                drawer_layout!!.bringChildToFront(drawerView)
                drawer_layout!!.requestLayout()
            }
        }

        drawer_layout!!.addDrawerListener(mActionBarDrawerToggle as ActionBarDrawerToggle)

        mActionBarDrawerToggle!!.syncState()
        mActionBarDrawerToggle!!.isDrawerIndicatorEnabled = false


        imgLeft.setOnClickListener(View.OnClickListener {
            // A drawer that is visible at all, even partly, is closed. Otherwise the drawer is
            // opened.
            if (drawer_layout.isDrawerVisible(GravityCompat.START)) {
                drawer_layout?.closeDrawer(GravityCompat.START)
            } else {
                drawer_layout?.openDrawer(GravityCompat.START)
            }
        })

        navigation_drawer.setNavigationItemSelectedListener(this@HomeActivity)

    }

    /**
     * Maps a drawer item to the page of that item in the current role. Reports and bookings first
     * clear the back stack and show the toolbar, while posts, info and profile hide it. Language
     * adds LanguageSelectionFragment over the page and retitles the toolbar. The drawer is then
     * closed, and returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (propertyObj != null) {
            if (propertyObj!!.user_property_type == HelperMethod.UserRole.HOME_OWNER) {
                // This runs before the page switch below, so it configures the toolbar for the
                // page showing when the item was tapped. Changing currentItem then goes through
                // the page-change listener to onTabSelected, which runs setUpToolbar for the new
                // page, and each branch sets the include's visibility last.
                setUpToolbar()
                when (item.itemId) {
                    R.id.itemReports -> {
                        val count = supportFragmentManager.backStackEntryCount
                        for (i in 0 until count) {
                            supportFragmentManager.popBackStack()
                        }
                        viewpagerHome.currentItem = HelperMethod.HomeOwnerTabs.REPORT
                        includeToolbar.visibility = View.VISIBLE

                    }
                    R.id.itemPosts -> {
                        viewpagerHome.currentItem = HelperMethod.HomeOwnerTabs.POST
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemInfo -> {
                        viewpagerHome.currentItem = HelperMethod.HomeOwnerTabs.INFORMATION
                        includeToolbar.visibility = View.GONE
                    }

                    R.id.itemProfile -> {
                        viewpagerHome.currentItem = HelperMethod.HomeOwnerTabs.PROFILE
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemLanguage -> {
                        val fragment = LanguageSelectionFragment()
                        // Home owners get the language screen in the frame_reoprt container,
                        // residents in frame_reoprt1.
                        addFragment(R.id.frame_reoprt, fragment, LanguageSelectionFragment::class.java.simpleName, true)
                        setUpToolbarForLanguage()
                    }
                    else -> {

                    }
                }

            } else if (propertyObj!!.user_property_type == HelperMethod.UserRole.RESIDENT) {
                setUpToolbar()
                when (item.itemId) {
                    R.id.itemBookings -> {
                        val count = supportFragmentManager.backStackEntryCount
                        for (i in 0 until count) {
                            supportFragmentManager.popBackStack()
                        }
                        viewpagerHome.currentItem = HelperMethod.ResidentTab.BOOKING
                        includeToolbar.visibility = View.VISIBLE
                    }
                    R.id.itemPosts -> {
                        viewpagerHome.currentItem = HelperMethod.ResidentTab.POST
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemInfo -> {
                        viewpagerHome.currentItem = HelperMethod.ResidentTab.INFORMATION
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemProfile -> {
                        viewpagerHome.currentItem = HelperMethod.ResidentTab.PROFILE
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemLanguage -> {
                        val fragment = LanguageSelectionFragment()
                        addFragment(R.id.frame_reoprt1, fragment, LanguageSelectionFragment::class.java.simpleName, true)
                        setUpToolbarForLanguage()
                    }
                    else -> {

                    }
                }

            } else {
                when (item.itemId) {
                    R.id.itemBookings -> {
                        val count = supportFragmentManager.backStackEntryCount
                        for (i in 0 until count) {
                            supportFragmentManager.popBackStack()
                        }
                        viewpagerHome.currentItem = HelperMethod.HomeTabs.BOOKING
                        includeToolbar.visibility = View.VISIBLE
                        setUpToolbar()
                    }

                    R.id.itemReports -> {
                        val count = supportFragmentManager.backStackEntryCount
                        for (i in 0 until count) {
                            supportFragmentManager.popBackStack()
                        }
                        viewpagerHome.currentItem = HelperMethod.HomeTabs.REPORT
                        includeToolbar.visibility = View.VISIBLE
                        setUpToolbar()
                    }
                    R.id.itemPosts -> {
                        viewpagerHome.currentItem = HelperMethod.HomeTabs.POST
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemInfo -> {
                        viewpagerHome.currentItem = HelperMethod.HomeTabs.INFORMATION
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemProfile -> {
                        viewpagerHome.currentItem = HelperMethod.HomeTabs.PROFILE
                        includeToolbar.visibility = View.GONE
                    }
                    R.id.itemLanguage -> {
                        // The five-tab layout picks the container by the page showing:
                        // frame_reoprt1 on the booking page, frame_reoprt on every other page.
                        if (viewpagerHome.currentItem == HelperMethod.HomeTabs.BOOKING) {
                            val fragment = LanguageSelectionFragment()
                            addFragment(R.id.frame_reoprt1, fragment, LanguageSelectionFragment::class.java.simpleName, true)
                        } else {
                            val fragment = LanguageSelectionFragment()
                            addFragment(R.id.frame_reoprt, fragment, LanguageSelectionFragment::class.java.simpleName, true)
                        }
                        setUpToolbarForLanguage()
                    }
                    else -> {

                    }
                }
            }
        } else {
            when (item.itemId) {
                R.id.itemBookings -> {
                    val count = supportFragmentManager.backStackEntryCount

                    for (i in 0 until count) {
                        supportFragmentManager.popBackStack()
                    }
                    viewpagerHome.currentItem = HelperMethod.HomeTabs.BOOKING
                    includeToolbar.visibility = View.VISIBLE
                    setUpToolbar()
                }

                R.id.itemReports -> {
                    val count = supportFragmentManager.backStackEntryCount

                    for (i in 0 until count) {
                        supportFragmentManager.popBackStack()
                    }

                    viewpagerHome.currentItem = HelperMethod.HomeTabs.REPORT
                    includeToolbar.visibility = View.VISIBLE
                    setUpToolbar()
                }
                R.id.itemPosts -> {
                    viewpagerHome.currentItem = HelperMethod.HomeTabs.POST
                    includeToolbar.visibility = View.GONE
                }
                R.id.itemInfo -> {
                    viewpagerHome.currentItem = HelperMethod.HomeTabs.INFORMATION
                    includeToolbar.visibility = View.GONE
                }
                R.id.itemProfile -> {
                    viewpagerHome.currentItem = HelperMethod.HomeTabs.PROFILE
                    includeToolbar.visibility = View.GONE
                }
                R.id.itemLanguage -> {
                    if (viewpagerHome.currentItem == HelperMethod.HomeTabs.BOOKING) {
                        val fragment = LanguageSelectionFragment()
                        addFragment(R.id.frame_reoprt1, fragment, LanguageSelectionFragment::class.java.simpleName, true)
                    } else {
                        val fragment = LanguageSelectionFragment()
                        addFragment(R.id.frame_reoprt, fragment, LanguageSelectionFragment::class.java.simpleName, true)
                    }
                    setUpToolbarForLanguage()
                }
                else -> {

                }
            }
        }

        // This is reached for every item, including ids no branch handles.
        drawer_layout?.closeDrawer(GravityCompat.START)
        return true

    }

    //Applies the unselected color to the tab's text and icon
    private fun changeUnselectedTabColor(position: Int) {
        // Requires the tab to exist and to have a TextView custom view, which setTabLayout
        // provides. Otherwise the !! or the cast throws.
        val tabOne = tab_layout.getTabAt(position)!!.customView as TextView
        tabOne.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        setTextViewDrawableColor(tabOne, R.color.colorText)
    }

    //Applies the selected color to the tab's text and icon
    private fun chanageSelectedTabColor(position: Int) {
        // Unlike the unselected version, a missing custom view is tolerated here, and then no
        // color is applied.
        val tabOne = tab_layout.getTabAt(position)!!.customView as TextView?
        tabOne?.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        if (tabOne != null) {
            setTextViewDrawableColor(tabOne, R.color.colorPrimary)
        }
    }

    /**
     * Tints every compound drawable present on the view; a TextView can have up to four, one per
     * side. SRC_IN keeps each icon's shape but replaces its colors with the resolved color
     * resource.
     */
    private fun setTextViewDrawableColor(textView: TextView, color: Int) {
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(textView.context, color), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * An inner class, so getTabView can read the activity's tab_layout, images and arrayOfTabText.
     * getItem returns the stored instances and never creates new ones.
     */
    open inner class PagerAdapter(fm: FragmentManager, private var fragment_list: List<Fragment>) : FragmentStatePagerAdapter(fm) {

        fun getTabView(position: Int): View {
            // The tab layout is passed as parent only for layout params. The view is not attached
            // here because TabLayout attaches custom views itself.
            val v = LayoutInflater.from(this@HomeActivity).inflate(R.layout.custom_tab_layout, tab_layout, false)
            val tv = v.findViewById<View>(R.id.tvTabText) as TextView
            tv.text = arrayOfTabText[position]
            // Puts the icon above the text, with no drawables on the other sides.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0)
            return v
        }

        override fun getItem(i: Int): Fragment {
            return this.fragment_list[i]
        }

        override fun getCount(): Int {
            return this.fragment_list.size
        }

        /**
         * Returns the same fragment as getItem. onActivityResult uses it to reach the page now
         * showing.
         */
        open fun getFrgamentAtPosition(position: Int): Fragment {
            return fragment_list[position]
        }
    }

    /**
     * The fragment on the current page gets the result only if the returned "tab_index" equals
     * HomeTabs.POST and it is a PostsFragment, or equals HomeTabs.BOOKING and it is a
     * BookingsFragment. The comparison uses the HomeTabs constants whatever the role, and every
     * other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Appconstant.REQEST_ADD_POST != null && requestCode == Appconstant.REQEST_ADD_POST && resultCode == Activity.RESULT_OK && data != null) {

            // Bundle.getInt returns 0 when "tab_index" is absent.
            val index = data.extras.getInt("tab_index")
            if (index == HelperMethod.HomeTabs.POST) {
                val postsFragment = mPageAdapter!!.getFrgamentAtPosition(viewpagerHome.currentItem)
                if (postsFragment is PostsFragment) {
                    postsFragment.onActivityResult(requestCode, resultCode, data)
                }
            } else if (index == HelperMethod.HomeTabs.BOOKING) {
                val bookingsFragment = mPageAdapter!!.getFrgamentAtPosition(viewpagerHome.currentItem)
                if (bookingsFragment is BookingsFragment) {
                    bookingsFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }


    /**
     * Every back press asks for confirmation first. On yes, super.onBackPressed pops a fragment
     * back-stack entry if there is one and otherwise finishes the activity, with the exit
     * animation requested right after.
     */
    override fun onBackPressed() {
        AlertPopUP.showAlertCustom(this@HomeActivity, getString(R.string.app_name), getString(R.string.exit_app), AnimationHelper.AnimationType.FADE, getString(R.string.yes), getString(R.string.cancel), true, View.OnClickListener { view ->
            when (view!!.id) {
                R.id.negativeOption -> AlertPopUP.dismissDialog()
                R.id.positiveOption -> {
                    AlertPopUP.dismissDialog()
                    super.onBackPressed()
                    AnimationHelper.animateActivityExit(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)
                }
            }
        })
    }


    /**
     * Status 1 replaces the list; status 0 shows the empty message. Other statuses, HTTP errors
     * and network failures leave txtView unchanged.
     */
    fun callGetPorpertiesApi(phoneNumber: String?, txtView: TextView) {
        // The request sends the phone number and the app language. The callback runs on the main
        // thread, so it can update txtView and the adapter directly.
        val jsonObject = JsonObject()

        jsonObject.addProperty("phone_number", phoneNumber)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this))
        apiInterface!!.getAllProperties(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Safe calls turn a missing body or a missing status into null, which matches
                // neither branch.
                when (response.body()?.get("status")?.asInt) {
                    WebConstants.SUCCESS -> {
                        propertiesList.clear()
                        HelperMethod.getPreference(this@HomeActivity, "property_id")
                        val properties = response.body()!!.getAsJsonArray("property")
                        val type = object : TypeToken<ArrayList<PropertyModel>>() {

                        }.type

                        val gson = Gson()
                        // Gson builds a new ArrayList of PropertyModel from the "property" array,
                        // and the field now points at it instead of the list cleared above.
                        propertiesList = gson.fromJson(properties, type)
                        if (propertiesList.size == 0) {
                            txtView.text = getString(R.string.no_properties)
                        } else {
                            // The adapter receives the list through this setter, since it may
                            // still hold the earlier list reference.
                            apartmentAdapter?.setListForProperties(propertiesList)
                        }

                    }
                    WebConstants.FAIL -> {
                        txtView.text = getString(R.string.no_properties)
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            }


        })
    }

}
