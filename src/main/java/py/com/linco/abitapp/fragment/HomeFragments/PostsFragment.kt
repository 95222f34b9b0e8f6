/*
 * Shows posts in three tabs (pending, in progress, resolved) that share a ViewPager backed by
 * PostViewPagerAdapter, and puts an add button in the toolbar that opens AddPostActivity. The page
 * fragments and the adapter belong to the fragment instance, not to its view, so a rebuilt view
 * reuses them. Selecting or reselecting a tab clears the back stack of the manager that holds this
 * fragment, moves the pager, recolours the tab and calls onTabClickEvent on that page. A
 * successful add-post result is passed only to the pending page.
 */
package py.com.linco.abitapp.fragment.HomeFragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_posts.view.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.post.AddPostActivity
import py.com.linco.abitapp.adapter.PostViewPagerAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.fragment.Post.InprogressFragment
import py.com.linco.abitapp.fragment.Post.PendingFragment
import py.com.linco.abitapp.fragment.Post.ResolvedFragment
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.interfaces.OnTabChangeInterface

class PostsFragment : BaseFragment(), OnTabChangeInterface {
    private var mPageAdapter: PostViewPagerAdapter? = null
    /**
     * Tab titles, filled in onViewCreated before setTabLayout, which needs them non-null to build
     * the adapter.
     */
    private var itemList: Array<String>? = null

    private var fragmentList: MutableList<Fragment>? = ArrayList<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This has to run before setTabLayout, because the adapter is built from itemList!!.
        itemList = arrayOf(getString(R.string.pending), getString(R.string.inprogress), getString(R.string.resolved))
        setUpToolBar()
        setTabLayout()
        requireView().viewpagerPost.currentItem = HelperMethod.PostTabs.PENDING

        // The starting tab is coloured directly here, not left to the tab listeners.
        chanageSelectedTabColor(HelperMethod.PostTabs.PENDING, requireView().tab_layout_post)

    }

    private fun setUpToolBar() {
        requireView().imgLeft.visibility = View.INVISIBLE
        requireView().txtTitle.text = getString(R.string.posts)
        requireView().imgRight.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_add))
        requireView().imgRight.setOnClickListener {
            // The request is started on the activity, so the result goes to the activity's
            // onActivityResult first. The activity!! call throws if the fragment is detached.
            activity!!.startActivityForResult(Intent(context, AddPostActivity::class.java),
                    Appconstant.REQEST_ADD_POST)
        }
    }

    /**
     * Holds the page that was last told about a tab event. Every page must implement onTabClick,
     * or the casts below throw ClassCastException.
     */
    private var onTabClickListnere: onTabClick? = null

    private fun setTabLayout() {
        requireView().tab_layout_post.tabGravity = TabLayout.GRAVITY_FILL
        // Made once: when the view is made again, the new pager gets the same adapter, which still
        // holds these pages.
        if (fragmentList!!.isEmpty()) {
            fragmentList!!.add(PendingFragment())
            fragmentList!!.add(InprogressFragment())
            fragmentList!!.add(ResolvedFragment())
            mPageAdapter = PostViewPagerAdapter(childFragmentManager, fragmentList!!, itemList!!, requireContext(), requireView().tab_layout_post)
        }
        // Points a reused adapter at the tab layout of the current view instead of the one from
        // the view it was first built with.
        mPageAdapter!!.tab_layout = requireView().tab_layout_post

        requireView().viewpagerPost.adapter = mPageAdapter
        // A limit of 2 with three pages keeps all three page fragments alive, whichever tab is
        // shown.
        requireView().viewpagerPost.offscreenPageLimit = 2
        requireView().tab_layout_post.setupWithViewPager(requireView().viewpagerPost)

        // setupWithViewPager creates the tabs from the adapter, so custom tab views can only be
        // attached after it.
        for (i in 0 until requireView().tab_layout_post.tabCount) {
            val tabData = requireView().tab_layout_post.getTabAt(i)!!
            tabData.customView = mPageAdapter!!.getTabView(i)
        }
        requireView().tab_layout_post.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Each popBackStack call queues one pop, so calling it entryCount times removes
                // every screen pushed over this one before the tab is shown.
                val entryCount: Int = fragmentManager!!.getBackStackEntryCount()
                for (i in 0 until entryCount) {
                    fragmentManager!!.popBackStack()
                }
                requireView().viewpagerPost.currentItem = tab!!.position
                chanageSelectedTabColor(tab.position, requireView().tab_layout_post)
                // Reselecting the current tab does the same as selecting it, so the page receives
                // onTabClickEvent again.
                onTabClickListnere = fragmentList!![tab.position] as onTabClick
                onTabClickListnere!!.onTabClickEvent()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                changeUnselectedTabColor(tab!!.position, requireView().tab_layout_post)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val entryCount: Int = fragmentManager!!.getBackStackEntryCount()
                for (i in 0 until entryCount) {
                    fragmentManager!!.popBackStack()
                }
                requireView().viewpagerPost.currentItem = tab!!.position
                chanageSelectedTabColor(tab.position, requireView().tab_layout_post)
                onTabClickListnere = fragmentList!![tab.position] as onTabClick
                onTabClickListnere!!.onTabClickEvent()
            }
        })

        // Keep the selected tab in sync when the pager is swiped
        requireView().viewpagerPost.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().tab_layout_post)
        )
    }

    /**
     * Callback each page fragment implements to react when its tab is selected or reselected.
     */
    interface onTabClick {
        fun onTabClickEvent()
    }

    /**
     * Whichever tab is showing, only the first page (the pending one) is notified. An empty list
     * does nothing.
     */
    override fun onTabClickEvent() {
        if (fragmentList != null && fragmentList!!.size != 0) {
            onTabClickListnere = fragmentList!!.get(0) as onTabClick
            onTabClickListnere!!.onTabClickEvent()
        }
    }

    /**
     * Only RESULT_OK is acted on. The result goes, with its original request code, to the
     * adapter's page 0 when that page is a PendingFragment; other pages never receive it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("PostFrgamnet", "ON_ACTIVITY_RESULT")
        if (resultCode == Activity.RESULT_OK) {
            val entry = mPageAdapter!!.getFrgamentAtPosition(0)
            if (entry is PendingFragment) {
                entry.onActivityResult(requestCode, resultCode, data)
            }
            Log.e("HOMESCREEN", "ON_ACTIVITY_RESULT : RESLT OK")
        }
    }
}
