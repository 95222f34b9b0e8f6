/*
 * Shows a list of posts, each with the author's name, how long ago it was posted, the description,
 * a like count and toggle, an inappropriate toggle and a paged media strip with a dot indicator.
 * Which controls appear depends on the tab index and on whether the post's user_id matches the
 * signed-in userId. A menu tap sends the post id to callClickcMenu observers. Like and
 * inappropriate taps go to the OnClickOfLikesOrInAppropriate callback. A like tap first changes
 * the count in postList, so the row shows it straight away.
 */
package py.com.linco.abitapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.ocpsoft.prettytime.PrettyTime

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PostModel
import py.com.linco.abitapp.pager.CirclePageIndicator

class PostListingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var postList = listOf<PostModel>()
    var context: Context
    private val userId: Int
    private val tabIndex: Int
    /**
     * Observers get the tapped post's id as a string; postValue lets the value be set from any
     * thread and keeps only the latest.
     */
    val callClickcMenu: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    var onClickOfLikesOrInAppropriate: OnClickOfLikesOrInAppropriate? = null

    /**
     * Rows read from this list until setListForPost swaps in another one.
     */
    constructor(context: Context, postLists: List<PostModel>,
                interfaceOfPostAdapter: OnClickOfLikesOrInAppropriate, userId: Int, tabIndex: Int) {
        this.context = context
        this.postList = postLists
        this.onClickOfLikesOrInAppropriate = interfaceOfPostAdapter
        this.userId = userId
        this.tabIndex = tabIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PostListingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_post_item, parent, false))
    }

    override fun getItemCount(): Int {
        return postList.size
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder builds a PostListingViewHolder for every
        // viewType.
        val holder = holderMain as PostListingViewHolder
        holder.txtName.text = String.format("%s %s", postList[position].first_name, postList[position].last_name)
        // created_date must be non-null, or the !! throws while binding.
        holder.txtDateTime.text = prettyTimeDate(PrettyTime(), postList[position].created_date!!)
        holder.txtDesc.text = postList[position].post_desc.toString()


        // On the RESOLVED tab the inappropriate toggle is always hidden. On other tabs it is
        // hidden only on the user's own posts, compared as strings, so userId 42 matches "42". The
        // likes row is left-aligned when it stands alone and centered beside the toggle.
        if (tabIndex != HelperMethod.PostTabs.RESOLVED) {
            if (postList[position].user_id == userId.toString()) {
                holder.txtInAppropriat.visibility = View.GONE
                holder.llLikes.gravity = Gravity.LEFT
            } else {
                holder.txtInAppropriat.visibility = View.VISIBLE
                holder.llLikes.gravity = Gravity.CENTER
            }
        } else {
            holder.txtInAppropriat.visibility = View.GONE
            holder.llLikes.gravity = Gravity.LEFT
        }

        // The menu shows only on the PENDING tab, and only on the user's own posts.
        if (tabIndex != HelperMethod.PostTabs.PENDING)
            holder.imgMenu.visibility = View.GONE
        else if (postList[position].user_id == userId.toString())
            holder.imgMenu.visibility = View.VISIBLE
        else
            holder.imgMenu.visibility = View.GONE



        // Only a count of 1 takes the singular "like"; 0 and above 1 take "likes".
        holder.chkLike.text = String.format("%d %s", postList[position].likes_count, if (postList[position].likes_count!! != 1) context.getString(R.string.likes) else context.getString(R.string.like))
        holder.chkLike.isChecked = postList[position].is_liked == HelperMethod.LikeDisLike.LIKE

        // Any value other than Appropriate, null included, shows as checked.
        holder.txtInAppropriat.isChecked = postList[position].is_inappropriated != HelperMethod.AppropriateInAppropriate.Appropriate


        // Each bind builds a new pager adapter. Its height is 30% of the screen, multiplied before
        // dividing so integer math keeps precision: 2000 px gives 600.
        val mAdapter = PostSlidingImageAndVideoAdapter(postList[position].post_media
                , context, false, true,
                HelperMethod.getDeviceHeight(context) * 30 / 100)
        holder.viewPagerPostImages.adapter = mAdapter
        // The indicator is attached after the adapter is set, so it counts the current pages.
        holder.indicator.setViewPager(holder.viewPagerPostImages)

        holder.indicator.fillColor = ContextCompat.getColor(context, R.color.colorPrimary)
        holder.indicator.strokeColor = ContextCompat.getColor(context, R.color.color_white)
    }

    /**
     * notifyDataSetChanged rebinds every visible row against the new list.
     */
    fun setListForPost(listPost: List<PostModel>) {
        this.postList = listPost
        notifyDataSetChanged()
    }

    /**
     * An inner class, so its listeners read the adapter's current postList, context and callback
     * at click time.
     */
    inner class PostListingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgMenu = itemView.findViewById<View>(R.id.imgMenu) as ImageView
        var viewPagerPostImages = itemView.findViewById<View>(R.id.viewPagerPostImages) as ViewPager
        var chkLike = itemView.findViewById<View>(R.id.imgLike) as CheckBox
        var txtInAppropriat = itemView.findViewById<View>(R.id.txtInAppropriat) as CheckBox
        var txtDesc = itemView.findViewById<View>(R.id.txtDesc) as TextView
        var txtName = itemView.findViewById<View>(R.id.txtName) as TextView
        var txtDateTime = itemView.findViewById<View>(R.id.txtDateTime) as TextView
        var indicator = itemView.findViewById<View>(R.id.indicator) as CirclePageIndicator
        var llLikes = itemView.findViewById<View>(R.id.llLikes) as LinearLayout

        init {
            imgMenu.setOnClickListener {
                callClickcMenu.postValue(postList[adapterPosition].id.toString())
            }
            // The image pager takes 30% of the screen height
            viewPagerPostImages.layoutParams.height = HelperMethod.getDeviceHeight(context) * 30 / 100
            chkLike.setOnClickListener {
                // When offline, a toast shows and neither the count nor the callback is touched.
                if (HelperMethod.isConnected(context)) {
                    val likePos = adapterPosition
                    // The CheckBox has already toggled when this runs, so isChecked is the new
                    // state. For example, 4 becomes 5 "likes" when checked, and 2 becomes 1 "like"
                    // when unchecked. Writing the count back to the model keeps it correct on
                    // rebind.
                    var likesCount = postList[likePos].likes_count!!
                    likesCount = if (chkLike.isChecked) likesCount + 1 else likesCount - 1
                    postList[likePos].likes_count = likesCount
                    chkLike.text = String.format("%d %s", likesCount, if (likesCount != 1) context.getString(R.string.likes) else context.getString(R.string.like))
                    onClickOfLikesOrInAppropriate!!.clickOfPostLikeOrInAppropriate(HelperMethod.PostAction.LIKE, postList[likePos].id!!, chkLike.isChecked)
                } else {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show()
                }
            }

            // Unlike the like toggle, this sends the new checked state with no connectivity check
            // and no local model change.
            txtInAppropriat.setOnClickListener {
                onClickOfLikesOrInAppropriate!!.clickOfPostLikeOrInAppropriate(HelperMethod.PostAction.INAPPROPRIATE, postList[adapterPosition].id!!, txtInAppropriat.isChecked)
            }
        }

    }

    /**
     * Reads the timestamp as UTC in "yyyy-MM-dd HH:mm:ss" form and lets PrettyTime phrase it
     * relative to now. If parsing fails, the trace is printed and a null date is passed on.
     */
    @SuppressLint("SimpleDateFormat")
    private fun prettyTimeDate(prettyTime: PrettyTime, date: String): String {
        var parsedDate: Date? = null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try {
            parsedDate = simpleDateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return prettyTime.format(parsedDate)
    }


    /**
     * The action is a HelperMethod.PostAction value, and the flag is the toggle's new checked
     * state.
     */
    interface OnClickOfLikesOrInAppropriate {
        fun clickOfPostLikeOrInAppropriate(action: Int, postId: String, isLikedOrInAppropriate: Boolean)
    }


}
