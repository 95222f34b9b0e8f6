/*
 * Hosts a two-tab report screen, month and year, whose two page fragments are chosen by the
 * "reportPosition" intent extra. onCreate builds the tab labels, toolbar, tabs and arrow
 * listeners, then selects the month tab. The arrows and every tab change go through
 * getCurrentDatePlusMonth, which moves or resets a shared Calendar, writes the label between the
 * arrows and posts the chosen date through selectedMonthOrYear. The current ViewPager page sets
 * both the step unit and the posted key, so the pager must be set up before that method runs.
 */
package py.com.linco.abitapp.activity.reportModuleActivites

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.google.android.material.tabs.TabLayout

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_report_detail.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.ReportModule.BudgetReport.MonthlyExpenseReportFragment
import py.com.linco.abitapp.adapter.PostViewPagerAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.MonthlyBudgetBarChartFragment
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.MonthlyCollectionReportFragment
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.YearlyBudgetBarChartFragment
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.YearlyCollectionReortFragment
import py.com.linco.abitapp.fragment.ReportModule.ExpenseReport.YearlyExpenseReortFragment
import py.com.linco.abitapp.fragment.ReportModule.MonthlySaleReportFragment
import py.com.linco.abitapp.fragment.ReportModule.YearlySaleReortFragment

class ReportDetailActivity : BaseActivity() {
    /**
     * Tab titles, month first; must be filled before setTabLayout, which dereferences it.
     */
    private var itemList: Array<String>? = null
    private val fragmentList: MutableList<Fragment> =
        ArrayList()
    /**
     * Single-entry map keyed "month" or "year" whose value is the selected moment as dd-MM-yyyy;
     * set via postValue, so observers get it on the main thread and may see only the latest of
     * quick successive posts.
     */
    val selectedMonthOrYear: MutableLiveData<Map<String, String>> by lazy {
        MutableLiveData<Map<String, String>>()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)
        itemList = arrayOf(
            getString(R.string.month),
            getString(R.string.year)
        )
        setUpToolbar()
        setTabLayout()
        handleNextPreviousMonth()
        // Tab custom views exist only after setTabLayout, and page 0 must be current so the label
        // below uses the month format.
        viewpagerHome.currentItem = 0
        chanageSelectedTabColor(0)
        // Passing true shows the current month without moving the calendar, then resets it to now.
        txtSelectedMonthYear.text = getCurrentDatePlusMonth(1,true)
    }

    private fun handleNextPreviousMonth() {
        imgNext.setOnClickListener {
            txtSelectedMonthYear.text = getCurrentDatePlusMonth(1,false)
        }
        imgPrevious.setOnClickListener {
            txtSelectedMonthYear.text = getCurrentDatePlusMonth(-1,false)
        }
    }

    /**
     * method to set the toolbar title and back button
     */
    private fun setUpToolbar() {
        if (intent != null) {
            // Any other report name is shown with its last character removed; "Statement of
            // Account" is shown whole.
            if (intent.getStringExtra("reportName") != "Statement of Account") {
                txtTitle.text = intent.getStringExtra("reportName")!!
                    .substring(0, intent.getStringExtra("reportName")!!.length - 1)
            } else
                txtTitle.text = intent.getStringExtra("reportName")
        }
        imgLeft.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.img_back
            )
        )
        imgLeft.setOnClickListener {
           onBackPressed()
        }
    }

    /**
     * this method is use for setup tabLayout and manage tab according to click
     */
    private fun setTabLayout() {
        tab_layout.tabGravity = TabLayout.GRAVITY_FILL
        val reportPosition = intent.getIntExtra("reportPosition", -1)

        // Each known position adds a monthly fragment then a yearly one, matching the order of
        // itemList; the statement position and unknown values add none.
        when (reportPosition) {
            Appconstant.Budget_report -> {
                fragmentList.add(
                    MonthlyBudgetBarChartFragment()
                )
                fragmentList.add(
                    YearlyBudgetBarChartFragment()
                )
            }
            Appconstant.Sale_report
            -> {
                fragmentList.add(
                    MonthlySaleReportFragment()
                )
                fragmentList.add(
                    YearlySaleReortFragment()
                )
            }

            Appconstant.Expence_report
            -> {
                fragmentList.add(
                    MonthlyExpenseReportFragment()
                )
                fragmentList.add(
                    YearlyExpenseReortFragment()
                )
            }
            Appconstant.Collection_report
            -> {
                fragmentList.add(
                    MonthlyCollectionReportFragment()
                )
                fragmentList.add(
                    YearlyCollectionReortFragment()
                )
            }
            Appconstant.Statement_report
            -> {
            }
        }

        val adapter = PostViewPagerAdapter(
            supportFragmentManager, fragmentList, itemList!!, this, tab_layout
        )
        viewpagerHome.adapter = adapter
        // Keeps one neighbour page alive, so with two pages both fragments stay created while
        // switching.
        viewpagerHome.offscreenPageLimit = 1
        tab_layout.setupWithViewPager(viewpagerHome)
        // Iterate over all tabs and set the custom view
        for (i in 0 until tab_layout.tabCount) {
            // setupWithViewPager creates one tab per adapter page, so each index in this range has
            // a tab; the views set here are the TextViews the colour methods cast.
            val tab = tab_layout.getTabAt(i)!!
            tab.customView = adapter.getTabView(i)
        }

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                /*Clear the fragment back stack when switching tabs*/
                val count = supportFragmentManager.backStackEntryCount
                // count is read once before popping, so each existing entry gets one pop request;
                // popBackStack runs asynchronously.
                for (i in 0 until count) {
                    supportFragmentManager.popBackStack()
                }
                // The page is switched before the label is rebuilt, so label and posted key follow
                // the new tab, and the calendar resets to now.
                viewpagerHome.currentItem = tab!!.position
                txtSelectedMonthYear.text = getCurrentDatePlusMonth(1,true)
                chanageSelectedTabColor(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                changeUnselectedTabColor(tab!!.position)
                txtSelectedMonthYear.text = getCurrentDatePlusMonth(1,true)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                chanageSelectedTabColor(tab!!.position)
            }
        })
        // Swiping pages selects the matching tab, which in turn runs the listener above.
        viewpagerHome.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_layout))
    }

    private fun changeUnselectedTabColor(position: Int) {
        val tab = tab_layout.getTabAt(position)!!
        val tabTextView = tab.customView as TextView?
        tabTextView!!.setTextColor(ContextCompat.getColor(this, R.color.colorText))
    }

    private fun chanageSelectedTabColor(position: Int) {
        val tab = tab_layout.getTabAt(position)!!
        val tabTextView = tab.customView as TextView?
        tabTextView!!.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }
    /**
     * Shared state for the arrows: each step adds to this calendar, and an initial call replaces
     * it with one at the current time.
     */
    private var calendar = Calendar.getInstance()
    private var date = Date()
    @SuppressLint("SimpleDateFormat")
    fun getCurrentDatePlusMonth(month:Int,isIntial:Boolean): String {
        // Page 0 steps in months, otherwise in years; from month 1, previous (-1) gives month 12
        // of the prior year because Calendar.add carries into the year.
        if (!isIntial) {
            if (viewpagerHome.currentItem == 0)
                calendar.add(Calendar.MONTH, month)
            else
                calendar.add(Calendar.YEAR, month)
        }
        val time = calendar.time
        // Month view shows the full month name with the year, year view the year alone.
        val formatter : DateFormat = if (viewpagerHome.currentItem == 0)
            SimpleDateFormat("MMMM, yyyy")
        else
            SimpleDateFormat("yyyy")
        val result = formatter.format(time)
        // After an initial call the calendar is replaced with the current time, so later arrow
        // steps start from now rather than from a previously navigated point.
        if (isIntial) {
            calendar = Calendar.getInstance()
            date = Date()
        } else {
            date = calendar.time
        }
        val dayFormat : DateFormat = SimpleDateFormat("dd-MM-yyyy")
        // The posted value formats the same moment as the label, keyed by the current page's unit.
        if (viewpagerHome.currentItem == 0)
            selectedMonthOrYear.postValue(hashMapOf("month" to dayFormat.format(time)))
        else
            selectedMonthOrYear.postValue(hashMapOf("year" to dayFormat.format(time)))
        return result
    }

}
