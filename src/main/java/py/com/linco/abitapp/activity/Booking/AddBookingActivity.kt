/*
 * Lets the user create a new booking, or edit the one passed in the intent, by picking an area,
 * start and end dates and times, and accepting the terms. The five rows in arrayForBookingModel
 * hold the date, time and fee values and are shown through AddBookingAdapter. The area strip shows
 * the area list cached in HelperMethod, which is fetched from the server when it is empty. An area
 * is chosen in one of two ways: a value posted on the adapter's onSelectArea, or a direct
 * preselection. Either way it sets areaId, payment_fees, the fee row and the weekday opening
 * hours. Confirming runs field, area, time and terms checks, then sends the add or edit request
 * picked by the button's tag, and on success returns RESULT_OK to the caller.
 */
package py.com.linco.abitapp.activity.Booking

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IntDef
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.Booking.AddBookingActivity.IndexedBooking.Companion.BOOKINGDATE
import py.com.linco.abitapp.activity.Booking.AddBookingActivity.IndexedBooking.Companion.BOOKINGENDDATE
import py.com.linco.abitapp.activity.Booking.AddBookingActivity.IndexedBooking.Companion.BOOKINGPAYMENT
import py.com.linco.abitapp.activity.Booking.AddBookingActivity.IndexedBooking.Companion.ENDTIME
import py.com.linco.abitapp.activity.Booking.AddBookingActivity.IndexedBooking.Companion.STARTTIME
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.adapter.AddBookingAdapter
import py.com.linco.abitapp.adapter.BookingAreaAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.AnimationHelper.AnimationType
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.ProgressDialog
import py.com.linco.abitapp.model.BookingArea
import py.com.linco.abitapp.model.BookingModule
import py.com.linco.abitapp.model.BookingTimeframe
import py.com.linco.abitapp.model.ProfileModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("NAME_SHADOWING")
class AddBookingActivity : BaseActivity() {

    // Positions of the rows in arrayForBookingModel
    @IntDef(BOOKINGDATE, STARTTIME, ENDTIME, BOOKINGENDDATE,
            BOOKINGPAYMENT)
    @kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
    annotation class IndexedBooking {
        /**
         * The values follow the order in which setUpBookingHint adds the rows, and its icon list
         * (date, time, date, time, fee) uses the same order: start date, start time, end date, end
         * time, fee. That is why BOOKINGENDDATE is 2 and ENDTIME is 3.
         */
        companion object {
            const val BOOKINGDATE = 0
            const val STARTTIME = 1
            const val ENDTIME = 3
            const val BOOKINGENDDATE = 2
            const val BOOKINGPAYMENT = 4
        }
    }

    private lateinit var apiInterface:ApiInterface
    private lateinit var progressDialog:ProgressDialog
    private lateinit var userModel: UserModel
    /**
     * A null value means a new booking. The toolbar text, the button tag, the area preselection
     * and the filling of the rows all branch on it.
     */
    private  var bookingObj:BookingModule?=null
    /**
     * This is the id sent as area_id in both requests. setUpRecyclviewForArea, the selection
     * observer and setUpBookingDetails each write it.
     */
    private  var areaId:Int =0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(this, AnimationType.SLIDE_HORIZONTAL)
        setContentView(R.layout.activity_add_booking)
        findViewById<LinearLayout>(R.id.llTiming).background.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.SRC_OVER)


        // This must run before initView and setUpToolBar, because both read bookingObj.
        getDataFromIntent()
        initView()
        setUpToolBar()
        manageOnClick()
        // The rows are built after initView, so the fee row starts with the first cached area's
        // fee when there is one. setUpBookingDetails below needs these rows to exist.
        setUpBookingHint()


        // Editing fills the rows, fee, area and terms box from bookingObj, overriding the
        // first-area preselection made in initView.
        if (bookingObj!=null)
            setUpBookingDetails()
        else
            selectedRole="Event Hall"

    }

    private var areaAdapter:BookingAreaAdapter?=null



    private fun getDataFromIntent() {

        // The extra key is matched exactly as written. Without it the screen stays in add mode.
        if (intent!=null && intent.hasExtra("bokking obj")) {

            // The cast throws if the extra holds anything other than a BookingModule.
            bookingObj = intent.getSerializableExtra("bokking obj") as BookingModule
        }

    }

    /**
     * There are five rows, indexed by IndexedBooking. For each row, item_val holds the formatted
     * value checked by isValidate, and item_head holds the raw date or time used in requests and
     * in checkForCorrectTime.
     */
    private var arrayForBookingModel:MutableList<ProfileModel> = ArrayList()
    var selectedRole = ""
    private var addBookingAdapter: AddBookingAdapter? = null

    private fun initView() {

        apiInterface= MyApplication.getInstance().apiClient
        progressDialog= ProgressDialog(this@AddBookingActivity)
        // The cast assumes a logged-in user was stored under this key. Its id and manager_id go
        // into every request.
        userModel=HelperMethod.getPreferenceObjectJson(this@AddBookingActivity,"loggedin_user_data",UserModel::class.java)as UserModel
       findViewById<RecyclerView>(R.id.recyclerViewAddBooking)?.layoutManager = LinearLayoutManager(this@AddBookingActivity)
        // The area adapter is built before any fetch, so areaAdapter already exists for setList
        // and for observAreaSelection below.
        setUpRecyclviewForArea()
        findViewById<RecyclerView>(R.id.recyclerViewArea)?.layoutManager = LinearLayoutManager(this@AddBookingActivity,LinearLayoutManager.HORIZONTAL,false)
        // A non-empty cached list is reused with no network call; setUpRecyclviewForArea has
        // already preselected its first area.
        if(HelperMethod.getListOfAreas().size!=0){
            areaAdapter?.setList(HelperMethod.getListOfAreas())

        }else
        {
            // With no cache and no connection the strip stays empty, and confirming later reports
            // no_area.
            if (HelperMethod.isConnected(this@AddBookingActivity))
            getAreaList()
            else
                Toast.makeText(this@AddBookingActivity,getString(R.string.no_connection), Toast.LENGTH_SHORT).show()
        }


        // The observer is registered on both paths, so a later fetch or a tap reaches it.
        observAreaSelection()
    }


    private fun observAreaSelection(){

        // The observer is tied to this activity's lifecycle and runs for every area posted on
        // onSelectArea.
        areaAdapter?.onSelectArea?.observe(this, object : Observer<BookingArea> {
            override fun onChanged(area: BookingArea?) {

                // The hours panel is collapsed and all seven weekday texts are reset first, so
                // days missing from the new area show the availability prompt instead of the
                // previous area's hours.
                findViewById<LinearLayout>(R.id.llChild).visibility=View.GONE
                clearTexts(findViewById(R.id.txtSunday))
                clearTexts(findViewById(R.id.txtMonday))
                clearTexts(findViewById(R.id.txtTuesday))
                clearTexts(findViewById(R.id.txtWed))
                clearTexts(findViewById(R.id.txtThursday))
                clearTexts(findViewById(R.id.txtFriday))
                clearTexts(findViewById(R.id.txtSat))
                // The area's fee replaces whatever fee was set before, including one taken from an
                // edited booking. The !! makes a null emission throw.
                payment_fees=area!!.booking_fee.toString()
                arrayForBookingModel.get(BOOKINGPAYMENT).item_val=payment_fees
                addBookingAdapter!!.notifyItemChanged(BOOKINGPAYMENT)
                // areaId 0 means no area chosen. The first area (the booking's own when editing)
                // or a selection here sets it.
                areaId=area.id

                // The hours for the newly selected area are written after the reset above.
                manageTimeTexts(area.booking_timeframe)

            }
        })
    }

    /**
     * Requests the areas for the stored location and manager. onFailure does nothing, so a network
     * error leaves the strip as it was.
     */
    private fun getAreaList(){

        val jsonObject= JsonObject()

        jsonObject.addProperty("location_id", HelperMethod.getPreference(this@AddBookingActivity,"location_id"))
        jsonObject.addProperty("manager_id", userModel.manager_id.toString())
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this@AddBookingActivity))

        apiInterface.getBookingArea(jsonObject).enqueue(object :Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                if (response.isSuccessful) {
                    // Only a SUCCESS status replaces the cache. Any other status, or an HTTP
                    // error, changes nothing.
                    if (response.body()!!.get("status").asInt == WebConstants.SUCCESS) {

                        // The shared cached list is cleared before the parsed one is stored, so
                        // stale areas do not remain.
                        HelperMethod.getListOfAreas().clear()
                        val gson = Gson()
                        val token = object : TypeToken<List<BookingArea>>() {

                        }.type
                        val data: List<BookingArea> = gson.fromJson(response.body()!!.getAsJsonArray("booking_area").toString(), token)

                        HelperMethod.setListOfAreas(data)

                        // The first area (the booking's own when editing) starts out selected and is
                        // taken as a tap takes it: fee, hours and id
                        for (i in 0..(HelperMethod.getListOfAreas().size - 1)) {

                            HelperMethod.getListOfAreas().get(i).selected = if (bookingObj != null) HelperMethod.getListOfAreas().get(i).id.toString() == bookingObj!!.area_id else i == 0
                            if (HelperMethod.getListOfAreas().get(i).selected)
                                // postValue delivers on the main thread after this loop, and the
                                // observer then applies the fee, hours and areaId. When editing,
                                // if no area id matches the booking's area_id, nothing is posted
                                // and areaId stays 0.
                                areaAdapter?.onSelectArea?.postValue(HelperMethod.getListOfAreas().get(i))
                        }
                        areaAdapter?.setList(HelperMethod.getListOfAreas())

                    }

                }


            }

        })

    }


    private    fun manageOnClick(){

        findViewById<ImageView>(R.id.imgLeft).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.txtRight).setOnClickListener {
            onBackPressed()
        }

        // Tapping the timing header toggles the weekday hours panel. Selecting an area collapses
        // it again.
        findViewById<LinearLayout>(R.id.llTiming).setOnClickListener {

            if (findViewById<LinearLayout>(R.id.llChild).visibility==View.VISIBLE)
                findViewById<LinearLayout>(R.id.llChild).visibility=View.GONE
            else
                findViewById<LinearLayout>(R.id.llChild).visibility=View.VISIBLE

        }
        // The checks run in a fixed order and stop at the first failure: empty fields, area, start
        // time, then terms. A request is sent only after all of them pass.
        findViewById<Button>(R.id.btnConfirmBooking).setOnClickListener{

            if (isValidate()){

                if (HelperMethod.getListOfAreas().size>0 && areaId!=0){

                    if (checkForCorrectTime()) {

                        if (findViewById<CheckBox>(R.id.chkTermsAndConditions).isChecked) {
                            // The tag set in setUpToolBar picks the request. A tag other than Add
                            // or Update sends nothing.
                            if (findViewById<Button>(R.id.btnConfirmBooking).tag.toString() == "Add") {
                                if (HelperMethod.isConnected(this@AddBookingActivity))
                                    callAddBookingApi()
                                else
                                    AlertPopUP.showAlertCustom(this@AddBookingActivity, getString(R.string.app_name), getString(R.string.no_connection), AnimationType.FADE, getString(R.string.ok), null, true, null)

                            } else if (findViewById<Button>(R.id.btnConfirmBooking).tag.toString() == "Update") {

                                // Only the Add path checks connectivity first. Here a network
                                // failure is reported through the edit call's onFailure.
                                callEditBookingApi()

                            }
                        }else{

                           AlertPopUP.showAlertCustom(this@AddBookingActivity, getString(R.string.app_name), getString(R.string.accept_conditions), AnimationType.FADE, getString(R.string.ok), null, true, null)
                        }
                    }else
                    {

                        AlertPopUP.showAlertCustom(this@AddBookingActivity, getString(R.string.app_name), getString(R.string.select_valid_datetime), AnimationType.FADE, getString(R.string.ok), null, true, null)

                    }


                }else if(HelperMethod.getListOfAreas().size==0){

                    // An empty area list is reported first. Otherwise areaId is 0 and the user is
                    // asked to pick an area.
                    AlertPopUP.showAlertCustom(this@AddBookingActivity, getString(R.string.app_name), getString(R.string.no_area), AnimationType.FADE, getString(R.string.ok), null, true, null)
                }else if(areaId==0){

                    AlertPopUP.showAlertCustom(this@AddBookingActivity, getString(R.string.app_name), getString(R.string.select_booking_area), AnimationType.FADE, getString(R.string.ok), null, true, null)
                }



            }

        }


    }

    private fun setUpToolBar(){

     findViewById<TextView>(R.id.txtRight).text=getString(R.string.cancel)

        // The tag written here is what the confirm handler compares against "Add" and "Update".
        if (bookingObj!=null){
            findViewById<TextView>(R.id.txtTitle).text=getString(R.string.edit_booking)
            findViewById<Button>(R.id.btnConfirmBooking).text=getString(R.string.update)
            findViewById<Button>(R.id.btnConfirmBooking).tag="Update"

        }else{
            findViewById<TextView>(R.id.txtTitle).text=getString(R.string.add_booking)
            findViewById<Button>(R.id.btnConfirmBooking).text=getString(R.string.confirm_booking)
            findViewById<Button>(R.id.btnConfirmBooking).tag="Add"
        }



    }




    /**
     * Checks item_val in row order (start date, start time, end date, end time) and shows the
     * message for the first empty row. The fee row is never checked.
     */
    private fun isValidate():Boolean{

        return if (arrayForBookingModel.get(BOOKINGDATE).item_val.isNullOrEmpty()){
            HelperMethod.showMessageWithoutAction(getString(R.string.select_booking_date),this@AddBookingActivity)
            false
        }else if (arrayForBookingModel.get(STARTTIME).item_val.isNullOrEmpty()){

            HelperMethod.showMessageWithoutAction(getString(R.string.select_start_date),this@AddBookingActivity)
            false
        }else if (arrayForBookingModel.get(BOOKINGENDDATE).item_val.isNullOrEmpty()){

            HelperMethod.showMessageWithoutAction(getString(R.string.select_booking_end_Date),this@AddBookingActivity)
            false
        }else if (arrayForBookingModel.get(ENDTIME).item_val.isNullOrEmpty()){

            HelperMethod.showMessageWithoutAction(getString(R.string.select_end_Date),this@AddBookingActivity)
            false
        }
        else
            return true

    }


    /**
     * Builds the same body as callAddBookingApi plus booking_id, and posts it to the edit
     * endpoint.
     */
    private fun callEditBookingApi(){

        progressDialog.show()
        progressDialog.setMessage(getString(R.string.please_wait))

        val jsonObject=JsonObject()

        jsonObject.addProperty("booking_id",bookingObj!!.id)
        jsonObject.addProperty("user_id",userModel.id.toString())
        jsonObject.addProperty("manager_id",userModel.manager_id.toString())
        jsonObject.addProperty("property_id", HelperMethod.getPreference(this@AddBookingActivity,"property_id"))
        jsonObject.addProperty("location_id", HelperMethod.getPreference(this@AddBookingActivity,"location_id"))
        jsonObject.addProperty("area_id",areaId)
        // The raw date head and start time head are joined with one space. This is the same
        // date-space-time shape that setUpBookingDetails splits when editing.
        val start=String.format("%s %s",arrayForBookingModel.get(BOOKINGDATE).item_head,arrayForBookingModel.get(STARTTIME).item_head)
        jsonObject.addProperty("booking_date",start)
        val end=String.format("%s %s",arrayForBookingModel.get(BOOKINGENDDATE).item_head, arrayForBookingModel.get(ENDTIME).item_head)
        jsonObject.addProperty("end_date",end)
        // payment_fees is the text last set by an area selection or by the edited booking.
        jsonObject.addProperty("booking_fee",payment_fees)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this@AddBookingActivity))
        apiInterface.editBookingApi(jsonObject).enqueue(object : Callback<JsonObject>{
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                progressDialog.dismiss()
                HelperMethod.showMessageWithoutAction(getString(R.string.failure_message),this@AddBookingActivity)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The dialog is dismissed before any branch. A status other than FAIL or SUCCESS
                // then shows nothing.
                progressDialog.dismiss()
                if(response.isSuccessful){
                    when(response.body()!!.get("status").asInt){

                        WebConstants.FAIL->{

                            HelperMethod.showMessageWithoutAction(response.body()!!.get("message").asString,this@AddBookingActivity)
                        }
                        WebConstants.SUCCESS->{
                            showSuccessAlert()
                        }
                    }
                }else
                    HelperMethod.showMessageWithoutAction(getString(R.string.failure_message),this@AddBookingActivity)
            }
        })

    }

    /**
     * Sends the new booking with the user, manager, property, location, area, joined start and
     * end, fee and language.
     */
    private fun callAddBookingApi(){

        progressDialog.show()
        progressDialog.setMessage(getString(R.string.please_wait))

        val jsonObject=JsonObject()
        jsonObject.addProperty("user_id",userModel.id.toString())
        jsonObject.addProperty("manager_id",userModel.manager_id.toString())
        jsonObject.addProperty("property_id", HelperMethod.getPreference(this@AddBookingActivity,"property_id"))
        jsonObject.addProperty("location_id", HelperMethod.getPreference(this@AddBookingActivity,"location_id"))
         jsonObject.addProperty("area_id",areaId)
        // The start is the raw date head plus a space plus the raw start time head. The end at the
        // next step is built the same way from the end rows.
        val start=String.format("%s %s",arrayForBookingModel.get(BOOKINGDATE).item_head,arrayForBookingModel.get(STARTTIME).item_head)
        jsonObject.addProperty("booking_date",start)
        val end=String.format("%s %s",arrayForBookingModel.get(BOOKINGENDDATE).item_head, arrayForBookingModel.get(ENDTIME).item_head)
        jsonObject.addProperty("end_date",end)
        jsonObject.addProperty("booking_fee",payment_fees)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this@AddBookingActivity))


        apiInterface.addBookingApi(jsonObject).enqueue(object : Callback<JsonObject>{
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                progressDialog.dismiss()
                HelperMethod.showMessageWithoutAction(getString(R.string.failure_message),this@AddBookingActivity)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                progressDialog.dismiss()
                if(response.isSuccessful){
                    // A FAIL status shows the server's own message text. SUCCESS opens the
                    // confirmation dialog.
                    when(response.body()!!.get("status").asInt){

                        WebConstants.FAIL->{

                            HelperMethod.showMessageWithoutAction(response.body()!!.get("message").asString,this@AddBookingActivity)
                        }
                        WebConstants.SUCCESS->{
                            showSuccessAlert()
                        }
                    }
                }else
                    HelperMethod.showMessageWithoutAction(getString(R.string.failure_message),this@AddBookingActivity)
            }
        })
    }


    /**
     * The dialog cannot be cancelled, so the only way out is OK. OK finishes the activity with
     * RESULT_OK and a tab_index extra of BOOKING for the caller.
     */
    private fun showSuccessAlert() {


        val dialoges = Dialog(this@AddBookingActivity)
        dialoges.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialoges.setCancelable(false)
        dialoges.setContentView(R.layout.custom_app_alert)

        val txtOk = dialoges.findViewById<TextView>(R.id.btnOK)
         dialoges.findViewById<RelativeLayout>(R.id.rlMain).background.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.SRC_OVER)
        txtOk.setOnClickListener {

            dialoges.dismiss()
            val intent = Intent(this@AddBookingActivity, HomeActivity::class.java)
            intent.putExtra("tab_index", HelperMethod.HomeTabs.BOOKING)
            setResult(RESULT_OK,intent)
            finish()
            overridePendingTransition(R.anim.translate,R.anim.slide_left_to_right)

        }


        dialoges.show()
        val percentWidth = 80
        // The width is 80 percent of the device width. For example, a 1080-pixel-wide device gives
        // 1080 * 80 / 100 = 864 pixels. The height wraps the content.
        dialoges.window!!.setLayout(HelperMethod.getDeviceWidth(this@AddBookingActivity) * percentWidth / 100, LinearLayout.LayoutParams.WRAP_CONTENT)


    }


    /**
     * Assumes booking_date and end_date each read as a date and a time separated by one space. A
     * null value or a value without a space throws at the !! or at index 1.
     */
    private fun setUpBookingDetails() {

        val startTime =  bookingObj!!.booking_date?.split(" ")
        val endTime = bookingObj!!.end_date?.split(" ")

        Log.e("BOOKINGDATES","START :${startTime!![0]}: ${startTime!![1]} : ")
        Log.e("BOOKINGDATES","end :${endTime!![0]}: ${endTime!![1]} : ")


        // item_val gets the HelperMethod-formatted text, while item_head keeps the raw piece used
        // for requests and for the today check.
        arrayForBookingModel.get(STARTTIME).item_val= HelperMethod.getFormatedTime(startTime[1])
        arrayForBookingModel.get(ENDTIME).item_val= HelperMethod.getFormatedTime(endTime[1])
        arrayForBookingModel.get(BOOKINGDATE).item_val= HelperMethod.getFormatedDate(startTime[0])
        arrayForBookingModel.get(BOOKINGENDDATE).item_val= HelperMethod.getFormatedDate(endTime[0])
        // The booking's own fee overrides the first-area fee set in initView, until another area
        // is selected.
        payment_fees= bookingObj!!.booking_fee!!
        arrayForBookingModel.get(BOOKINGPAYMENT).item_val=String.format("%s", bookingObj!!.booking_fee!!)
        arrayForBookingModel.get(STARTTIME).item_head=startTime[1]
        arrayForBookingModel.get(ENDTIME).item_head=endTime[1]
        arrayForBookingModel.get(BOOKINGDATE).item_head=startTime[0]
        arrayForBookingModel.get(BOOKINGENDDATE).item_head=endTime[0]
        addBookingAdapter!!.notifyDataSetChanged()
        // The weekday texts are reset so only the booking's area's hours are written below.
        clearTexts(findViewById(R.id.txtSunday))
        clearTexts(findViewById(R.id.txtMonday))
        clearTexts(findViewById(R.id.txtTuesday))
        clearTexts(findViewById(R.id.txtWed))
        clearTexts(findViewById(R.id.txtThursday))
        clearTexts(findViewById(R.id.txtFriday))
        clearTexts(findViewById(R.id.txtSat))

        for (i in 0..(HelperMethod.getListOfAreas().size-1)){

            // area ids are Ints on the area but a String on the booking, hence the toString
            // comparison. The booking's own area becomes the selected one and the area sent.
            HelperMethod.getListOfAreas().get(i).selected = HelperMethod.getListOfAreas().get(i).id.toString()==bookingObj!!.area_id
            if(HelperMethod.getListOfAreas().get(i).selected) {
                areaId = HelperMethod.getListOfAreas().get(i).id
                manageTimeTexts(HelperMethod.getListOfAreas().get(i).booking_timeframe)
            }

        }
        // Redraws the strip so the selected flags changed above are shown.
        areaAdapter?.notifyDataSetChanged()
        // Pre-ticked, so an edit can be confirmed without ticking the terms box again.
        findViewById<CheckBox>(R.id.chkTermsAndConditions).isChecked=true
    }


    /**
     * Creates the adapter once over arrayForBookingModel. Later calls only refresh it.
     */
    private  fun setUpRecyclview() {

        if (addBookingAdapter==null){
            addBookingAdapter = AddBookingAdapter(arrayForBookingModel, this)

            findViewById<RecyclerView>(R.id.recyclerViewAddBooking).adapter = addBookingAdapter
        }else addBookingAdapter?.notifyDataSetChanged()



    }



    // Turns a 24-hour "HH:mm:ss" time into "hh:mm a"
    @SuppressLint("SimpleDateFormat")
    private fun convertAmPm(time: String):String{

        // Both formats use the default locale, so the AM/PM marker follows it. For example,
        // "18:30:00" becomes "06:30 PM". Input not in HH:mm:ss form makes parse throw
        // ParseException.
        val sdf = SimpleDateFormat("HH:mm:ss")
        val sdfs = SimpleDateFormat("hh:mm a")
        val dt = sdf.parse(time)
        Log.e("TIMEINFORMATE",sdfs.format(dt))
        return sdfs.format(dt)
    }

    /**
     * Each timeframe's day text is tested against the weekday names in order, Sunday to Saturday,
     * and is written only to the first day it contains. A later timeframe for the same day
     * overwrites an earlier one. A null list or day throws.
     */
    private fun manageTimeTexts(timefreams: List<BookingTimeframe>?) {

        for (i in 0..(timefreams!!.size-1)){
            val day = timefreams[i].day
            if (day!!.contains("Sunday"))
                setTextForTiming(findViewById<TextView>(R.id.txtSunday), "Sunday", timefreams[i])
            else if (day.contains("Monday"))
                setTextForTiming(findViewById<TextView>(R.id.txtMonday), "Monday", timefreams[i])
            else if (day.contains("Tuesday"))
                setTextForTiming(findViewById<TextView>(R.id.txtTuesday), "Tuesday", timefreams[i])
            else if (day.contains("Wednesday"))
                setTextForTiming(findViewById<TextView>(R.id.txtWed), "Wednesday", timefreams[i])
            else if (day.contains("Thursday"))
                setTextForTiming(findViewById<TextView>(R.id.txtThursday), "Thursday", timefreams[i])
            else if (day.contains("Friday"))
                setTextForTiming(findViewById<TextView>(R.id.txtFriday), "Friday", timefreams[i])
            else if (day.contains("Saturday"))
                setTextForTiming(findViewById<TextView>(R.id.txtSat), "Saturday", timefreams[i])
        }

    }

    /**
     * The contains check always passes when called from manageTimeTexts, because the same day name
     * matched there. For example, 09:00:00 to 18:30:00 shows "09:00 AM - 06:30 PM".
     */
    private fun setTextForTiming(textView: TextView, strDay: String, bookingTimeFream: BookingTimeframe) {
        var str = getString(R.string.chk_availability)
        if (bookingTimeFream.day!!.contains(strDay))
            str = String.format("%s - %s",this@AddBookingActivity.convertAmPm(bookingTimeFream.start_time!!),this@AddBookingActivity.convertAmPm(bookingTimeFream.end_time!!))
        textView.setText(str)
    }

    /**
     * The fee as text, "0.0" until an area or the edited booking sets it. It is sent as
     * booking_fee and shown in the fee row.
     */
    var payment_fees="0.0"

    private fun clearTexts(textView: TextView) {
        textView.setText(getString(R.string.chk_availability))
    }

    /**
     * On the first call with cached areas, this picks index 0 directly (id, fee, hours and
     * selected flag) without posting on onSelectArea. As a result, the fee row built later in
     * setUpBookingHint takes that fee.
     */
    private fun setUpRecyclviewForArea() {

        if (areaAdapter==null){

            if (HelperMethod.getListOfAreas().size!=0) {

                for (i in 0..(HelperMethod.getListOfAreas().size - 1)) {

                    if (i == 0) {
                        areaId =  HelperMethod.getListOfAreas()[i].id
                        payment_fees = HelperMethod.getListOfAreas()[i].booking_fee.toString()
                        manageTimeTexts(HelperMethod.getListOfAreas().get(i).booking_timeframe)
                        HelperMethod.getListOfAreas().get(i).selected=true

                    }else HelperMethod.getListOfAreas().get(i).selected=false

                }

            }

            areaAdapter= BookingAreaAdapter(this@AddBookingActivity, HelperMethod.getListOfAreas())
            findViewById<RecyclerView>(R.id.recyclerViewArea).adapter = areaAdapter

        }else areaAdapter?.notifyDataSetChanged()


    }


    /**
     * Row i gets the i-th hint string and the i-th icon. The icon array has five entries, so a
     * bookingHint array longer than five would make icons[i] throw.
     */
    private fun setUpBookingHint() {
        val strings = resources.getStringArray(R.array.bookingHint)
        val icons = intArrayOf(R.drawable.ic_date, R.drawable.ic_time, R.drawable.ic_date, R.drawable.ic_time, R.drawable.ic_doller)

        for (i in strings.indices) {
            val genericModel = ProfileModel()
            genericModel.item_head = null
            genericModel.item_icon = icons[i]
            genericModel.item_hint = strings[i]
            // Only the fee row starts filled. The date and time rows start empty, so isValidate
            // rejects them until they are set.
            if (i == IndexedBooking.BOOKINGPAYMENT)
                genericModel.item_val = payment_fees
            else
                genericModel.item_val = ""

            genericModel.index=i

            arrayForBookingModel.add(genericModel)
        }

        setUpRecyclview()
    }

    /**
     * The exit animation is applied after super has handled the back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        AnimationHelper.animateActivityExit(this, AnimationType.SLIDE_HORIZONTAL)

    }


    // True when the given date is today: only the date fields are replaced, the time stays the same
    private fun checkTodayDate(year: Int, month: Int, date: Int): Boolean {

        val mcurrentTime = Calendar.getInstance()
        val currentDate = mcurrentTime.time
        mcurrentTime.set(Calendar.YEAR, year)
        mcurrentTime.set(Calendar.MONTH, month)
        mcurrentTime.set(Calendar.DAY_OF_MONTH, date)

        // For example, today at 14:20 with today's year, month and day yields an identical Date,
        // so the result is true. Any other day changes the Date, so the result is false.
        return  (mcurrentTime.time == currentDate)

    }



    /**
     * Only a booking that starts today is checked, and then its start time must be later than now.
     * Other dates pass, and the end date and time are not compared.
     */
    private fun checkForCorrectTime(): Boolean {

        val date = arrayForBookingModel.get(IndexedBooking.BOOKINGDATE).item_head!!.split("-")

        // The month in the head is 1-based while Calendar's is 0-based, hence the -1. For example,
        // month 05 becomes 4.
        if (checkTodayDate(date[0].toInt(),(date[1].toInt()-1),date[2].toInt())){

            val currentTime=Calendar.getInstance()
            val time = arrayForBookingModel.get(IndexedBooking.STARTTIME).item_head!!.split(":")

            // Keeps today's date and the current seconds and milliseconds, replacing only the hour
            // and minute. For example, at 14:20 a start of 14:45 gives true and a start of 13:00
            // gives false.
            val selctedTime = Calendar.getInstance()
            selctedTime.set(Calendar.HOUR_OF_DAY,time[0].toInt())
            selctedTime.set(Calendar.MINUTE,time[1].toInt())
            val millslong=selctedTime.timeInMillis
            return (millslong>currentTime.timeInMillis)


        }else
            return true

    }


}
