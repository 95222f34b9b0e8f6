/*
 * Feeds a fixed, prebuilt list of fragments to a ViewPager by index, and builds custom tab views
 * whose titles come from itemList at the same index.
 */
package py.com.linco.abitapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import py.com.linco.abitapp.R

class PostViewPagerAdapter(fm: FragmentManager,private val fragment_list:List<Fragment>, var itemList: Array<String>, var context: Context, var tab_layout: TabLayout ) :FragmentStatePagerAdapter(fm) {

    @SuppressLint("InflateParams")
    fun getTabView(position: Int): View {
        val tabs = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, tab_layout,
            false)
        val tvTabTitle = tabs.findViewById<TextView>(R.id.tvTabText)
        tvTabTitle.textSize= 16F
        tvTabTitle.text = itemList[position]
        tvTabTitle.setTextColor(ContextCompat.getColor(context,R.color.colorBlack))
        tvTabTitle.alpha=0.8F
        return tabs
    }


    /**
     * Returns the prebuilt fragment instead of creating a new one, so the page count and order
     * follow fragment_list.
     */
    override fun getItem(position: Int):Fragment {
        return fragment_list[position]
    }

    override fun getCount(): Int {
        return fragment_list.size
    }

    fun getFrgamentAtPosition(position: Int): Fragment {
        return fragment_list.get(position)
    }


}
