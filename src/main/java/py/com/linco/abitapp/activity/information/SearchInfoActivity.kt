/*
 * Searches information items as the user types. Each text change schedules a request half a second
 * later, and a successful reply replaces the list shown. The request carries the logged-in user's
 * id, the trimmed text, the app language and the saved location id. Replies for text no longer in
 * the field are ignored. A FAIL status empties the list and shows a no-results message. Tapping a
 * result opens InformationDetailActivity with that item. initView must run after setContentView,
 * because it loads the stored user that every request reads.
 */
package py.com.linco.abitapp.activity.information

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_search_info.*

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.InformationAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.AnimationHelper.AnimationType
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PinnedModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchInfoActivity : BaseActivity() {
    /**
     * Taken from the application's API client in initView.
     */
    var apiInterface: ApiInterface? = null

    var informationAdapter: InformationAdapter? = null

    private var userModel: UserModel? = null

    /**
     * Replaced by a new list on each successful reply and then passed to the adapter through
     * setListForPinned.
     */
    var searchArray : MutableList<PinnedModel> = ArrayList()

    // The handler is created on the UI thread, so the delayed search runs there.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(this, AnimationType.FADE)
        setContentView(R.layout.activity_search_info)
        // Paints opaque white over the search field's background drawable.
        edtSearch.background.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_OVER)
        // Connectivity is checked only at start; a later FAIL reply or successful reply changes
        // this message or hides it.
        if (HelperMethod.isConnected(this)) {
            txtNoSearch.visibility = View.GONE
        }
        else {
            txtNoSearch.visibility = View.VISIBLE
            txtNoSearch.text = getString(R.string.no_connection)
        }
        initView()
    }

    private fun initView() {
        recyclerViewSearch?.layoutManager = LinearLayoutManager(this)
        txtCancelSearch.setOnClickListener { onBackPressed() }
        apiInterface = MyApplication.getInstance().apiClient
        // The cast fails if no user is stored under this key, and callSearchInfoApi needs its id.
        userModel = HelperMethod.getPreferenceObjectJson(this, "loggedin_user_data", UserModel::class.java) as UserModel
        setUpRecyclview()
        // The search key only hides the keyboard; the search itself is started by the text watcher
        // below.
        edtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //HIDING THE DEFAULT KEYBOARD
                HelperMethod.hideKeyboardFrom(this, edtSearch)
                return@OnEditorActionListener true // consume.
            }
            false // pass on to other listeners.
        })
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            // Search runs half a second after the last text change
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A new change drops the search still waiting for an earlier one.
                // Clearing the field also posts a search with an empty string.
                handler.removeCallbacksAndMessages(null)
                // Typing "abc" quickly posts three times, but each post removes the one before, so
                // only the search for "abc" runs, 500 ms after the last key.
                handler.postDelayed({
                    callSearchInfoApi(s.toString().trim())
                }, 500)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    private fun setUpRecyclview() {
        // The first call creates and attaches the adapter; a later call only refreshes the one
        // already attached.
        if (informationAdapter == null) {
            informationAdapter = InformationAdapter(this, searchArray)
            recyclerViewSearch.adapter = informationAdapter
        } else {
            informationAdapter!!.notifyDataSetChanged()
        }
        setUpObservalForItemClick()
    }

    private fun setUpObservalForItemClick() {
        // The adapter reports taps through callClickOfInformationItem, observed for as long as
        // this activity's lifecycle is active.
        informationAdapter!!.callClickOfInformationItem.observe(this@SearchInfoActivity, Observer { postObj ->
            val intent = Intent(this@SearchInfoActivity, InformationDetailActivity::class.java)
            // Uses the key that InformationDetailActivity reads.
            intent.putExtra("pinned_obj", postObj)
            startActivity(intent)
        })
    }


    /**
     * Builds the JSON body and sends it asynchronously; the callbacks update the views.
     */
    internal fun callSearchInfoApi(searchString: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", userModel!!.id.toString())
        jsonObject.addProperty("search_text", searchString)
        jsonObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this))
        // The location id is whatever was last saved under "location_id".
        jsonObject.addProperty("location_id",  HelperMethod.getPreference(this, "location_id"))

        val call = apiInterface!!.searchInformation(jsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
            ) {
                // A reply to an older text than the field's is not shown.
                if (searchString != edtSearch.text.toString().trim()) return
                if (response.isSuccessful) {
                    // A status that is neither FAIL nor SUCCESS matches no branch, and the list is
                    // left as it was.
                    val status = response.body()!!.get("status")
                    when (status.asInt) {
                        WebConstants.FAIL -> {
                            searchArray.clear()
                            informationAdapter!!.notifyDataSetChanged()
                            txtNoSearch.visibility = View.VISIBLE
                            txtNoSearch.text = getString(R.string.no_search_found)
                        }
                        WebConstants.SUCCESS -> {
                            txtNoSearch.visibility = View.GONE
                            searchArray.clear()

                            // The cast throws if "information" is missing, because getAsJsonArray
                            // then returns null.
                            val jsonArray = response.body()!!.getAsJsonArray("information") as JsonArray

                            val gson = Gson()
                            val castType = object : TypeToken<List<PinnedModel>>() {
                            }.type
                            // Gson builds a new list, so searchArray no longer points to the list
                            // the adapter was created with; setListForPinned hands it the new one.
                            searchArray = gson.fromJson(jsonArray.toString(), castType)
                            informationAdapter!!.setListForPinned(searchArray)


                        }
                    }

                } else {
                    // A reply with an HTTP error code only shows a toast, and the current results
                    // stay on screen.
                    Toast.makeText(
                            this@SearchInfoActivity,
                            getString(R.string.failure_message),
                            Toast.LENGTH_SHORT
                    )
                            .show()
                }

            }

            override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
            ) {
                // A network or parsing failure also only shows a toast, and the list is left
                // unchanged.
                Toast.makeText(
                        this@SearchInfoActivity, getString(R.string.failure_message),
                        Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    override fun onBackPressed() {
        // Fades out to match the fade used on entry.
        super.onBackPressed()
        AnimationHelper.animateActivityExit(this, AnimationType.FADE)
    }
}
