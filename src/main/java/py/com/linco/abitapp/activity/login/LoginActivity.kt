/*
 * Collects a country code and phone number, validates them, and sends a login request whose
 * successful reply leads to a verification screen. onCreate gets the shared API client and builds
 * the progress dialog before wiring clicks, so both exist before any request can start. Tapping
 * the send button runs isValidate, then a connectivity check, then callLoginApi, which posts a
 * JSON body and handles the reply asynchronously in a Retrofit callback. Tapping the country code
 * field opens a picker for a result, and onActivityResult writes the chosen code back into that
 * field.
 */
package py.com.linco.abitapp.activity.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.activity_login.*

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.ProgressDialog
import py.com.linco.abitapp.ws.ApiInterface
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until onCreate assigns it; callLoginApi dereferences it with !!, so requests may only
     * start after onCreate.
     */
    var apiInterface: ApiInterface? = null
    /**
     * Shown when a request starts and dismissed first thing in both the failure and response
     * callbacks.
     */
    var progressDialog: ProgressDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)
        setContentView(R.layout.activity_login)
        apiInterface = MyApplication.instance.apiClient
        progressDialog = ProgressDialog(this);
        setListeners()
        // Prefilled with the default code string, so the first check in isValidate normally passes
        // without the picker ever being opened.
        edtCC.setText(getString(R.string.default_cc))
    }

    private fun setListeners() {
        btnSendVerificattionCode.setOnClickListener(this)
        // Not focusable but clickable, so a tap reaches onClick instead of starting text entry;
        // the code changes only through the picker result.
        edtCC.setFocusable(false)
        edtCC.setClickable(true)
        edtCC.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch and does nothing.
        when (v?.id) {
            R.id.btnSendVerificattionCode -> {
                if (isValidate()) {
                    // Form checks come before the connectivity check, so an offline user still
                    // sees field errors first.
                    if (HelperMethod.isConnected(this)) {
                        callLoginApi()
                    } else {
                        HelperMethod.showInternetPopup(this)
                    }
                }
            }

            R.id.edtCC -> {
                val intent = Intent(this, CountryCodePickerActivity::class.java)
                // Passes the current text under "country_code", the same key that onActivityResult
                // reads back from the result.
                intent.putExtra("country_code", edtCC.text.toString())
                startActivityForResult(intent, Appconstant.REQEST_COUNTRT_CODE)
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so one tap shows at most one
     * alert; for example, an empty phone number with terms unchecked shows only the enter_number
     * message.
     */
    private fun isValidate(): Boolean {
        if (edtCC.text.toString().length == 0) {
            AlertPopUP.showAlertCustom(
                this,
                getString(R.string.app_name),
                getString(R.string.select_cc),
                AnimationHelper.AnimationType.FADE,
                getString(R.string.ok),
                null,
                true,
                null
            )
            return false
        }
        if (edtPhoneNumber.text.toString().length == 0) {
            AlertPopUP.showAlertCustom(
                this,
                getString(R.string.app_name),
                getString(R.string.enter_number),
                AnimationHelper.AnimationType.FADE,
                getString(R.string.ok),
                null,
                true,
                null
            )
            return false
        }
        // Validates the untrimmed text, while callLoginApi sends the trimmed value.
        if (!HelperMethod.validatePhone(edtPhoneNumber.text.toString())) {
            AlertPopUP.showAlertCustom(
                this,
                getString(R.string.app_name),
                getString(R.string.valid_number),
                AnimationHelper.AnimationType.FADE,
                getString(R.string.ok),
                null,
                true,
                null
            )
            return false
        }
        if (!chkTermsAndConditions.isChecked()) {
            AlertPopUP.showAlertCustom(
                this,
                getString(R.string.app_name),
                getString(R.string.accept_conditions),
                AnimationHelper.AnimationType.FADE,
                getString(R.string.ok),
                null,
                true,
                null
            )
            return false
        }
        return true
    }

    fun callLoginApi() {
        progressDialog!!.show()
        progressDialog!!.setMessage(getString(R.string.please_wait))
        val jsonObject = JsonObject()
        // Caches the Firebase token in preferences on the first request; if the token is null it
        // stores an empty string, so the length check stays 0 and the next request tries again.
        if (HelperMethod.getPreference(this, "device_token").length == 0) {
            val token = FirebaseInstanceId.getInstance().token ?: ""

            HelperMethod.setPreference(
                this,
                "device_token", token
            )
        }
        // Reads the value back from preferences, so the same field is sent whether it was just
        // stored or saved earlier.
        jsonObject.addProperty(
            "device_token",
            HelperMethod.getPreference(this, "device_token")
        )
        jsonObject.addProperty("device_type", "android")
        jsonObject.addProperty(
            "phone_number",
            edtPhoneNumber.text.toString().trim()
        )
        jsonObject.addProperty("country_code", edtCC.text.toString().trim())
        // The body carries five keys: device_token, device_type, phone_number, country_code and
        // user_language.
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this))

        Log.e("REQUEST", jsonObject.toString())
        // enqueue returns at once; the result arrives later in one of the two callbacks below.
        apiInterface!!.loginUser(jsonObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                progressDialog!!.dismiss()
                Log.e("LOGIN", t.cause.toString())
                AlertPopUP.showAlertCustom(
                    this@LoginActivity,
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
                // Dismissing before any branching hides the dialog on every outcome, including
                // unhandled status values.
                progressDialog!!.dismiss()
                if (response.isSuccessful) {
                    // status 1 continues to verification, 0 shows the server message
                    when (response.body()!!["status"].asInt) {
                        WebConstants.SUCCESS -> {
                            // Takes the first element of the verify_otp array now; its request_id
                            // is read only when the user taps the alert's positive option.
                            val verifyModel =
                                response.body()!!
                                    .getAsJsonArray("verify_otp")[0] as JsonObject
                            // Unlike the other alerts, this one passes false and a listener, and
                            // the listener calls dismissDialog itself before navigating.
                            AlertPopUP.showAlertCustom(
                                this@LoginActivity,
                                getString(R.string.app_name),
                                response.body()!!["message"].asString,
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                false,
                                object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        when (view.id) {
                                            // Only the positive option is handled; a click from
                                            // any other view id does nothing.
                                            R.id.positiveOption -> {
                                                AlertPopUP.dismissDialog()
                                                val intent = Intent(
                                                    this@LoginActivity,
                                                    VerificationActivityActivity::class.java
                                                )
                                                intent.putExtra(
                                                    "request_id",
                                                    verifyModel["request_id"].asString
                                                )
                                                // The phone number is trimmed as in the request, but
                                                // the country code is passed untrimmed here although
                                                // the request trimmed it.
                                                intent.putExtra(
                                                    "phone_number",
                                                    edtPhoneNumber.text.toString().trim()
                                                )
                                                intent.putExtra(
                                                    "country_code",
                                                    edtCC.text.toString()
                                                )
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                })
                        }
                        // The server's own message is shown and the user stays on this screen to
                        // retry.
                        WebConstants.FAIL -> {
                            AlertPopUP.showAlertCustom(
                                this@LoginActivity,
                                getString(R.string.app_name),
                                response.body()!!["message"].asString,
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                true,
                                null
                            )
                        }
                        else -> {

                        }
                    }


                } else {
                    // A response with a non-success HTTP code shows the generic failure message,
                    // and its body is not read.
                    AlertPopUP.showAlertCustom(
                        this@LoginActivity,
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
        });
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to this request code updates the field, so cancelling the picker
        // keeps the previous code.
        if (requestCode == Appconstant.REQEST_COUNTRT_CODE && resultCode == RESULT_OK) {
            edtCC.setText(data!!.getStringExtra("country_code"))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed has already started finishing the activity, and pairs
        // with the slide enter animation set in onCreate.
        AnimationHelper.animateActivityExit(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)

    }


}
