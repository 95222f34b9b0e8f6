/*
 * Verifies a code that the user types in, as a step of login. onCreate reads the phone number,
 * request id and country code from the launching Intent and wires the two buttons. Done runs
 * isValidate and then callVerifyOTPApi. That method posts those values with the device token and
 * language to verifyOTP. On success, the alert's positive button saves the returned user, sets the
 * login flag and restarts the app at SplashActivity. The fields set in onCreate feed the request
 * body later, so they must be filled before any click reaches the network call.
 */
package py.com.linco.abitapp.activity.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.activity_verification_activity.*

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.splash.SplashActivity
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.ProgressDialog
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationActivityActivity : BaseActivity(), View.OnClickListener {


    /**
     * apiInterface and progressDialog are nullable but are assigned in onCreate. The code
     * dereferences both with !!, so a click that arrived before onCreate would throw.
     */
    var apiInterface: ApiInterface? = null
    var progressDialog: ProgressDialog? = null
    /**
     * All four fields are filled from Intent extras in onCreate. Only phone_number, request_id and
     * cc go into the request.
     */
    private var sms_code: String = ""
    private var request_id = ""
    private var phone_number: String = ""
    var cc: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)
        setContentView(R.layout.activity_verification_activity)
        // The Retrofit client comes from the application instance, so every screen shares one
        // client.
        apiInterface = MyApplication.getInstance().apiClient
        progressDialog = ProgressDialog(this)
        if (intent != null) {
            // A missing extra makes getStringExtra return null, and null.toString() gives the text
            // "null". So these fields hold "null" rather than an empty string when an extra is
            // absent. The code goes to the user by SMS only, so sms_code stays empty.
            sms_code = intent.getStringExtra("sms_code").orEmpty()
            request_id = intent.getStringExtra("request_id").toString()
            phone_number = intent.getStringExtra("phone_number").toString()
            cc = intent.getStringExtra("country_code").toString()
        }

        setListeners()

    }

    private fun setListeners() {
        btnDone.setOnClickListener(this)

        txtBack.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        var id = view?.getId()
        when (id) {


            R.id.btnDone -> {

                if (isValidate()) {
                    callVerifyOTPApi()
                }
            }
            R.id.txtBack -> {
                onBackPressed()

            }


        }

    }

    private fun callVerifyOTPApi() {
        // The dialog is shown before the call is queued. Both callbacks dismiss it first, whatever
        // the outcome.
        progressDialog!!.show()
        progressDialog!!.setMessage(getString(R.string.please_wait))

        val jsonObject = JsonObject()

        // Store the push token first if none has been saved yet
        val device_token = HelperMethod.getPreference(this, "device_token")
        if (device_token.isEmpty()) {
            // getToken can return null. The elvis operator stores an empty string in that case,
            // never null.
            val pushToken = FirebaseInstanceId.getInstance().getToken() ?: ""
            HelperMethod.setPreference(this, "device_token", pushToken)
        }
        val pref_currentLanguage = HelperMethod.getCurrentLanguage(this)
        // The preference is read again instead of reusing device_token, so a token stored just
        // above is the one sent.
        jsonObject.addProperty("device_token", HelperMethod.getPreference(this, "device_token"))
        jsonObject.addProperty("device_type", "android")
        jsonObject.addProperty("phone_number", phone_number)
        jsonObject.addProperty("request_id", request_id)
        // The code sent is the text the user typed, not the sms_code field.
        jsonObject.addProperty("sms_code", edtVerificationCode.text.toString())
        jsonObject.addProperty("user_language", pref_currentLanguage)
        jsonObject.addProperty("country_code", cc)



        // enqueue returns at once. Retrofit on Android delivers the callbacks on the main thread,
        // so they can touch views and dialogs.
        apiInterface!!.verifyOTP(jsonObject).enqueue(object : Callback<JsonObject> {

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                Log.e("VeirfyOpt", t.localizedMessage)
                progressDialog!!.dismiss()
                AlertPopUP.showAlertCustom(this@VerificationActivityActivity,
                        getString(R.string.app_name),
                        getString(R.string.failure_message),
                        AnimationHelper.AnimationType.FADE,
                        getString(R.string.ok), null,
                        true,
                        null)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                progressDialog!!.dismiss()

                // For a non-2xx response, or a status that is neither FAIL nor SUCCESS, the dialog
                // is dismissed and nothing else is shown.
                if (response.isSuccessful) {
                    // The body must hold an integer status. A missing status or a null body throws
                    // here.
                    when (response.body()!!.get("status").asInt) {
                        WebConstants.FAIL -> {
                            AlertPopUP.showAlertCustom(this@VerificationActivityActivity,
                                    getString(R.string.app_name),
                                    response.body()!!.get("message").asString,
                                    AnimationHelper.AnimationType.FADE,
                                    getString(R.string.ok), null,
                                    true,
                                    null)
                        }
                        WebConstants.SUCCESS -> {
                            val gson = Gson()
                            // Only the first element of the user array is parsed into UserModel.
                            // An empty array throws.
                            val model = gson.fromJson<UserModel>(response.body()!!.getAsJsonArray("user").get(0).toString(), UserModel::class.java)
                            // This parses the same JSON a second time, only to log it.
                            Log.e("Login", gson.fromJson(response.body()!!.getAsJsonArray("user").get(0).toString(), UserModel::class.java).toString())
                            Log.e("FirstName", model.phone)
                            // The user data and login flag are saved only when the positive button
                            // is tapped, not when the response arrives. Other taps do nothing.
                            var listener = object :View.OnClickListener{
                                override fun onClick(view: View?) {
                                    if (view!!.getId() == R.id.positiveOption) {
                                        AlertPopUP.dismissDialog()
                                        HelperMethod.setPreferenceObject(this@VerificationActivityActivity,
                                                "loggedin_user_data",
                                                model)
                                        HelperMethod.setBooleanPreference(this@VerificationActivityActivity, "pref_is_login", true)
                                        val intent = Intent(this@VerificationActivityActivity,
                                                SplashActivity::class.java)
                                        // CLEAR_TOP with NEW_TASK, followed by finishAffinity,
                                        // drops the login screens, so Back from the splash screen
                                        // cannot return here.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)
                                        finishAffinity()
                                    }
                                }
                            }
                            // Unlike the other alerts, which pass true and null, this one passes
                            // false and the listener, so the save-and-restart step is tied to its
                            // button.
                            AlertPopUP.showAlertCustom(this@VerificationActivityActivity,
                                    getString(R.string.app_name),
                                    getString(R.string.successfully_loggedin),
                                    AnimationHelper.AnimationType.FADE,
                                    getString(R.string.ok), null,
                                    false,listener)
                        }
                    }
                }
            }
        })
    }


    fun isValidate(): Boolean {
        // Only empty input is rejected. Any non-empty text, even spaces, passes on to the server.
        if (edtVerificationCode.text.toString().length == 0) {
            AlertPopUP.showAlertCustom(this, getString(R.string.app_name),
                    getString(R.string.enter_code), AnimationHelper.AnimationType.FADE,
                    getString(R.string.ok), null, true, null)

            return false
        }
        return true
    }

    override fun onBackPressed() {
        // txtBack also ends up here, so both exits finish the activity and play the slide exit
        // animation.
        super.onBackPressed()
        AnimationHelper.animateActivityExit(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)
    }

}
