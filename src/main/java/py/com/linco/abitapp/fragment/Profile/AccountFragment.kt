/*
 * Shows the signed-in user's profile as a list of editable rows and sends edits back to the
 * server. onViewCreated reads the stored user, attaches an adapter over the still-empty row list
 * and wires the header icon. A tab click from the parent starts getUserDetail once, and its answer
 * fills the shared list through setUpProfileHint. The icon's tag switches between "Display" and
 * "Edit": the first click turns on edit mode, and the next one validates the rows and calls
 * editUserProfile. onViewCreated must run before any tab click, since it sets progressDialog and
 * user, which both requests use.
 */
package py.com.linco.abitapp.fragment.Profile

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.ProfileAdpater
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.fragment.HomeFragments.ProfileFragment
import py.com.linco.abitapp.helpers.AnimationHelper.AnimationType
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.ProgressDialog
import py.com.linco.abitapp.model.ProfileModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loading starts from the parent's tab callback, onTabClickEventForProfile, not from
 * onViewCreated, so the rows stay empty until the tab is clicked.
 */
class AccountFragment  : BaseFragment(), ProfileFragment.onTabClickForPorifle {
    /**
     * Only onViewCreated assigns this; its id and user_role go into both requests.
     */
    private var user: UserModel? = null
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     * Each row sits at the position given by an Indexed constant.
     */
    private val arrayOfProfileModel: MutableList<ProfileModel> = ArrayList()
    private var profileAdapter: ProfileAdpater? = null
    /**
     * Set in onViewCreated; if getUserDetail or editUserProfile runs before that, the lateinit
     * access throws.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Turns true as soon as the first load is enqueued, whatever its outcome, so later tab clicks
     * on this instance skip the fetch.
     */
    private var isApiCall = false
    // The user as the server last gave it, shown again when a tab click leaves edit mode.
    private var loadedUser: UserModel? = null

    override fun onTabClickEventForProfile() {
        Log.e("TESTACCOUNT", "calling...")
        // When offline only the alert is shown, but the edit-mode reset below still runs.
        if (HelperMethod.isConnected(context!!)) {
            Log.e("TESTACCOUNT", "calling IF...")
            if (!isApiCall) {
                Log.e("TESTACCOUNT", "calling API FALSE...")
                getUserDetail()
                // Set after the call is enqueued; the answer arrives later on the callback, so the
                // flag does not wait for it.
                isApiCall = true
            }
        } else {
            AlertPopUP.showAlertCustom(
                context!!,
                getString(R.string.app_name),
                getString(R.string.no_connection), AnimationType.FADE,
                getString(R.string.ok),
                null,
                true,
                null
            )
        }
        // A tab click always leaves edit mode and restores the edit icon. The rows are built
        // again from the server's values, so unsaved edits are dropped and not sent later.
        if (profileAdapter != null) {
            // loadedUser stays null until a load succeeds, so before that the rows are left as
            // they are.
            loadedUser?.let { setUpProfileHint(it) }
            profileAdapter!!.setEditMode(false)
            requireView().findViewById<ImageView>(R.id.imgIcon)
                .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_edit))
           requireView().findViewById<ImageView>(R.id.imgIcon).setTag("Display")
        }
           }

    private fun testFunction(){
        Log.e("TESTACCOUNT", "calling111...")
    }

    override fun onCreateView(
        inflater: LayoutInflater,  container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // The layout must contain recyclviewProfile and imgIcon, which this fragment looks up by
        // id each time it needs them.
        return inflater.inflate(R.layout.fragment_account, container, false)




    }

    override   fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressDialog = ProgressDialog(context!!)
        // Casting with as to the non-null UserModel throws if the lookup returns null, so this
        // screen expects a stored user under this key.
        user = HelperMethod.getPreferenceObjectJson(
            context!!,
            "loggedin_user_data",
            UserModel::class.java
        ) as UserModel


        requireView().findViewById<RecyclerView>(R.id.recyclviewProfile).let {
            it?.layoutManager = LinearLayoutManager(context)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclviewProfile).setBackgroundColor(Color.WHITE)
        requireView().findViewById<RecyclerView>(R.id.recyclviewProfile)
            .setPadding(30, 20, 30, 20)
        Log.e("TESTACCOUNT", "calling..." + user!!.email)
        // This tag is the edit-state flag that the icon's click listener reads.
        requireView().findViewById<ImageView>(R.id.imgIcon).setTag("Display")
        // On the first view the list is still empty. Rows appear when getUserDetail succeeds and
        // setUpProfileHint calls this again.
        setUpRecyclview()
        manageEditClick()
    }

    /**
     * Each constant is a row's position in arrayOfProfileModel and also its index in the
     * profileHeader and profileHint arrays. The resource order must match: for example, EMAIL = 3
     * means the fourth header is the email row.
     */
    @IntDef(
        Indexed.FIRSTNAME,
        Indexed.LASTNAME,
        Indexed.PHONENUMBER,
        Indexed.EMAIL,
        Indexed.VATID,
        Indexed.BILLINGNAME,
        Indexed.BILLINGADDRESS
    )
    annotation class Indexed {
        companion object {
            const val FIRSTNAME = 0
            const val LASTNAME = 1
            const val PHONENUMBER = 2
            const val EMAIL = 3
            const val VATID = 4
            const val BILLINGNAME = 5
            const val BILLINGADDRESS = 6
        }
    }

    /**
     * Shows a one-button alert with no click handler, which isValidate uses to report the first
     * failed check.
     */
    private fun showMessgae(message: String) {
        AlertPopUP.showAlertCustom(
            context!!,
            getString(R.string.app_name),
            message,
            AnimationType.FADE,
            getString(R.string.ok),
            null,
            true,
            null
        )
    }

    /**
     * Before the user details have loaded there are no rows, and nothing is valid to send. Only the
     * first failing check shows a message: first name, then last name, empty email, then email
     * pattern.
     */
    private fun isValidate(): Boolean {
        if (arrayOfProfileModel.isEmpty()) return false
        // Only first name, last name and email are checked; phone, VAT id and billing rows may be
        // empty. For example, first "Ana", last "" and a valid email fails here and reaches the
        // last-name branch below.
        if (!arrayOfProfileModel[Indexed.FIRSTNAME].item_val.isNullOrEmpty()
            && (!arrayOfProfileModel[Indexed.LASTNAME].item_val.isNullOrEmpty()
                    ) && HelperMethod.checkPattern(
                HelperMethod.EMAIL_ADDRESS_PATTERN,
                arrayOfProfileModel[Indexed.EMAIL].item_val.orEmpty()
            )
        ) {
            return true
        } else if (arrayOfProfileModel[Indexed.FIRSTNAME].item_val.isNullOrEmpty()) {
            showMessgae(getString(R.string.enter_first_name))
        } else if (arrayOfProfileModel[Indexed.LASTNAME].item_val.isNullOrEmpty()) {
            showMessgae(getString(R.string.enter_last_name))
        }
        else if (arrayOfProfileModel[Indexed.EMAIL].item_val.isNullOrEmpty()) {
            showMessgae(getString(R.string.enter_email))
        } else if (!HelperMethod.checkPattern(
                HelperMethod.EMAIL_ADDRESS_PATTERN,
                arrayOfProfileModel[Indexed.EMAIL].item_val!!
            )
        ) {
            showMessgae(getString(R.string.enter_valid_email))
        }

        // Every failing branch falls through to false after its message is shown.
        return false
    }

    /**
     * Posts every row's value plus the stored user's id, role and language. It reads indices up to
     * BILLINGADDRESS (6), so the list must hold at least seven rows. A null item_val is added as
     * JSON null by Gson's addProperty.
     */
    private fun editUserProfile() {

        progressDialog.show()
        progressDialog.setMessage(getString(R.string.please_wait))
        val jsonObject = JsonObject()
        // Identity and role come from the stored user, not from the edited rows.
        jsonObject.addProperty("user_id", user!!.id.toString())
        jsonObject.addProperty("user_role", user!!.user_role.toString())
        jsonObject.addProperty(
            "user_language",
            HelperMethod.getCurrentLanguage(context!!)
        )
        Log.e("Name ", "" + arrayOfProfileModel[Indexed.FIRSTNAME].item_val)
        jsonObject.addProperty("first_name", arrayOfProfileModel[Indexed.FIRSTNAME].item_val)
        jsonObject.addProperty("last_name", arrayOfProfileModel[Indexed.LASTNAME].item_val)
        jsonObject.addProperty("phone_number", arrayOfProfileModel[Indexed.PHONENUMBER].item_val)
        jsonObject.addProperty("email_id", arrayOfProfileModel[Indexed.EMAIL].item_val)
        jsonObject.addProperty("vat_id", arrayOfProfileModel[Indexed.VATID].item_val)
        jsonObject.addProperty("bill_user", arrayOfProfileModel[Indexed.BILLINGNAME].item_val)
        jsonObject.addProperty("bill_address", arrayOfProfileModel[Indexed.BILLINGADDRESS].item_val)
        jsonObject.addProperty(
            "user_language",
            HelperMethod.getCurrentLanguage(context!!)
        )
        // apiInterface is inherited from BaseFragment. Retrofit on Android delivers these
        // callbacks on the main thread, which is what lets them touch views and dialogs.
        apiInterface!!.editProfileUrl(jsonObject).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                progressDialog.dismiss()
                // The user may have left the screen meanwhile; a detached fragment has no
                // context or resources to show the answer with.
                if (context == null) return
                if (response.isSuccessful) {
                    Log.e("USERDETAIL", "" + response.body())
                    // A successful HTTP response with no body throws at the non-null assertion. A
                    // status other than FAIL or SUCCESS shows nothing.
                    when (response.body()!!.get("status").asInt) {
                        WebConstants.FAIL -> AlertPopUP.showAlertCustom(
                            context!!,
                            getString(R.string.app_name),
                            response.body()!!.get("message").asString,
                            AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                        )
                        WebConstants.SUCCESS -> {
                            // The save takes effect on screen only when the user taps the positive
                            // option of the success alert; until then the rows stay in edit mode.
                            val listner = object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    when (v.id) {
                                        R.id.positiveOption -> {
                                            AlertPopUP.dismissDialog()
                                            val gson = Gson()
                                            // This local user shadows the field, so the field user
                                            // keeps the value read in onViewCreated while the
                                            // preference gets the server's copy.
                                            val user = gson.fromJson(
                                                response.body()!!.getAsJsonArray("user")[0]
                                                    .toString(), UserModel::class.java
                                            )
                                            HelperMethod.setPreferenceObject(
                                                context!!,
                                                "loggedin_user_data", user
                                            )
                                            // A later tab click rebuilds the rows from loadedUser,
                                            // so updating it here makes that rebuild show the
                                            // saved values.
                                            loadedUser = user
                                            profileAdapter!!.setEditMode(false)
                                            requireView().findViewById<ImageView>(R.id.imgIcon)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        context!!,
                                                        R.drawable.ic_edit
                                                    )
                                                )
                                            requireView().findViewById<ImageView>(R.id.imgIcon).setTag("Display")
                                        }
                                    }
                                }
                            }
                            AlertPopUP.showAlertCustom(
                                context!!,
                                getString(R.string.app_name),
                                response.body()!!.get("message").asString,
                                AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                false,
                                listner
                            )
                        }

                    }
                } else {
                    // Reached on a non-2xx HTTP status; the server's message is not read.
                    AlertPopUP.showAlertCustom(
                        context!!,
                        getString(R.string.app_name),
                        getString(R.string.failure_message),
                        AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true,
                        null
                    )
                }
            }

            // Called when no HTTP response was received or the body could not be converted.
            override fun onFailure(
                call: Call<JsonObject?>,
                t: Throwable
            ) {
                progressDialog.dismiss()
                if (context == null) return
                AlertPopUP.showAlertCustom(
                    context!!,
                    getString(R.string.app_name),
                    getString(R.string.failure_message),
                    AnimationType.FADE,
                    getString(R.string.ok),
                    null,
                    true,
                    null
                )
            }
        })
    }

    /**
     * Fetches the user by id and role, turns the first element of the "user" array into a
     * UserModel, keeps it in loadedUser and rebuilds the rows from it. Unlike a save, it does not
     * write to the preference.
     */
    private fun getUserDetail() {
        Log.e("TESTACCOUNT", "calling 123...")
        progressDialog.show()
        progressDialog.setMessage(getString(R.string.loading_info))
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", user!!.id.toString())
        jsonObject.addProperty("user_role", user!!.user_role.toString())
        jsonObject.addProperty(
            "user_language",
            HelperMethod.getCurrentLanguage(context!!)
        )
        apiInterface!!.getUserDetail(jsonObject).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                progressDialog.dismiss()
                // The user may have left the screen meanwhile; a detached fragment has no
                // context or resources to show the answer with.
                if (context == null) return
                if (response.isSuccessful) {

                    Log.e("USERDETAIL", "" + response.body())
                    when (response.body()!!.get("status").asInt) {
                        WebConstants.FAIL -> AlertPopUP.showAlertCustom(
                            context!!,
                            getString(R.string.app_name),
                            response.body()!!.get("message").asString,
                            AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                        )
                        WebConstants.SUCCESS -> {
                            val gson = Gson()
                            // Only element 0 is read; an empty "user" array makes this index
                            // throw.
                            val user = gson.fromJson(
                                response.body()!!.getAsJsonArray("user")[0]
                                    .toString(), UserModel::class.java
                            )
                            loadedUser = user
                            setUpProfileHint(user)
                        }
                    }
                } else {
                    AlertPopUP.showAlertCustom(
                        context!!,
                        getString(R.string.app_name),
                        getString(R.string.failure_message),
                        AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true,
                        null
                    )
                }
            }

            override fun onFailure(
                call: Call<JsonObject?>,
                t: Throwable
            ) {
                progressDialog.dismiss()
                if (context == null) return
                AlertPopUP.showAlertCustom(
                    context!!,
                    getString(R.string.app_name),
                    getString(R.string.failure_message),
                    AnimationType.FADE,
                    getString(R.string.ok),
                    null,
                    true,
                    null
                )
            }
        })
    }

    /**
     * The icon is either the entry into edit mode or the submit button, depending on its tag. A
     * submit that fails validation or the network check keeps the "Edit" tag and the done icon, so
     * the user stays in edit mode and can correct the rows.
     */
    private fun manageEditClick() {
        requireView().findViewById<ImageView>(R.id.imgIcon).setOnClickListener {
            // Kotlin's == calls equals, so this compares the tag's string content and also works
            // when the tag is null.
            if (requireView().findViewById<ImageView>(R.id.imgIcon).getTag() == "Display") {
                // profileAdapter is created by setUpRecyclview in onViewCreated, before this
                // listener can fire.
                profileAdapter!!.setEditMode(true)
                requireView().findViewById<ImageView>(R.id.imgIcon)
                    .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_done))
                requireView().findViewById<ImageView>(R.id.imgIcon).setTag("Edit")
            } else {
                if (HelperMethod.isConnected(context!!)) {
                    if (isValidate()) editUserProfile()
                } else AlertPopUP.showAlertCustom(
                    context!!,
                    getString(R.string.app_name),
                    getString(R.string.no_connection), AnimationType.FADE,
                    getString(R.string.ok),
                    null,
                    true,
                    null
                )
            }
        }
    }

    private fun setUpRecyclview() {
        // The adapter is built once over arrayOfProfileModel. Later calls only notify, so new rows
        // must be added to that same list instead of a new one. It is set on the list each time,
        // so a view created again shows it too.
        if (profileAdapter == null) {
            profileAdapter = ProfileAdpater(arrayOfProfileModel, context!!)
        } else {
            profileAdapter!!.notifyDataSetChanged()
        }
        // If the fragment's view is already gone, the safe calls skip attaching, and the adapter
        // is kept for the next view.
        view?.findViewById<RecyclerView>(R.id.recyclviewProfile)?.adapter = profileAdapter
    }

    /**
     * Builds one row per header, pairing header i with hint i and filling the value from the user
     * field chosen by the Indexed constant. profileHint must be at least as long as profileHead,
     * or the hint lookup throws. A header past index 6 would get a row with no value.
     */
    private fun setUpProfileHint(userModel: UserModel) {
        val profileHead = resources.getStringArray(R.array.profileHeader)
        // Fetches all the elements in the array
        val profileHint =
            resources.getStringArray(R.array.profileHint)
        // If either resource array is empty, the old rows are kept and the adapter is not
        // notified.
        if (profileHead.isNotEmpty() && profileHint.isNotEmpty()) {
            arrayOfProfileModel.clear()
            for (i in profileHead.indices) {
                val profileModel = ProfileModel()
                profileModel.item_head = profileHead[i]
                profileModel.item_icon = 0
                profileModel.item_hint = profileHint[i]
                when (i) {
                    Indexed.FIRSTNAME -> profileModel.item_val = userModel.first_name
                    Indexed.LASTNAME -> profileModel.item_val = userModel.last_name
                    Indexed.PHONENUMBER -> profileModel.item_val = userModel.phone
                    Indexed.EMAIL -> profileModel.item_val = userModel.email
                    Indexed.VATID -> profileModel.item_val = userModel.vat_id
                    Indexed.BILLINGNAME -> profileModel.item_val = userModel.billing_name
                    Indexed.BILLINGADDRESS -> profileModel.item_val = userModel.billing_address
                }
                // index repeats the row's position, which is also its Indexed constant.
                profileModel.index = i
               // The list was cleared above, so it keeps one row per header.
               arrayOfProfileModel.add(profileModel)
            }
            // The list already belongs to the adapter, so this call only notifies it and
            // reattaches it to the list view.
            setUpRecyclview()
        }
    }
}
