/*
 * Gives fragments a common base: on creation it caches the screen size and the app's API client,
 * then offers helpers to add, replace and pop fragments, to recolor tab labels, to send like and
 * inappropriate-flag requests and to show an edit/delete options dialog. Results reach subclasses
 * only through two LiveData fields. Network replies go to responseObject as a one-entry map keyed
 * by endpoint, and dialog picks go to menuAction. onCreate must run before any API call, since
 * those calls dereference apiInterface with !!.
 */
package py.com.linco.abitapp.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseFragment : Fragment() {

    /**
     * Filled once in onCreate; reads before that see 0.
     */
    var device_width: Int = 0
    var device_height: Int = 0
    /**
     * Holds only the most recently begun transaction; each navigation helper overwrites it.
     */
    internal var transaction: FragmentTransaction? = null
    /**
     * Null until onCreate assigns the shared client.
     */
    var apiInterface: ApiInterface? = null

    // API responses keyed by the service endpoint that produced them
    val responseObject: MutableLiveData<Map<String, Response<JsonObject>>> by lazy { MutableLiveData<Map<String, Response<JsonObject>>>() }
    // Menu selections posted as "<action>:<id>"
    val menuAction: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached, which onCreate already guarantees.
        device_width = HelperMethod.getDeviceWidth(activity!!)
        device_height = HelperMethod.getDeviceHeight(activity!!)

        apiInterface = MyApplication.instance.apiClient


    }

    /**
     * Adds on top of whatever the container already holds; the tag names both the fragment and its
     * back stack entry.
     */
    open fun addFragment(container_id: Int, f: Fragment, tag: String, addtoBackstack: Boolean) {
        transaction = fragmentManager!!.beginTransaction()
        transaction!!.add(container_id, f, tag)

        if (addtoBackstack)
            transaction?.addToBackStack(tag)

        // commit is asynchronous and throws if called after the host's state has been saved.
        transaction?.commit()

    }


    /**
     * Unlike addFragment, this removes every fragment currently in the container.
     */
    fun replaceFragment(container_id: Int, f: Fragment, tag: String, addtoBackstack: Boolean) {
        transaction = fragmentManager!!.beginTransaction()

        transaction?.replace(container_id, f, tag)

        if (addtoBackstack) {
            transaction?.addToBackStack(tag)
        }

        transaction?.commit()
    }

    /**
     * Uses this fragment's own child manager, so container_id must be a view inside this
     * fragment's layout.
     */
    fun replaceFragmentChild(container_id: Int, f: Fragment, tag: String, addtoBackstack: Boolean) {
        transaction = childFragmentManager.beginTransaction()

        transaction?.replace(container_id, f, tag)

        if (addtoBackstack) {
            transaction?.addToBackStack(tag)
        }

        transaction?.commit()
    }

    /**
     * Returns true only when an entry existed; the pop itself runs later, so backStackEntryCount
     * does not drop at once.
     */
    fun popFragment(): Boolean {
        var isPop = false
        if (fragmentManager!!.backStackEntryCount > 0) {
            fragmentManager!!.popBackStack()
            isPop = true
        }
        return isPop
    }

    fun popChildFragment(): Boolean {
        var isPop = false
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            isPop = true
        }
        return isPop
    }


    /**
     * The tab's customView must be a TextView, and position must be in range, or the cast or !!
     * throws.
     */
    fun changeUnselectedTabColor(position: Int, tab_layout: TabLayout) {

        var txtView: TextView = tab_layout.getTabAt(position)!!.customView as TextView
        txtView.setTextColor(resources.getColor(R.color.colorText))
    }

    fun chanageSelectedTabColor(position: Int, tab_layout: TabLayout) {

        var txtView: TextView = tab_layout.getTabAt(position)!!.customView as TextView
        txtView.setTextColor(resources.getColor(R.color.colorPrimary))
    }


    /**
     * userModel must not be null; a null one throws before any request is built.
     */
    open fun callInAppropriatePostApi(postId: String, isChecked: Boolean, userModel: UserModel?) {

        var basicObject = JsonObject()
        basicObject.addProperty("user_id", userModel!!.id.toString())
        basicObject.addProperty("post_id", postId)
        basicObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this.context!!))
        // A checked box sends the inappropriate value, an unchecked one the appropriate value.
        basicObject.addProperty("is_inappropriated", if (isChecked) HelperMethod.AppropriateInAppropriate.inAppropriate else HelperMethod.AppropriateInAppropriate.appropriate)


        this.apiInterface!!.markPostAsInAppropriate(basicObject).enqueue(object : Callback<JsonObject> {

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The user may have left the screen before the request failed.
                if (!isAdded) return
                var alert_String = getString(R.string.failure_message)
                AlertPopUP.showAlertCustom(
                    this@BaseFragment.context!!,
                    getString(R.string.app_name),
                    alert_String,
                    AnimationHelper.AnimationType.FADE,
                    getString(R.string.ok),null,true,null
                )

            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The endpoint key lets one observer tell this reply from the like reply;
                // postValue keeps only the latest value, so two quick replies may reach the
                // observer as just the second map.
                var map = hashMapOf<String, Response<JsonObject>>("Services_multi_language.php?Service=markPostasInAppropriate" to response)
                responseObject.postValue(map)
            }

        })
    }
    open fun callLikePostApi(postId: String, isChecked: Boolean, userModel: UserModel?) {

        var basicObject = JsonObject()
        basicObject.addProperty("user_id", userModel!!.id.toString())
        basicObject.addProperty("post_id", postId)
        basicObject.addProperty("user_language", HelperMethod.getCurrentLanguage(this.context!!))
        // A checked box sends LIKE, an unchecked one disLike.
        basicObject.addProperty("is_liked", if (isChecked) HelperMethod.LikeDisLike.LIKE else HelperMethod.LikeDisLike.disLike)


        this.apiInterface!!.likePost(basicObject).enqueue(object : Callback<JsonObject> {

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The user may have left the screen before the request failed.
                if (!isAdded) return
                var alert_String = getString(R.string.failure_message)
                AlertPopUP.showAlertCustom(
                    this@BaseFragment.context!!,
                    getString(R.string.app_name),
                    alert_String,
                    AnimationHelper.AnimationType.FADE,
                    getString(R.string.ok),null,true,null
                )


            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                var map = hashMapOf<String, Response<JsonObject>>("Services_multi_language.php?Service=addPostLike" to response)
                responseObject.postValue(map)
            }
        })
    }

    /**
     * The id is not interpreted here; it is only echoed back in menuAction.
     */
    open fun showDialog(id:String) {

        var dialog = Dialog(activity!!, AnimationHelper.animateDialog(AnimationHelper.AnimationType.FADE))
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.custom_option_alert)
        var txtOpt1: TextView = dialog.findViewById(R.id.txtOpt1) as TextView
        txtOpt1?.text = getString(R.string.delete)

        var txtOpt2: TextView = dialog.findViewById(R.id.txtOpt2) as TextView
        txtOpt2?.text = getString(R.string.edit)

        var txtOpt3: TextView = dialog.findViewById(R.id.txtOpt3) as TextView
        txtOpt3?.text = getString(R.string.cancel)
        txtOpt3.setTextColor(ContextCompat.getColor(this.context!!, R.color.color_red))



        txtOpt1?.setOnClickListener {
            dialog.dismiss()
            // For id "42" this posts the localized delete label, a colon, then "42"; observers
            // must compare against getString(R.string.delete), not a fixed word.
            menuAction.postValue("${getString(R.string.delete)}:$id")
        }

        txtOpt2?.setOnClickListener {
            dialog.dismiss()
            menuAction.postValue("${getString(R.string.edit)}:$id")
        }

        // Cancel only closes the dialog and posts nothing.
        txtOpt3?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        // Runs after show so the window exists; a transparent background lets the layout's own
        // shape show.
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))
        // Sets the width to 80% of the screen, for example 864 px on a 1080 px screen, and wraps
        // the height.
        dialog.window!!.setLayout((HelperMethod.getDeviceWidth(this.context!!) * 80 / 100), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
