/*
 * Shows the signed-in user's resolved posts in a pull-to-refresh list and lets the user like them.
 * The first load runs once, from onTabClickEvent or from getUserVisibleHint, whichever comes
 * first, because both check and then set isApiCalled. After that, only a top swipe loads again.
 * Each load replaces postArray and hands it to one adapter that is kept across views, or shows a
 * no-posts message. Replies to likes come back through responseObject, which is observed for the
 * view's lifetime, and only failures are shown.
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
import py.com.linco.abitapp.helpers.HelperMethod.PostAction
import py.com.linco.abitapp.helpers.HelperMethod.PostStatus
import py.com.linco.abitapp.helpers.HelperMethod.PostTabs
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.PostModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResolvedFragment : BaseFragment(), PostsFragment.onTabClick, PostListingAdapter.OnClickOfLikesOrInAppropriate {

    /**
     * Set to true after the first tab-click or visibility load attempt, even one stopped by having
     * no connection, and nothing here sets it back.
     */
    private var isApiCalled = false
    /**
     * Set to true on the first top swipe and never cleared here, so every later load skips the
     * please-wait text and may show a toast instead of the message.
     */
    var isSwiped = false
    /**
     * Built once, then given to each new RecyclerView.
     */
    var postListAdapter: PostListingAdapter? = null
    private var userModel: UserModel? = null
    /**
     * Replaced as a whole on each successful load; its size decides between a toast and the
     * on-screen message when a swipe finds nothing.
     */
    var postArray: List<PostModel> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context != null) {
            initView()
        }
    }

    /**
     * userModel must be read before setUpRecyclview, because the adapter is built with
     * userModel!!.id.
     */
    private fun initView() {
        recyclviewReport?.layoutManager = LinearLayoutManager(context)
        setUpObservalForLikeApi()
        // Only a swipe from the top reloads; any other direction is ignored.
        swipeLayout.setOnRefreshListener { direction ->
            when (direction) {
                SwipyRefreshLayoutDirection.TOP -> {
                    isSwiped = true
                    if (HelperMethod.isConnected(context!!)) {
                        txtMessage.visibility = View.GONE
                        //get all post
                        getAllPostForResolved()
                    } else {
                        swipeLayout.isRefreshing = false
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.no_connection)
                    }
                }
                else -> {

                }
            }
        }
        // The stored user is also used for user_id in each list request.
        userModel = HelperMethod.getPreferenceObjectJson(context!!, "loggedin_user_data", UserModel::class.java) as UserModel
        setUpRecyclview()
    }

    private fun setUpObservalForLikeApi() {
        // One map can carry replies from several services, so the like reply is picked out by its
        // service key.
        val responseObserve = object : Observer<Map<String, Response<JsonObject>>> {
            override fun onChanged(response: Map<String, Response<JsonObject>>) {
                // Not while the view starts: a new view's observer is handed the last reply again.
                if (!isResumed) return
                if (response.containsKey("Services_multi_language.php?Service=addPostLike")) {
                    manageResponseOfLikeApi(response.getValue("Services_multi_language.php?Service=addPostLike"))
                }
            }
        }
        responseObject.observe(viewLifecycleOwner, responseObserve)
    }


    /**
     * Only failures reach the user: a FAIL status shows the server's message, and an HTTP error
     * shows the generic failure text. Any other status passes silently.
     */
    private fun manageResponseOfLikeApi(response: Response<JsonObject>) {
        if (context != null) {
            if (response.isSuccessful) {
                val status = response.body()!!.get("status")

                if (status.asInt == WebConstants.FAIL) {
                    AlertPopUP.showAlertCustom(context!!, getString(R.string.app_name), response.body()!!.get("message").asString, AnimationHelper.AnimationType.FADE, getString(R.string.ok), null,  true, null)
                }

            } else

                AlertPopUP.showAlertCustom(context!!, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null,  true, null)

        }
    }
    private fun getAllPostForResolved() {
        // A swipe already shows the refresh spinner, so the wait text is used only for loads that
        // did not come from a swipe.
        if (!isSwiped) {
            txtMessage.visibility = View.VISIBLE
            txtMessage.text = getString(R.string.please_wait)
        }
        // The body carries the user id, the RESOLVED type, the current language and the saved
        // location_id preference.
        val requestParams = JsonObject()
        requestParams.addProperty("user_id", userModel!!.id.toString())
        requestParams.addProperty("type", PostStatus.RESOLVED)
        requestParams.addProperty("user_language", HelperMethod.getCurrentLanguage(context!!))
        requestParams.addProperty(
            "location_id", HelperMethod.getPreference(
                context!!, "location_id"))
        apiInterface!!.getAllPostByType(requestParams)
            .enqueue(object : Callback<JsonObject> {
                // A network failure stops the spinner, hides the message and shows the generic
                // failure alert.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // Views are touched only while the fragment's view is there.
                    if (view != null) {
                        swipeLayout.isRefreshing = false
                        txtMessage.visibility = View.GONE

                        AlertPopUP.showAlertCustom(context!!, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null,  true, null)

                    }
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (view != null) {
                        txtMessage.visibility = View.GONE

                        if (response.isSuccessful) {
                            val status = response.body()!!.get("status")

                            // Status 0, or status 1 with an empty data.posts, means the server
                            // found no resolved posts; otherwise 1 carries them under data.posts.
                            // Any other status leaves the list and message as they are.
                            when (if (status.asInt == WebConstants.SUCCESS && response.body()!!.getAsJsonObject("data").getAsJsonArray("posts").size() == 0) WebConstants.FAIL else status.asInt) {
                                // Example: 10 posts are showing and a swipe gets status 1 with
                                // posts []. That is treated as FAIL, isSwiped is true and
                                // postArray.size is 10, so the list stays and only a toast
                                // appears.
                                WebConstants.FAIL -> {
                                    if (isSwiped){

                                        swipeLayout.isRefreshing = false
                                        if (postArray.size > 0) {
                                            txtMessage.visibility = View.GONE
                                            Toast.makeText(
                                                context, getString(R.string.no_posts_available),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            txtMessage.visibility = View.VISIBLE
                                            txtMessage.text = (getString(R.string.no_posts_available))
                                        }
                                    } else {
                                        txtMessage.visibility = View.VISIBLE
                                        txtMessage.text = (getString(R.string.no_posts_available))
                                    }

                                }

                                WebConstants.SUCCESS -> {
                                    // The posts array is parsed into PostModel objects through a
                                    // TypeToken, because a generic List type cannot be passed to
                                    // Gson as a plain class.
                                    val data = response.body()!!.getAsJsonObject("data").getAsJsonArray("posts")
                                    val gson = Gson()
                                    val listType = object : TypeToken<List<PostModel>>() {

                                    }.type
                                    postArray = gson.fromJson<List<PostModel>>(data.toString(), listType)
                                    swipeLayout.isRefreshing = false
                                    // The adapter gets the new list; postArray also keeps it for
                                    // the size check on the next empty reply.
                                    postListAdapter!!.setListForPost(postArray)


                                }
                                else -> {
                                }
                            }

                        } else {
                            // An HTTP error status stops the spinner and shows the generic failure
                            // alert. The current list stays.
                            swipeLayout.isRefreshing = false

                            txtMessage.visibility = View.GONE

                            AlertPopUP.showAlertCustom(context!!, getString(R.string.app_name), getString(R.string.failure_message), AnimationHelper.AnimationType.FADE, getString(R.string.ok), null,  true, null)
                        }

                    }
                }

            })

    }




    /**
     * The first call creates the adapter with the still-empty postArray; rows appear once a load
     * calls setListForPost.
     */
    private fun setUpRecyclview() {
        if (postListAdapter == null) {
            postListAdapter = PostListingAdapter(context!!, postArray, this, userModel!!.id, PostTabs.RESOLVED)
            recyclviewReport.adapter = postListAdapter
        } else {
            // A view made again gets the same adapter.
            recyclviewReport.adapter = postListAdapter

            postListAdapter!!.notifyDataSetChanged()

        }

    }

    /**
     * Only the LIKE action is handled; other actions do nothing. With no connection, the internet
     * popup is shown and no call is made.
     */
    override fun clickOfPostLikeOrInAppropriate(action: Int, postId: String, isLikedOrInAppropriate: Boolean) {
        if (HelperMethod.isConnected(context!!)) {
            when (action) {
                PostAction.LIKE -> {
                    // The reply to this call reaches manageResponseOfLikeApi through the observer
                    // set up in setUpObservalForLikeApi.
                    callLikePostApi(postId, isLikedOrInAppropriate, userModel)
                }

            }
        } else {
            HelperMethod.showInternetPopup(context!!)
        }
    }

    override fun onTabClickEvent() {
        // A null context means the fragment is not attached, and then the call is skipped without
        // setting isApiCalled.
        if (context != null && !isApiCalled){
            if (HelperMethod.isConnected(context!!)) {
                txtMessage.visibility = View.GONE
                //get All post
                getAllPostForResolved()
            } else {
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = getString(R.string.no_connection)
            }
            // Because this is set even when offline, a later tab click will not retry; a top swipe
            // is then the only way to load.
            isApiCalled= true

        }
    }

    /**
     * Reading this flag also starts the first load when the fragment is visible to the user, so
     * merely asking for it can send a request.
     */
    override fun getUserVisibleHint(): Boolean {
        if (super.getUserVisibleHint() && !isApiCalled){
            if (HelperMethod.isConnected(context!!)) {
                txtMessage.visibility = View.GONE
                //get All post
                getAllPostForResolved()
            } else {
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = getString(R.string.no_connection)
            }
            // From here on, both this method and onTabClickEvent skip the load.
            isApiCalled= true

        }
        return super.getUserVisibleHint()
    }


}
