/*
 * Shows one month's bookings for the property stored under the "property_id" preference, in a
 * paged list where each row can be deleted or edited. Every load goes through getBookingList,
 * which builds a JSON request from the stored user, the property and the selected month. On
 * success it replaces or extends bookingList and hands the list to the adapter through setList.
 * Loads are started by the first tab click, by view creation for resident properties, by the month
 * picker, by top and bottom pulls, by HomeActivity's dismiss signal and by a successful edit.
 * isSwiped and direction decide whether rows are cleared first and whether a page replaces or
 * appends. Row taps go from the adapter to an option dialog, which posts "label:id" to menuAction,
 * whose observer routes to delete or edit. onViewCreated must run before any load, because loads
 * dereference userModel and bookingAdapter with !!.
 */
package py.com.linco.abitapp.fragment.HomeFragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.whiteelephant.monthpicker.MonthPickerDialog

import java.text.DateFormatSymbols
import java.util.Calendar

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.Booking.AddBookingActivity
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.adapter.BookingAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.interfaces.OnTabChangeInterface
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.BookingArea
import py.com.linco.abitapp.model.BookingModule
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * onTabClickEvent is the hook from OnTabChangeInterface. The fragment's other entry points are
 * lifecycle callbacks and the observers registered in onViewCreated.
 */
class BookingsFragment : BaseFragment(), OnTabChangeInterface {

    /**
     * Set to true once the first booking load has been sent, so later tab clicks and view
     * recreations do not reload. The dismiss observer also sets it, because it has already loaded
     * page 0.
     */
    var isApiCalled = false
    /**
     * True while results come from a pull gesture, so the current rows stay on screen instead of
     * being cleared. The month picker and the property popup set it back to false.
     */
    private var isSwiped: Boolean = false
    /**
     * Read from the "loggedin_user_data" preference in onViewCreated. getBookingList, getAreaList,
     * callDeleteBookingApi and setUpRecyclview use it with !!, so they need onViewCreated to have
     * run first.
     */
    private var userModel: UserModel? = null
    /**
     * Built once and kept when the view is recreated. getBookingList and setObservalForMenuClick
     * dereference it with !!, so setUpRecyclview must run before either of them.
     */
    private  var bookingAdapter:BookingAdapter?=null
    /**
     * Calendar month index, 0 to 11, of the month being shown; March is 2. When this and
     * selectedYearTemp are both -1, no month is set yet, and getBookingList or showDateTipePicker
     * fills both from today on first use.
     */
    private var selectedMonthTemp: Int = -1
    private var selectedYearTemp: Int = -1
    /**
     * Direction of the latest pull. getBookingList reads it only while isSwiped is true: TOP
     * replaces the rows and BOTTOM appends the new page.
     */
    private var direction: SwipyRefreshLayoutDirection = SwipyRefreshLayoutDirection.TOP
    /**
     * Rows on screen. On a replace it is reassigned to a new list object rather than filled in
     * place, so the adapter sees the new rows only after setList. manageEditOption and the delete
     * success branch look rows up here by id.
     */
    var bookingList:MutableList<BookingModule> = mutableListOf()
    /**
     * Holds only the latest bottom-pull page, parsed separately so an empty page can be told apart
     * from a list that already has rows.
     */
    var bookingListTemp:MutableList<BookingModule> = mutableListOf()
    var selectedType = ""
    /**
     * Reloads the area list on every tab click while a property is stored. The booking load runs
     * only until one has actually been sent. Without a stored property the user is asked to pick
     * one.
     */
    override fun onTabClickEvent() {


        if(HelperMethod.getPreference(context,"property_id").isNotEmpty()){
            getAreaList()
        }

        if(!isApiCalled){
            if(HelperMethod.getPreference(context,"property_id").isNotEmpty()){
                if(HelperMethod.isConnected(requireContext())){
                    getBookingList(bookingList.size)
                    // Set only after the request is sent, so a click made while offline leaves the
                    // flag false and the next click tries again.
                    isApiCalled = true
                }else{
                    HelperMethod.showInternetPopup(requireContext())
                }
            }else{
                checkForProperty()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookings, container, false)
    }

    /**
     * Order matters here: userModel is loaded first because the area request and the adapter both
     * read it, and the adapter is built before the menu observers and any booking load touch it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(context!=null) {
            // The stored logged-in user supplies the id, manager_id and user_role used by every
            // request in this fragment.
            userModel = HelperMethod.getPreferenceObjectJson(
                requireContext(),
                "loggedin_user_data",
                UserModel::class.java
            ) as UserModel
            // Starts the header text at the current month, for example "Mar" for month index 2
            // with English month names, a comma with no space, then the four-digit year.
            var calendar = Calendar.getInstance()
            (requireContext() as HomeActivity).setDatatext(
                String.format(
                    "%s,%s",
                    getMonth(calendar.get(Calendar.MONTH)),
                    calendar.get((Calendar.YEAR)).toString()
                )
            )

            // The parsed areas go into the shared HelperMethod.listOfAreas, not into this
            // fragment.
            getAreaList()
            getView()?.let {
                // Gives the list a vertical LinearLayoutManager; setUpRecyclview attaches the
                // adapter right after.
                val recyclerView = it!!.findViewById<RecyclerView>(R.id.recyclviewReport)
                if (recyclerView != null) {
                    recyclerView!!.layoutManager = LinearLayoutManager(requireContext())
                }
            }

            setUpRecyclview()
            setObservalForMenuClick()
            setObservalForMenuAction()

            setObservalForDismiss()
            managePullToRefersh()

            // Bookings is the first page of a resident property, so it loads as soon as the view
            // is created. Other property types wait for onTabClickEvent.
            if ((requireContext() as HomeActivity).propertyObj?.user_property_type == HelperMethod.UserRole.RESIDENT && !isApiCalled) {
                if(HelperMethod.getPreference(context,"property_id").isNotEmpty()){
                    getAreaList()
                }else{
                    HelperMethod.showInternetPopup(requireContext())
                }

                // Same first-load rules as onTabClickEvent: load only with a stored property and a
                // connection, and ask for a property otherwise.
                if(HelperMethod.getPreference(context,"property_id").isNotEmpty()){
                    if(HelperMethod.isConnected(requireContext())){
                        getBookingList(bookingList.size)
                        isApiCalled = true
                    }else{
                        HelperMethod.showInternetPopup(requireContext())
                    }
                }else{
                    checkForProperty()
                }
            }

            (requireContext() as HomeActivity).showDialogDate.observe(viewLifecycleOwner, Observer {
                // Not while the view starts: a new view's observer is handed the last tap again.
                if (isResumed) selectDate()
            })

        }

    }

    /**
     * Listens to HomeActivity.onDismissObserval for the lifetime of the view. true reloads the
     * first page with the rows cleared. false or null shows the select-for-booking message, and
     * tapping that message reopens the property prompt.
     */
    private fun setObservalForDismiss() {
        val observer=object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                if(t == true){
                    isApiCalled = true
                    // Page 0 replaces the rows, whatever pull came before.
                    isSwiped = false
                    getBookingList(0)
                }else{
                    // A null value also lands here, because only an explicit true takes the reload
                    // branch.
                    requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.select_for_booking)

                    requireView().findViewById<TextView>(R.id.txtMessage).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            checkForProperty()

                        }
                    })
                }
            }
        }

        (requireContext() as HomeActivity).onDismissObserval.observe(viewLifecycleOwner,observer)
    }

    /**
     * Shows a two-button alert. The positive button asks HomeActivity for its property popup
     * tagged "Booking". The negative button leaves a tappable message that calls this method
     * again, so the prompt can be reopened any number of times.
     */
    fun checkForProperty(){
        val listener=object : View.OnClickListener{
            override fun onClick(v: View?) {
                when(v!!.id){
                    py.com.linco.abitapp.R.id.negativeOption->{
                        AlertPopUP.dismissDialog()
                        requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.select_for_booking)

                        requireView().findViewById<TextView>(R.id.txtMessage).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                checkForProperty()

                            }
                        })
                    }
                    py.com.linco.abitapp.R.id.positiveOption->{
                        AlertPopUP.dismissDialog()
                        (requireContext() as HomeActivity).showPropertiesPopUp("Booking")
                    }
                }
            }
        }

        AlertPopUP.showAlertCustom(requireContext(), requireContext().getString(py.com.linco.abitapp.R.string.app_name),
            requireContext().getString(py.com.linco.abitapp.R.string.select_property),
            AnimationHelper.AnimationType.FADE,
            requireContext().getString(py.com.linco.abitapp.R.string.select_property_btn),
            requireContext().getString(py.com.linco.abitapp.R.string.cancel),false,listener)
    }

    /**
     * Both pull directions set isSwiped and record the direction before loading, so getBookingList
     * keeps the current rows and knows whether to replace or append. TOP asks for offset 0. BOTTOM
     * asks for the current row count, so with 10 rows shown the request carries start_limit 10.
     * When offline or without a property the spinner is stopped here, because no response will
     * arrive to stop it.
     */
    private fun managePullToRefersh() {
        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener{
            override fun onRefresh(
                direction: SwipyRefreshLayoutDirection?) {
                when(direction){
                    SwipyRefreshLayoutDirection.TOP->{




                        isSwiped=true
                        this@BookingsFragment.direction = SwipyRefreshLayoutDirection.TOP
                        if(HelperMethod.isConnected(requireContext())){

                            if(HelperMethod.getPreference(
                                    requireContext(),
                                    "property_id"
                                ).isNotEmpty()
                            ){
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                                getBookingList(0)
                            }else{
                                // No request is sent on this path, so the spinner must be stopped
                                // by hand.
                                requireView() .findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing=false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.select_property)
                            }
                        }else{
                            requireView() .findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing=false
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                        }

                    }
                    SwipyRefreshLayoutDirection.BOTTOM->{

                        isSwiped=true
                        this@BookingsFragment.direction = SwipyRefreshLayoutDirection.BOTTOM

                        if(HelperMethod.isConnected(requireContext())){

                            if(HelperMethod.getPreference(
                                    requireContext(),
                                    "property_id"
                                ).isNotEmpty()
                            ){
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
                                // The offset is taken from the rows already shown, so the server
                                // returns the page after them.
                                getBookingList(bookingList.size)
                            }else{
                                requireView() .findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing=false
                                requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.select_property)
                            }

                        }else{
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout).isRefreshing=false
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.no_connection)
                        }

                    }
                }
            }
        })

    }


    /**
     * Runs only from the showDialogDate observer while the fragment is resumed. It rewrites the
     * header from the saved month, or from today when none is saved, and then opens the picker.
     */
    private fun selectDate() {
        if(selectedMonthTemp == -1 && selectedYearTemp == -1){
            var calendar = Calendar.getInstance()
            (requireContext() as HomeActivity).setDatatext(
                String.format(
                    "%s,%s",
                    getMonth(calendar.get(Calendar.MONTH)),
                    calendar.get((Calendar.YEAR)).toString()
                )
            )
        }else {
            (requireContext() as HomeActivity).setDatatext(
                String.format(
                    "%s,%s",
                    getMonth(selectedMonthTemp),
                    selectedYearTemp.toString()
                )
            )
        }

        showDateTipePicker()
    }

    /**
     * Called from each onViewCreated. It reuses the adapter, notifies it and attaches it to the
     * RecyclerView of the new view.
     */
    private fun setUpRecyclview() {
        // The adapter is built once and given bookingList by reference. Later reassignments of
        // bookingList reach it only through setList. Each new view's list gets it.
        if(bookingAdapter==null) {
            bookingAdapter = BookingAdapter(
                requireContext(),
                bookingList,
                userModel!!.id
            )
        }else{
            bookingAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter =
            bookingAdapter
    }

    /**
     * Returns the first three letters of the default locale's full month name for a 0-based index;
     * in English, 0 gives "Jan".
     */
    private fun getMonth(month: Int): String? {
        return DateFormatSymbols().months.get(month).substring(0, 3);
    }

    /**
     * Seeds the saved month and year from today if they are unset, so the picker opens on the
     * month being shown. A pick stores the new month and year, rewrites the header and reloads
     * from offset 0 with isSwiped false, so the old rows are cleared rather than merged.
     */
    private fun showDateTipePicker() {
        val instance: Calendar = Calendar.getInstance()
        if(selectedMonthTemp == -1 && selectedYearTemp == -1){
            selectedMonthTemp = instance.get(Calendar.MONTH)
            selectedYearTemp = instance.get(Calendar.YEAR)
        }
        MonthPickerDialog.Builder(requireContext(), MonthPickerDialog.OnDateSetListener { selectedMonth, selectedYear ->
            Log.e("DATETIME", getMonth(selectedMonth)!!)

            selectedYearTemp = selectedYear
            selectedMonthTemp = selectedMonth

            (requireContext() as HomeActivity).setDatatext(
                String.format(
                    "%s,%s",
                    getMonth(selectedMonth),
                    selectedYear
                )
            )
            // A month change must replace the list even if the last load came from a pull.
            isSwiped = false
            getBookingList(0)

        }, selectedYearTemp, selectedMonthTemp)
            .setActivatedMonth(instance.get(Calendar.MONTH))
            .setActivatedYear(selectedYearTemp)
            .setActivatedMonth(selectedMonthTemp)
            .setMinMonth(1)
            .setTitle("Select month and year")
            .setMonthRange(Calendar.JANUARY, Calendar.DECEMBER)
            .build()
            .show()
    }

    /**
     * Posts location_id, manager_id and language. A SUCCESS status replaces
     * HelperMethod.listOfAreas with the parsed "booking_area" array. A FAIL status only logs, and
     * a network failure does nothing, so the previous areas stay in place.
     */
    private fun getAreaList(){

        val json = JsonObject()
        json.addProperty("location_id", HelperMethod.getPreference(requireContext(),"location_id"))
        json.addProperty("manager_id", userModel!!.manager_id.toString())
        json.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        apiInterface!!.getBookingArea(json).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                // A response that arrives after the fragment has detached is dropped.
                if (context != null) {
                    if (response.isSuccessful) {
                        // Status values other than FAIL and SUCCESS match no branch and change
                        // nothing.
                        when (response.body()!!.get("status").getAsInt()) {
                            WebConstants.FAIL -> {
                                Log.e("TEST","FAIL")

                            }
                            WebConstants.SUCCESS -> {
                                // Clearing before reassigning also empties the old list object, so
                                // any other holder of the old reference sees no areas.
                                HelperMethod.listOfAreas.clear()
                                Log.e("TEST","SUCCESS")
                                val gson = Gson()
                                val list = response.body()!!.getAsJsonArray("booking_area")
                                val type = object :
                                    TypeToken<List<BookingArea>>() {}.getType()
                                HelperMethod.listOfAreas = gson.fromJson<MutableList<BookingArea>>(
                                    list.toString(),
                                    type
                                )
                                Log.e("TEST","SUCCESS"+HelperMethod.listOfAreas.size)

                            }

                        }

                    }
                }
            }


        })
    }


    /**
     * limit is sent as start_limit, the offset of the page: 0 for the first page and the current
     * row count for the next one. When the load is not a pull, the rows are cleared and a wait
     * message is shown first.
     */
    fun getBookingList(limit:Int) {

        if (!isSwiped) {
            requireView().findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.please_wait)
            // Cleared in place, which is the same object the adapter holds until a later setList
            // replaces it.
            bookingList.clear()
           bookingAdapter!!.setList(bookingList)
        }
        var json = JsonObject()
        json.addProperty("user_id", userModel!!.id.toString())
        json.addProperty("manager_id", userModel!!.manager_id.toString())
        json.addProperty("property_id",HelperMethod.getPreference(requireContext(), "property_id"))
        json.addProperty("user_role", userModel!!.user_role)
        json.addProperty("start_limit", limit)

        val instance: Calendar = Calendar.getInstance()
        // The first load pins the month and year to today, so the picker and later loads use the
        // same month.
        if(selectedMonthTemp == -1 && selectedYearTemp == -1) {
            selectedMonthTemp = instance.get(Calendar.MONTH)
            selectedYearTemp = instance.get(Calendar.YEAR)
        }
        // Always asks for day 15 of the chosen month, with the month made 1-based and not
        // zero-padded: index 2 with year Y sends "15-3-Y".
        json.addProperty("booking_date", "15"+ "-" +(selectedMonthTemp+1)+"-" + selectedYearTemp)


        json.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))

        apiInterface!!.getBookingList(json)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if(context!=null) {
                        // Every response first hides the message and stops the spinner. The
                        // branches below show the message again only when there is something to
                        // say.
                        if(requireView().findViewById<TextView>(R.id.txtMessage)!=null &&
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)!=null ) {
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                View.GONE
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)
                                .isRefreshing = false
                        }

                        if(response.isSuccessful){
                            when(response.body()!!.get("status").asInt){
                                // For a pull that still has rows on screen, those rows stay and a
                                // no_booking toast is shown. In every other case the no_booking
                                // text replaces the empty list.
                                WebConstants.FAIL->{
                                    if(isSwiped){
                                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)
                                            .isRefreshing = false
                                        if(this@BookingsFragment.bookingList.size> 0) {
                                            requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                                View.GONE
                                            Toast.makeText(
                                                context,
                                                getString(R.string.no_booking),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }else{
                                            requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                                View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.txtMessage).text =getString(R.string.no_booking)
                                        }
                                    }else {
                                        requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtMessage).text =getString(R.string.no_booking)
                                    }
                                }

                                // A top pull replaces the rows with a new list. A bottom pull
                                // appends in place. Any other load (first load, month pick,
                                // dismiss signal, edit result) replaces. For example, with 10 rows
                                // shown, an empty bottom page leaves 10 rows and shows the
                                // no_more_data toast.
                                WebConstants.SUCCESS->{
                                    val gson = Gson()
                                    val list = response.body()!!.getAsJsonArray("booking_list")
                                    val type = object :
                                        TypeToken<List<BookingModule>>() {}.getType()
                                    if(isSwiped && direction == SwipyRefreshLayoutDirection.TOP) {
                                        // Empties the old object the adapter still holds until
                                        // setList below hands it the new one.
                                        bookingList.clear()
                                        bookingList = gson
                                            .fromJson<MutableList<BookingModule>>(list.toString(), type)
                                    }
                                    else if(isSwiped && direction == SwipyRefreshLayoutDirection.BOTTOM) {
                                        bookingList.addAll(gson.fromJson<MutableList<BookingModule>>(list.toString(), type))
                                        // The page is parsed a second time so bookingListTemp
                                        // holds only this page, not the merged list.
                                        bookingListTemp = gson
                                            .fromJson<MutableList<BookingModule>>(list.toString(), type)
                                        if(bookingListTemp.size <= 0){
                                            Toast.makeText(
                                                context,
                                                getString(R.string.no_more_data),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }else{
                                        bookingList = gson
                                            .fromJson<MutableList<BookingModule>>(list.toString(), type)
                                    }

                                    // Needed because bookingList may now be a different object
                                    // from the one the adapter was holding.
                                    bookingAdapter!!.setList(bookingList)
                                    // An empty result, from any of the three cases, shows the
                                    // no_booking text instead of a blank list.
                                    if(bookingList.size> 0) {
                                        requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                            View.GONE
                                    }else{
                                        requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtMessage).text =getString(R.string.no_booking)
                                    }
                                }

                            }
                        }else{
                            // A non-2xx HTTP response shows a one-button failure alert and leaves
                            // the rows unchanged.
                            AlertPopUP.showAlertCustom(requireContext(), getString(py.com.linco.abitapp.R.string.app_name),
                                getString(py.com.linco.abitapp.R.string.failure_message),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),null,true,null)
                        }
                    }
                }

                // A non-pull load had already cleared the rows, so the failure text goes into the
                // message view. A pull keeps its rows, stops the spinner and shows a failure alert
                // instead.
                override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
                ) {

                    if(context!=null) {
                        if(!isSwiped) {
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txtMessage).text = getString(R.string.failure_message)
                        }else{
                            requireView().findViewById<TextView>(R.id.txtMessage).visibility =
                                View.GONE
                            requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)
                                .isRefreshing = false
                            AlertPopUP.showAlertCustom(requireContext(), getString(py.com.linco.abitapp.R.string.app_name),
                                getString(py.com.linco.abitapp.R.string.failure_message),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),null,true,null)
                        }
                    }

                }

            })
    }

    /**
     * Builds a three-option dialog for one row. Edit is offered only when checkDate says the
     * booking has not started. Delete and Edit close the dialog and post the localized label, a
     * colon and the booking id to menuAction, where setObservalForMenuAction picks them up.
     */
    fun showDialog(bookingModule: BookingModule) {
        val dialogs = Dialog( requireActivity(),
            AnimationHelper.animateDialog(AnimationHelper.AnimationType.FADE))
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialogs.setCancelable(true)

        dialogs.setContentView(R.layout.custom_option_alert)
        val deleteOption = dialogs.findViewById(R.id.txtOpt1) as TextView
        deleteOption.text = getString(R.string.delete)
        val editOption = dialogs.findViewById(R.id.txtOpt2) as TextView
        if(checkDate(bookingModule)) {
            editOption.text = getString(R.string.edit)
            editOption.visibility = View.VISIBLE
        }else{
            editOption.visibility = View.GONE
        }
        val cancelOption = dialogs.findViewById(R.id.txtOpt3) as TextView
        cancelOption.text = getString(R.string.cancel)
        cancelOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red))

        deleteOption.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               dialogs.dismiss()
                menuAction.postValue(getString(R.string.delete)+":"+bookingModule.id)
            }
        })

        editOption.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogs.dismiss()
                menuAction.postValue(getString(R.string.edit)+":"+bookingModule.id)

            }
        })

        cancelOption.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogs.dismiss()
            }
        })
        dialogs.show()
        val window = dialogs.getWindow()
        dialogs.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Integer math: a device width of 1080 px gives a dialog 864 px wide, with height wrapping
        // its content.
        window!!.setLayout(HelperMethod.getDeviceWidth(requireContext()) * 80 / 100, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Subscribes to the adapter's callClickcMenu with the view's lifecycle, so each new view adds
     * its own observer and the old one stops with the old view.
     */
    private fun setObservalForMenuClick() {
        val observer=object :Observer<BookingModule>{
            override fun onChanged(booking: BookingModule) {
                // Not while the view starts: a new view's observer is handed the last tap again.
                if (isResumed) showDialog(booking)
            }
        }
        bookingAdapter!!.callClickcMenu.observe(viewLifecycleOwner,observer)
    }

    /**
     * Splits the posted text on ":". The first part is compared with the localized delete and edit
     * labels, and the second part is the booking id. Any other label is ignored.
     */
    private fun setObservalForMenuAction() {
        val observer=object :Observer<String>{
            override fun onChanged(action: String?) {
                if (!isResumed) return
                val selectedOption=action!!.split(":")
                if(selectedOption[0] == getString(R.string.delete)){

                    manageDeleteAction(selectedOption[1])
                }else if(selectedOption[0] == getString(R.string.edit)){
                    manageEditOption(selectedOption[1])
                }

            }
        }


        menuAction.observe(viewLifecycleOwner,observer)
    }

    /**
     * Finds the first row with a matching id, opens AddBookingActivity with it under the "bokking
     * obj" extra and waits for a result. If no row matches, the extra is null.
     */
    private fun manageEditOption(id: String) {
        var bookingModule: BookingModule? = null
        for( i in 0 until bookingList.size ){
            if(bookingList.get(i).id.toString() == id){
                bookingModule = bookingList.get(i)
                break
            }
        }
        val intent = Intent(requireContext(), AddBookingActivity::class.java)
        intent.putExtra("bokking obj",bookingModule)
        startActivityForResult(intent, Appconstant.REQEST_EDIT_POST)

    }

    /**
     * Asks for confirmation. Yes sends the delete request and then closes the alert, and No only
     * closes it.
     */
    private fun manageDeleteAction(id: String) {
        if(context!=null) {
            val listener=object : View.OnClickListener{
                override fun onClick(v: View?) {
                    when(v!!.id){
                        py.com.linco.abitapp.R.id.negativeOption->{
                            AlertPopUP.dismissDialog()
                        }
                        py.com.linco.abitapp.R.id.positiveOption->{
                            callDeleteBookingApi(id)
                            AlertPopUP.dismissDialog()
                        }
                    }
                }
            }

          AlertPopUP.showAlertCustom(requireContext(), getString(py.com.linco.abitapp.R.string.app_name),
                getString(py.com.linco.abitapp.R.string.confirm_delete_booking),
                AnimationHelper.AnimationType.FADE,
                getString(R.string.yes),getString(R.string.no),false,listener)

        }
    }

    /**
     * Sends user_id, booking_id and language. On SUCCESS it removes the first row with that id
     * from bookingList and redraws without reloading. A FAIL status shows the server's "message".
     * HTTP errors and network failures show the generic failure toast.
     */
    private fun callDeleteBookingApi(id: String) {
        val json = JsonObject()
        json.addProperty("user_id", userModel!!.id.toString())
        json.addProperty("booking_id", id)
        json.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        apiInterface!!.deleteBookingApi(json)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (context != null) {
                        if (response.isSuccessful) {
                            when (response.body()!!.get("status").asInt) {
                                WebConstants.FAIL -> {
                                    Toast.makeText(
                                        context,
                                        response.body()!!.get("message").asString,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                                WebConstants.SUCCESS -> {
                                    for( i in 0 until bookingList.size ) {
                                        if (bookingList.get(i).id.toString() == id) {
                                           bookingList.removeAt(i)
                                            break
                                        }
                                    }
                                    bookingAdapter?.notifyDataSetChanged()
                                }

                            }
                        } else {
                            Toast.makeText(
                                context,
                                getString(R.string.failure_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
                ) {
                    if (context != null) {
                        Toast.makeText(
                            context,
                            getString(R.string.failure_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            })
    }

    /**
     * Any request that returns RESULT_OK reloads the list from offset 0, including the edit screen
     * started with Appconstant.REQEST_EDIT_POST.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("PostFrgamnet", "ON_ACTIVITY_RESULT");

        if( resultCode == Activity.RESULT_OK ) {
            if(HelperMethod.isConnected(requireContext())) {
                // Clearing here empties the rows even when an earlier pull left isSwiped true,
                // which would otherwise make getBookingList keep them.
                bookingList.clear()
                getBookingList(0)
            }else{
                HelperMethod.showInternetPopup(requireContext())
            }
        }
    }

    /**
     * Reads booking_date as a date part and a time part separated by a space, with year, 1-based
     * month and day split on "-" and hour and minute split on ":". It sets a default-zone Calendar
     * to that minute, with seconds and milliseconds at zero. A null date, a missing part or a
     * non-numeric field throws.
     */
    fun checkDate(bookingModule: BookingModule):Boolean {
        val c = Calendar.getInstance()
        val today = c.time
        val date = bookingModule.booking_date!!.split(" ")
        val ndate = date!![0].split("-")

        val year = ndate!![0].toInt()
        val monthofyear = ndate[1].toInt()
        val dateofMonth = ndate[2].toInt()
        val time = date!![1].split(":")
        val hours = time[0].toInt()
        val minuts = time[1].toInt()

        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, monthofyear-1)//here we have to pass month-1  suppose here we are selecting 2 then we have to pass 2-1=1
        c.set(Calendar.DAY_OF_MONTH,dateofMonth)
        c.set(Calendar.HOUR_OF_DAY, hours)
        c.set(Calendar.MINUTE, minuts)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        val selectedTime = c.time
        // Since the booking's seconds are zeroed, a booking at the current minute already counts
        // as past: at 10:30:20, a 10:30 booking is before now and returns false.
        return if (selectedTime.before(today)) {
            false
        } else {
            true
        }
    }

}
