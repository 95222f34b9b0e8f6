/*
 * Shows the signed-in user's in-progress posts in a list and lets the user like them or flag them
 * as inappropriate. The first load comes from the parent posts screen's tab-click callback and
 * runs once per fragment; later loads come from pulling the list down. Both paths send the same
 * JSON request. A reply either replaces postArray and hands it to the adapter, or shows a no-posts
 * message. Like replies are read from the inherited responseObject map by service key, and only
 * failures are shown. isSwiped changes how waiting and empty replies are shown.
 */
package py.com.linco.abitapp.fragment.Post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.fragment_reports.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.PostListingAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.fragment.HomeFragments.PostsFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.PostModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InprogressFragment : BaseFragment(), PostsFragment.onTabClick, PostListingAdapter.OnClickOfLikesOrInAppropriate {

    /**
     * Set after the first tab click so that later tab clicks do not reload. It is set even when
     * there was no connection, so from then on loads come only from a swipe.
     */
    private var isApiCalled = false
    var postListAdapter: PostListingAdapter? = null
    private lateinit var userModel: UserModel
    /**
     * Replaced by a new list on each successful load rather than filled in place. The adapter
     * starts with the empty list and gets later lists through setListForPost. Its size decides
     * between a toast and the on-screen message when a swipe finds no posts.
     */
    var postArray: MutableList<PostModel> = mutableListOf()
    /**
     * Set true on the first top swipe and never reset here. From then on, loads skip the "please
     * wait" text.
     */
    var isSwiped: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated may run without a context; in that case the list, swipe handler and user
        // data are not set up at all.
        if (context != null) {
            initView()
        }
    }

    private fun initView() {
        recyclviewReport?.layoutManager = LinearLayoutManager(context)
        // Responsose of Api
        setUpObservalForLikeApi()
        // Only a pull from the top reloads; any other direction matches no branch and does
        // nothing.
        swipeLayout.setOnRefreshListener { swipeDirection ->
            when (swipeDirection) {
                SwipyRefreshLayoutDirection.TOP -> {
                    isSwiped = true
                    // When offline, the spinner is stopped and the no-connection text is shown
                    // instead of a request.
                    if (HelperMethod.isConnected(context!!)) {
                        txtMessage.visibility = View.GONE
                        getAllPostForInProgress()
                    } else {
                        swipeLayout.isRefreshing = false
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.no_connection)
                    }
                }
            }
        }
        // Must run before setUpRecyclview and before any request, because both read userModel.id.
        userModel = HelperMethod.getPreferenceObjectJson(context!!, "loggedin_user_data", UserModel::class.java) as UserModel
        setUpRecyclview()
    }

    private fun setUpObservalForLikeApi() {
        val responseData = object : Observer<Map<String, Response<JsonObject>>> {

            override fun onChanged(result: Map<String, Response<JsonObject>>) {
                // Not while the view starts: a new view's observer is handed the last reply again.
                if (!isResumed) return

                // Only the addPostLike reply is handled here; replies under any other key in the
                // map are ignored.
                if (result.containsKey("Services_multi_language.php?Service=addPostLike")) {
                    manageResponseOfLikeApi(result.getValue("Services_multi_language.php?Service=addPostLike"))
                }
            }
        }
        // Tied to the view's lifecycle, so the observer is dropped with the view and registered
        // again by the next initView.
        this.responseObject.observe(viewLifecycleOwner, responseData)
    }

    /**
     * Only a non-2xx reply or a FAIL status produces an alert; a SUCCESS status leaves the screen
     * as it is. Nothing is shown once the fragment has no context.
     */
    private fun manageResponseOfLikeApi(responseObject: Response<JsonObject>) {

        if (context != null) {
            if (responseObject.isSuccessful) {
                when (responseObject.body()!!.get("status").asInt) {
                    WebConstants.FAIL -> {
                        AlertPopUP.showAlertCustom(
                            context!!,
                            getString(R.string.app_name),
                            responseObject.body()!!.get("message").asString,
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                        )

                    }
                }
            } else {
                AlertPopUP.showAlertCustom(
                    context!!,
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
    }


    /**
     * Posts the user id, in-progress type, current language and saved location id, then updates
     * the list or the message from the reply.
     */
    private fun getAllPostForInProgress() {

        // Tab-triggered loads show "please wait" text; swipe loads rely on the refresh spinner
        // instead.
        if (!isSwiped) {
            txtMessage?.visibility = View.VISIBLE
            txtMessage?.text = getString(R.string.please_wait)
        }

        val requestParams = JsonObject()
        requestParams.addProperty("user_id", userModel.id.toString())
        requestParams.addProperty(
            "type",
            HelperMethod.PostStatus.INPROGRESS
        )
        requestParams.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))
        requestParams.addProperty("location_id", HelperMethod.getPreference(context!!, "location_id"))

        // Runs asynchronously; Retrofit on Android delivers the callbacks on the main thread,
        // which is why they can touch views directly.
        this.apiInterface!!.getAllPostByType(requestParams)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // The call can finish after the fragment's view is gone; without it the views
                    // below are null.
                    if (view != null) {
                        swipeLayout.isRefreshing = false
                        txtMessage?.visibility = View.GONE
                        AlertPopUP.showAlertCustom(
                            context!!,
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

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // Same guard as onFailure: views and resources are only touched while the
                    // view is there.
                    if (view != null) {
                        txtMessage?.visibility = View.GONE
                        if (response.isSuccessful) {
                            // Status 0, or status 1 with an empty data.posts, means no posts for
                            // this filter; otherwise status 1 carries data.posts.
                            val body = response.body()!!
                            // A status of SUCCESS with posts [] becomes FAIL, while SUCCESS with
                            // three posts stays SUCCESS. If the status is already FAIL, the &&
                            // stops before data is read, so a FAIL reply needs no data object. A
                            // status that is neither value matches no branch, and nothing more
                            // happens.
                            when (if (body.get("status").asInt == WebConstants.SUCCESS && body.getAsJsonObject("data").getAsJsonArray("posts").size() == 0) WebConstants.FAIL else body.get("status").asInt) {
                                WebConstants.FAIL -> {
                                    // On a swipe with posts already shown, the old list stays and
                                    // a toast says nothing new came back. If nothing is shown yet,
                                    // the message takes the list's place.
                                    if (isSwiped) {
                                        swipeLayout.isRefreshing = false

                                        if (postArray.size > 0) {
                                            txtMessage?.visibility = View.GONE
                                            Toast.makeText(
                                                context,
                                                getString(R.string.no_posts_available),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            txtMessage.visibility = View.VISIBLE
                                            txtMessage.text =
                                                getString(R.string.no_posts_available)
                                        }
                                    } else {
                                        // On a tab load, an empty reply always shows the message,
                                        // whatever is in postArray.
                                        txtMessage.visibility = View.VISIBLE
                                        txtMessage.text = getString(R.string.no_posts_available)
                                    }
                                }
                                WebConstants.SUCCESS -> {
                                    val jsonArray: JsonArray =
                                        response.body()!!.getAsJsonObject("data")
                                            .getAsJsonArray("posts")

                                    val gson = Gson()
                                    val type =
                                        object : TypeToken<MutableList<PostModel>>() {}.type
                                    // Gson builds a fresh list from the array's JSON text. The
                                    // adapter still holds the old reference until setListForPost
                                    // below hands it the new one.
                                    postArray = gson.fromJson(jsonArray.toString(), type)
                                    swipeLayout.isRefreshing = false
                                    postListAdapter!!.setListForPost(postArray)
                                }
                            }
                        } else {
                            // A non-2xx reply stops the spinner and hides the waiting text before
                            // the generic failure alert.
                            swipeLayout.isRefreshing = false
                            txtMessage?.visibility = View.GONE
                            AlertPopUP.showAlertCustom(
                                context!!,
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
                }
            })
    }

    private fun setUpRecyclview() {

        // The adapter is built once with this fragment as its click listener; a view made again
        // gets the same adapter, which is asked to redraw.
        if (postListAdapter == null) {

            postListAdapter = PostListingAdapter(
                context!!, postArray, this,
                userModel.id,
                HelperMethod.PostTabs.INPROGRESS
            )

            recyclviewReport.adapter = postListAdapter
        } else {
            recyclviewReport.adapter = postListAdapter
            postListAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Called by the adapter with this fragment as its listener. LIKE and INAPPROPRIATE go to their
     * own calls, other action values are ignored, and when offline only the internet popup is
     * shown.
     */
    override fun clickOfPostLikeOrInAppropriate(
        action: Int,
        postId: String,
        isLikedOrInAppropriate: Boolean
    ) {
        if (HelperMethod.isConnected(context!!)) {
            when (action) {
                HelperMethod.PostAction.LIKE -> {
                    // The reply to this call comes back through the responseObject observer set up
                    // in setUpObservalForLikeApi.
                    callLikePostApi(postId, isLikedOrInAppropriate, userModel)
                }
                HelperMethod.PostAction.INAPPROPRIATE -> {
                    callInAppropriatePostApi(postId, isLikedOrInAppropriate, userModel)
                }
            }
        } else {
            HelperMethod.showInternetPopup(context!!)
        }
    }

    /**
     * Called by the parent posts screen when this tab is chosen. The context check skips the load
     * if the fragment is not attached, and then isApiCalled stays false so a later click can still
     * load.
     */
    override fun onTabClickEvent() {

        if (context != null) {

            if (!isApiCalled) {

                if (HelperMethod.isConnected(context!!)) {
                    txtMessage.visibility = View.GONE
                    getAllPostForInProgress()

                } else {
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getString(R.string.no_connection)
                }
                isApiCalled = true
            }
        }
    }
}
