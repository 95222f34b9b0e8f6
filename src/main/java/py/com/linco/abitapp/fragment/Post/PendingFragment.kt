/*
 * Shows the logged-in user's pending posts and the pinned items for the stored location in two
 * lists, and handles like, flag, edit and delete actions on those posts. Each load goes through
 * getAllPostForPending, which sends user_id, the PENDING type, location_id and language, then
 * fills pinnedArray and postArray and hands them to PinnedAdapter and PostListingAdapter, while
 * placeholder texts, toasts and the swipe spinner report empty or failed results. The first load
 * comes from a tab click, the 20-second check scheduled in getUserVisibleHint, or a post
 * notification, and isApiCalled keeps the first two from loading again; later loads come from a
 * top swipe, a RESULT_OK activity result or further notifications. Taps reach the fragment through
 * adapter LiveData and the menuAction and responseObject observers, and each observer ignores
 * values while the fragment is not resumed. Every load needs a stored location_id; without one, an
 * alert with the select_property_post text is shown instead.
 */
package py.com.linco.abitapp.fragment.Post

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import kotlinx.android.synthetic.main.fragment_pending_posts.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.activity.information.InformationDetailActivity
import py.com.linco.abitapp.activity.post.AddPostActivity
import py.com.linco.abitapp.adapter.PinnedAdapter
import py.com.linco.abitapp.adapter.PostListingAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.fragment.HomeFragments.PostsFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.loadmore.SwipyRefreshLayoutDirection
import py.com.linco.abitapp.model.PinnedModel
import py.com.linco.abitapp.model.PostModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.constant.WebConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the tab-click callback through onTabClickEvent and the adapter's row-action callback
 * through clickOfPostLikeOrInAppropriate.
 */
class PendingFragment : BaseFragment(),
    PostsFragment.onTabClick, PostListingAdapter.OnClickOfLikesOrInAppropriate {

    /**
     * Set once a first load has been started by a tab click, the delayed visibility check or a
     * notification; the tab and delayed paths do nothing while it is true, and nothing in this
     * class clears it.
     */
    private var isApiCalled = false
    /**
     * Set by a top swipe; getAllPostForPending reads it to choose between please-wait placeholders
     * and, on empty results, toasts that leave the rows already shown.
     */
    private var isSwiped = false
    private var onTabclickCall = false
    /**
     * Flag value from the last inappropriate tap; a SUCCESS response removes a row only while it
     * is true.
     */
    private var isInAppropriate = false
    /**
     * Created by the first setUpRecyclview and reused when the view is built again;
     * setObservalForMenuClick dereferences it with !!, so it must exist first.
     */
    private var postListAdapter: PostListingAdapter? = null
    private var pinnedListAdapter: PinnedAdapter? = null
    /**
     * Replaced only by a nonempty server list, and shortened in place by delete and inappropriate
     * removals, which notify the adapter at the removed index.
     */
    private var postArray: MutableList<PostModel> = ArrayList()
    /**
     * Replaced on every successful load, even by an empty list.
     */
    private var pinnedArray: List<PinnedModel> = emptyList()
    /**
     * Loaded from the loggedin_user_data preference in initView; its id is sent as user_id and
     * given to the post adapter.
     */
    private var userModel: UserModel? = null
    /**
     * Id of the last post marked inappropriate. The inappropriate-response handler
     * compares it directly against PostModel.id to find the row to drop.
     */
    private var post_Id = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pending_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView needs a context for preferences, adapters and the HomeActivity cast, so setup
        // is skipped while the fragment has none.
        if (context != null) {
            initView()
        }
    }

    /**
     * Order matters here: userModel must be set before setUpRecyclview reads userModel!!.id, and
     * both adapters must exist before setObservalForMenuClick and setOnClickOfPinnedValue
     * dereference them with !!. The host must be a HomeActivity, or the cast of context throws.
     */
    private fun initView() {
        if (recyclviewReport != null) {
            recyclviewReport.layoutManager = LinearLayoutManager(context)
        }
        recyclviewPinned.layoutManager = LinearLayoutManager(context)
        (context as HomeActivity).notificatioClick
            .observe(viewLifecycleOwner, Observer<String> {
                // Only post-created and status-change notifications reload; other values are
                // ignored. This path does not check connectivity, and it sets isApiCalled so the
                // tab click and delayed check skip their own first load.
                if (it == HelperMethod.NotificationType.POST_CREATED ||
                    it == HelperMethod.NotificationType.POST_STATUS_CHANGE
                ) {
                    if (HelperMethod.getPreference(requireContext(), "location_id").isEmpty()) {
                        AlertPopUP.showAlertCustom(
                            requireContext(),
                            getString(R.string.app_name),
                            getString(R.string.select_property_post),
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                        )
                    } else {
                        getAllPostForPending()
                        isApiCalled = true
                    }
                }
            })
        swipeLayout.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                // Only TOP is handled; other directions, including null, do nothing here.
                when (direction) {
                    SwipyRefreshLayoutDirection.TOP -> {
                        // Set before the connectivity and location checks, so even an offline or
                        // location-less swipe makes later loads take the swipe branches.
                        isSwiped = true
                        if (HelperMethod.isConnected(requireContext())) {
                            // All three placeholders are hidden so the spinner is the only sign of
                            // progress during a swipe.
                            requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.txtNoNet).visibility =
                                View.GONE
                            val locationId =
                                HelperMethod.getPreference(
                                    requireContext(),
                                    "location_id"
                                )
                            if (locationId.isNullOrEmpty()) {
                                // Stopped here because no request will be sent to stop it later.
                                swipeLayout.isRefreshing = false
                                AlertPopUP.showAlertCustom(
                                    requireContext(),
                                    getString(R.string.app_name),
                                    getString(R.string.select_property_post),
                                    AnimationHelper.AnimationType.FADE,
                                    getString(R.string.ok),
                                    null,
                                    true,
                                    null
                                )
                            } else {
                                getAllPostForPending()
                            }
                        } else {
                            // Offline swipes stop the spinner and show the popup without touching
                            // either list.
                            swipeLayout.isRefreshing = false
                            HelperMethod.showInternetPopup(requireContext())
                        }
                    }
                }
            }
        })
        setUpObservalForApis()
        setObservalForMenuAction()
        // The as cast throws if the call returns null or a non-UserModel value, so a stored
        // logged-in user is a precondition for the whole screen.
        userModel = HelperMethod.getPreferenceObjectJson(
            requireContext(),
            "loggedin_user_data",
            UserModel::class.java
        ) as UserModel
        setUpRecyclview()
        setUpPinnedRecyclview()
        setObservalForMenuClick()
        setOnClickOfPinnedValue()
    }

    /**
     * Opens InformationDetailActivity with the tapped PinnedModel as the pinned_obj extra, only
     * while resumed.
     */
    private fun setOnClickOfPinnedValue() {
        pinnedListAdapter!!.callClickOfPinnedItem
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer<PinnedModel> {
                // Not while the view starts: a new view's observer is handed the last tap again.
                if (!isResumed) return@Observer
                val intent = Intent(requireContext(), InformationDetailActivity::class.java)
                intent.putExtra("pinned_obj", it)
                startActivity(intent)
            })
    }

    private fun setObservalForMenuClick() {
        postListAdapter!!.callClickcMenu
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer<String> {
                // A value replayed to a newly created view's observer is dropped because the
                // fragment is not yet resumed at that point.
                if (isResumed) showDialog(it)
            })
    }

    private fun setObservalForMenuAction() {
        menuAction.observe(viewLifecycleOwner, androidx.lifecycle.Observer<String> {
            if (!isResumed) return@Observer
            // Expects a label, a colon and a post id, where the label is the localized delete or
            // edit text; the delete label followed by ":42" calls manageDeleteAction("42"). Text
            // after a second colon is dropped, a value without a colon throws on arr[1], and other
            // labels are ignored.
            val arr = it.split(":")
            if (arr[0] == getString(R.string.delete)) {
                manageDeleteAction(arr[1])
            } else if (arr[0] == getString(R.string.edit)) {
                manageEditOption(arr[1])
            }
        })
    }

    private fun manageEditOption(id: String) {
        var postModel: PostModel? = null
        // Linear search on the id's string form, first match wins; if nothing matches, postModel
        // stays null and the editor still opens with a null post_obj extra.
        for (i in 0..postArray.size - 1) {
            if (postArray[i].id.toString() == id) {
                postModel = postArray[i]
                break
            }
        }
        val intent = Intent(requireContext(), AddPostActivity::class.java)
        intent.putExtra("post_obj", postModel)
        // Whatever the request code, a RESULT_OK coming back triggers a reload in
        // onActivityResult.
        startActivityForResult(intent, Appconstant.REQEST_EDIT_POST)
    }

    /**
     * Shows a yes/no confirmation; only the positive button sends the delete request, and both
     * buttons dismiss the shared dialog.
     */
    private fun manageDeleteAction(postId: String) {
        val callListen = View.OnClickListener {
            when (it.id) {
                R.id.positiveOption -> {
                    callDeletePostApi(postId)
                    AlertPopUP.dismissDialog()
                }
                R.id.negativeOption -> {
                    AlertPopUP.dismissDialog()
                }
            }
        }
        AlertPopUP.showAlertCustom(
            requireContext(),
            getString(R.string.app_name),
            getString(R.string.confirm_delete),
            AnimationHelper.AnimationType.FADE,
            getString(R.string.yes),
            getString(R.string.no),
            true,
            callListen
        )
    }

    /**
     * Sends post_id, location_id and user_language. On SUCCESS the first post whose id string
     * equals postId is removed locally; with five posts and a match at index 2, four remain and
     * row 2 is animated away. Status values other than FAIL and SUCCESS change nothing.
     */
    private fun callDeletePostApi(postId: String) {
        val jsonObj = JsonObject()
        jsonObj.addProperty("post_id", postId)
        jsonObj.addProperty(
            "location_id",
            HelperMethod.getPreference(requireContext(), "location_id")
        )
        jsonObj.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        apiInterface!!.deletePost(jsonObj).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The toast needs only a context, while onResponse needs the view because it
                // updates the placeholder texts.
                if (context != null) {
                    Toast.makeText(context, getString(R.string.failure_message), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view != null) {
                    if (response.isSuccessful) {
                        // The body must be non-null and carry a status field, or !! and asInt
                        // throw here.
                        val status = response.body()!!.get("status")
                        when (status.asInt) {
                            WebConstants.FAIL -> {
                                val message = response.body()!!.get("message")
                                Toast.makeText(context, message.asString, Toast.LENGTH_SHORT).show()
                            }
                            WebConstants.SUCCESS -> {
                                for (i in 0..postArray.size - 1) {
                                    if (postArray[i].id.toString() == postId) {
                                        postArray.removeAt(i)
                                        postListAdapter!!.notifyItemRemoved(i)
                                        // The break is needed: after removeAt the indices shift,
                                        // and the range was fixed at the old size, so continuing
                                        // could read past the end.
                                        break
                                    }
                                }
                                // An emptied list shows the no-posts text; otherwise the
                                // placeholder stays hidden.
                                if (postArray.size == 0) {
                                    requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.txtNoPost).text =
                                        getString(R.string.no_posts_available)
                                } else {
                                    requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                        View.GONE
                                }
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
        })
    }

    private fun setUpObservalForApis() {
        // Handles at most one endpoint per emission: the keys are scanned and the first like or
        // inappropriate key found is dispatched, then the loop stops; other keys are ignored.
        responseObject.observe(viewLifecycleOwner, androidx.lifecycle.Observer<Map<String, retrofit2.Response<JsonObject>>> {
            if (!isResumed) return@Observer
            for (itemSet in it.keys) {
                if (itemSet == "Services_multi_language.php?Service=addPostLike") {
                    val response = it.getValue("Services_multi_language.php?Service=addPostLike")
                    manageResponseOfLikeApi(response)
                    break
                } else if (itemSet == "Services_multi_language.php?Service=markPostasInAppropriate") {
                    val response = it.getValue("Services_multi_language.php?Service=markPostasInAppropriate")
                    manageResponseOfInAppropriateApi(response)
                    break
                }
            }
        })
    }

    /**
     * Only a FAIL status or an HTTP error produces an alert; a SUCCESS status changes nothing
     * here. The response must be non-null, since !! throws otherwise.
     */
    private fun manageResponseOfLikeApi(response: Response<JsonObject>?) {
        if (context != null) {
            if (response!!.isSuccessful) {
                val status = response.body()!!.get("status")
                when (status.asInt) {
                    WebConstants.FAIL -> {
                        val message = response.body()!!.get("message").asString
                        AlertPopUP.showAlertCustom(
                            requireContext(),
                            getString(R.string.app_name),
                            message,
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
                    requireContext(),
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
     * Status 1 with isInAppropriate set shows a confirmation. The row disappears only when its
     * positive button is tapped, matched against post_Id.
     */
    private fun manageResponseOfInAppropriateApi(response: Response<JsonObject>?) {
        if (context != null) {
            if (response!!.isSuccessful) {
                val status = response.body()!!.get("status")
                when (status.asInt) {
                    WebConstants.FAIL -> {
                        val message = response.body()!!.get("message").asString
                        AlertPopUP.showAlertCustom(
                            requireContext(),
                            getString(R.string.app_name),
                            message,
                            AnimationHelper.AnimationType.FADE,
                            getString(R.string.ok),
                            null,
                            true,
                            null
                        )
                    }
                    WebConstants.SUCCESS -> {
                        // A SUCCESS while isInAppropriate is false shows nothing and keeps the
                        // row.
                        if (isInAppropriate) {
                            // post_Id is read when the button is tapped, not when the response
                            // arrived, so another inappropriate tap in between changes which row
                            // is removed.
                            val listen = View.OnClickListener {
                                when (it.id) {
                                    R.id.positiveOption -> {
                                        AlertPopUP.dismissDialog()
                                        for (i in 0..postArray.size - 1) {
                                            if (postArray[i].id == post_Id) {
                                                postArray.removeAt(i)
                                                postListAdapter!!.notifyItemRemoved(i)
                                                // Stops at the first match, because later indices
                                                // shifted after removeAt and the range still uses
                                                // the old size.
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                            AlertPopUP.showAlertCustom(
                                requireContext(),
                                getString(R.string.app_name),
                                getString(R.string.inappropriate_msg),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                true,
                                listen
                            )
                        }
                    }
                }
            } else {
                // HTTP errors only alert; the row and the stored flag stay as they were.
                AlertPopUP.showAlertCustom(
                    requireContext(),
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
     * Callers check location_id first; this method sends whatever the preference holds. userModel
     * must already be loaded, since user_id comes from userModel!!.id.
     */
    private fun getAllPostForPending() {
        requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility = View.VISIBLE
        // Please-wait text appears only for loads not started by a swipe and only over an empty
        // list, so rows already on screen stay visible while loading.
        if (!isSwiped) {
            if (pinnedArray.size <= 0) {
                requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtNoPinnes).text =
                    getString(R.string.please_wait)
            }
            if (postArray.size <= 0) {
                requireView().findViewById<TextView>(R.id.txtNoPost).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtNoPost).text =
                    getString(R.string.please_wait)
            }
        }
        val jsonObj = JsonObject()
        jsonObj.addProperty("user_id", userModel!!.id.toString())
        jsonObj.addProperty("type", HelperMethod.PostStatus.PENDING)
        jsonObj.addProperty(
            "location_id",
            HelperMethod.getPreference(requireContext(), "location_id")
        )
        jsonObj.addProperty("user_language", HelperMethod.getCurrentLanguage(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.recyclviewPinned).isClickable = true
        apiInterface!!.getAllPostByType(jsonObj).enqueue(object : Callback<JsonObject> {
            // On failure both lists keep their previous contents; only the placeholders are
            // hidden and the spinner stopped. Views are touched only while the view is there.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view != null) {
                    swipeLayout.isRefreshing = false
                    requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.txtNoPost).visibility = View.GONE
                    AlertPopUP.showAlertCustom(
                        requireContext(),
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

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view != null) {
                    requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility =
                        View.VISIBLE
                    if (response.isSuccessful) {
                        val status = response.body()!!.get("status")
                        when (status.asInt) {
                            // FAIL keeps both lists unchanged. After a swipe, a list with rows
                            // hides its placeholder and toasts the empty message, and an empty
                            // list shows the placeholder text; without a swipe, only empty lists
                            // get placeholder text.
                            WebConstants.FAIL -> {
                                if (isSwiped) {
                                    swipeLayout.isRefreshing = false
                                    if (pinnedArray.size > 0) {
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                            View.GONE
                                        Toast.makeText(
                                            context!!,
                                            getString(R.string.no_pinned),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).text =
                                            getString(R.string.no_pinned)
                                    }
                                    if (postArray.size > 0) {
                                        requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                            View.GONE
                                        Toast.makeText(
                                            context!!,
                                            getString(R.string.no_posts_available),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtNoPost).text =
                                            getString(R.string.no_posts_available)
                                    }
                                } else {
                                    if (postArray.size == 0) {
                                        requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtNoPost).text =
                                            getString(R.string.no_posts_available)
                                    }
                                    if (pinnedArray.size == 0) {
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).text =
                                            getString(R.string.no_pinned)
                                    }
                                }
                            }
                            WebConstants.SUCCESS -> {
                                val gson = Gson()
                                // A SUCCESS body must contain data.pinned_info and data.posts; if
                                // either is missing, the chained read throws on null.
                                val pinnedArr = response.body()!!
                                    .getAsJsonObject("data")
                                    .getAsJsonArray("pinned_info")
                                val pinnedType = object : TypeToken<List<PinnedModel>>() {}.type
                                // The adapter gets only a nonempty list, so after an empty result
                                // pinnedArray is empty while the pinned rows shown earlier stay in
                                // the adapter.
                                pinnedArray = gson.fromJson(pinnedArr.toString(), pinnedType)
                                if (pinnedArray.size > 0) {
                                    // The spinner is also stopped in the posts branch; a swipe
                                    // that gets no pinned items relies on that branch to stop it.
                                    swipeLayout.isRefreshing = false
                                    requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                        View.GONE
                                    pinnedListAdapter!!.setListForPinned(pinnedArray)
                                } else {
                                    if (isSwiped) {
                                        if (pinnedArray.size > 0) {
                                            Toast.makeText(
                                                context!!,
                                                getString(R.string.no_pinned),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            // After a swipe this branch only shows the
                                            // placeholder, so it keeps whatever text it held
                                            // before the swipe hid it.
                                            requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                                View.VISIBLE
                                        }
                                    } else {
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtNoPinnes).text =
                                            getString(R.string.no_pinned)
                                    }
                                }

                                val reportArr = response.body()!!
                                    .getAsJsonObject("data")
                                    .getAsJsonArray("posts")
                                val postType = object : TypeToken<List<PostModel>>() {}.type
                                // Unlike pinnedArray, postArray is replaced only by a nonempty
                                // list, so the delete and inappropriate handlers keep matching
                                // against the rows shown.
                                val posts: MutableList<PostModel> = gson.fromJson(reportArr.toString(), postType)
                                if (posts.size > 0) {
                                    postArray = posts
                                    swipeLayout.isRefreshing = false
                                    requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                        View.GONE
                                    postListAdapter!!.setListForPost(postArray)
                                } else {
                                    // An empty result is handled as status 0: the posts on screen
                                    // stay, with a toast after a swipe.
                                    if (isSwiped) swipeLayout.isRefreshing = false
                                    if (isSwiped && postArray.size > 0) {
                                        requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                            View.GONE
                                        Toast.makeText(
                                            context!!,
                                            getString(R.string.no_posts_available),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else if (postArray.size == 0) {
                                        requireView().findViewById<TextView>(R.id.txtNoPost).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.txtNoPost).text =
                                            getString(R.string.no_posts_available)
                                    }
                                }
                            }
                        }
                    } else {
                        // HTTP errors stop the spinner and alert, leaving both lists and any
                        // placeholder text as they were.
                        swipeLayout.isRefreshing = false
                        AlertPopUP.showAlertCustom(
                            requireContext(),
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

    /**
     * Creates the adapter only once, with whatever pinnedArray holds at that time (initially
     * empty). Later calls (a view made again) give the existing adapter to the new list and
     * refresh it.
     */
    private fun setUpPinnedRecyclview() {
        if (pinnedListAdapter == null) {
            pinnedListAdapter = PinnedAdapter(requireContext(), pinnedArray)
            requireView().findViewById<RecyclerView>(R.id.recyclviewPinned).adapter =
                pinnedListAdapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclviewPinned).adapter =
                pinnedListAdapter
            requireView().findViewById<RecyclerView>(R.id.recyclviewPinned).adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Builds the post adapter once with postArray, this fragment as its row-action listener, the
     * user id and the PENDING tab; later views reattach the same adapter and refresh all rows.
     */
    private fun setUpRecyclview() {
        if (postListAdapter == null) {
            postListAdapter = PostListingAdapter(requireContext(), postArray,
                this@PendingFragment, userModel!!.id, HelperMethod.PostTabs.PENDING)
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter =
                postListAdapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter =
                postListAdapter
            postListAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Each call that finds the hint true schedules a check 20000 ms (20 s) later. The runnable
     * calls requireContext/requireView, so it does nothing once the fragment's view is gone.
     */
    override fun getUserVisibleHint(): Boolean {
        if (super.getUserVisibleHint()) {
            // Handler() binds to the calling thread's looper, so the delayed check runs on the
            // thread that read the hint.
            Handler().postDelayed({
                if (!isApiCalled && view != null) {
                    if (HelperMethod.isConnected(requireContext())) {
                        requireView().findViewById<TextView>(R.id.txtNoNet).visibility = View.GONE

                        val locationId =
                            HelperMethod.getPreference(requireContext(), "location_id")
                        if (locationId.isNullOrEmpty()) {
                            AlertPopUP.showAlertCustom(
                                requireContext(),
                                getString(R.string.app_name),
                                getString(R.string.select_property_post),
                                AnimationHelper.AnimationType.FADE,
                                getString(R.string.ok),
                                null,
                                true,
                                null
                            )
                        } else {
                            getAllPostForPending()
                        }
                    } else {
                        // Offline shows the popup and no-net text and hides the main content;
                        // nothing retries it automatically.
                        HelperMethod.showInternetPopup(requireContext())
                        requireView().findViewById<TextView>(R.id.txtNoNet).visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility =
                            View.GONE
                    }
                    // Set whether or not a request was sent, so an offline or location-less check
                    // is not repeated by later hint reads or by the first tab click.
                    isApiCalled = true
                }
            }, 20000)
        }
        return super.getUserVisibleHint()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK reloads after the connectivity and location checks;
        // other result codes do nothing.
        if (resultCode == RESULT_OK) {
            if (HelperMethod.isConnected(requireContext())) {
                requireView().findViewById<TextView>(R.id.txtNoNet).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility = View.VISIBLE

                val locationId =
                    HelperMethod.getPreference(requireContext(), "location_id")
                if (locationId.isNullOrEmpty()) {
                    AlertPopUP.showAlertCustom(
                        requireContext(),
                        getString(R.string.app_name),
                        getString(R.string.select_property_post),
                        AnimationHelper.AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true,
                        null
                    )
                } else {
                    getAllPostForPending()
                }
            } else {
                HelperMethod.showInternetPopup(requireContext())
                requireView().findViewById<TextView>(R.id.txtNoNet).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility = View.GONE
            }
        }
    }

    /**
     * Receives row actions through the listener interface handed to PostListingAdapter in
     * setUpRecyclview.
     */
    override fun clickOfPostLikeOrInAppropriate(
        action: Int,
        postId: String,
        isLikedOrInAppropriate: Boolean
    ) {
        // Offline taps only show the internet popup and record nothing.
        if (HelperMethod.isConnected(requireContext())) {
            if (action == HelperMethod.PostAction.LIKE) {
                callLikePostApi(postId, isLikedOrInAppropriate, userModel)
            } else if (action == HelperMethod.PostAction.INAPPROPRIATE) {
                // Both values are stored before the request so manageResponseOfInAppropriateApi
                // can read them when the response comes back; LIKE taps do not change them, and
                // other action values are ignored.
                isInAppropriate = isLikedOrInAppropriate
                post_Id = postId
                callInAppropriatePostApi(postId, isLikedOrInAppropriate, userModel)
            }
        } else {
            HelperMethod.showInternetPopup(requireContext())
        }
    }

    /**
     * Runs only while attached and before any first load has set isApiCalled. Offline shows the
     * no-net text and hides the main content; isApiCalled is set in every case, so later tab
     * clicks do nothing.
     */
    override fun onTabClickEvent() {
        if (context != null && !isApiCalled) {
            onTabclickCall = true
            if (HelperMethod.isConnected(requireContext())) {
                requireView().findViewById<TextView>(R.id.txtNoNet).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility = View.VISIBLE
                val locationId =
                    HelperMethod.getPreference(requireContext(), "location_id")
                if (locationId.isNullOrEmpty()) {
                    AlertPopUP.showAlertCustom(
                        requireContext(),
                        getString(R.string.app_name),
                        getString(R.string.select_property_post),
                        AnimationHelper.AnimationType.FADE,
                        getString(R.string.ok),
                        null,
                        true,
                        null
                    )
                } else {
                    getAllPostForPending()
                }
            } else {
                HelperMethod.showInternetPopup(requireContext())
                requireView().findViewById<TextView>(R.id.txtNoNet).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.mainRl).visibility = View.GONE
            }
            isApiCalled = true
        }
    }
}
