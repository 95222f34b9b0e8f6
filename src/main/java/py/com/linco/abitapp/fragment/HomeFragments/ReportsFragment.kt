/*
 * Shows a fixed list of report tiles, each pairing a drawable from reportImages with the name at
 * the same index in the report_array string resource. On view creation it reads the logged-in user
 * from preferences, turns off pull-to-refresh, refills the tile list, attaches the adapter, and
 * then observes the adapter's showPropertyDialog. The adapter must exist before that observation,
 * which the call order in onViewCreated ensures.
 */
package py.com.linco.abitapp.fragment.HomeFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.adapter.ReportAdapter
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.interfaces.OnTabChangeInterface
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout
import py.com.linco.abitapp.model.ReportModel
import py.com.linco.abitapp.model.UserModel

class ReportsFragment : BaseFragment() , OnTabChangeInterface {



    fun newInstance(): ReportsFragment {
        return ReportsFragment()
    }

    private lateinit var user: UserModel
    var reportModelArrayList: MutableList<ReportModel> = ArrayList()
    /**
     * Entry i pairs with entry i of report_array, so that array needs at least five names or the
     * lookup below fails.
     */
    var reportImages = intArrayOf(
            R.drawable.ic_budget_report,
            R.drawable.ic_sale_report,
            R.drawable.ic_expence_report,
            R.drawable.ic_collection_report,
            R.drawable.ic_statment_of_account)
     /**
      * Outlives the view; on a rebuilt view the same adapter and list are reused.
      */
     var reportAdapter: ReportAdapter?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = HelperMethod.getPreferenceObjectJson(context!!,
            "loggedin_user_data", UserModel::class.java) as UserModel
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclviewReport)
        recyclerView?.layoutManager = LinearLayoutManager(context)
         val swipeLayout = requireView().findViewById<SwipyRefreshLayout>(R.id.swipeLayout)
        // The list is built locally, so the refresh gesture is switched off.
        swipeLayout.isEnabled = false
        setUpRecyclviewData()
        setUpRecyclview()
        observShowPropertyData()
    }

    private fun observShowPropertyData() {
        // Tied to viewLifecycleOwner so the observer goes away with the view; the emitted string
        // is ignored, and the host must be a HomeActivity for the cast to succeed.
        reportAdapter!!.showPropertyDialog.observe(viewLifecycleOwner, Observer<String> {
            (context as HomeActivity).showPropertiesPopUp("Report")
        })
    }

    private fun setUpRecyclviewData() {
        // A rebuilt view builds the tiles again, so the list is emptied first.
        reportModelArrayList.clear()
        for (i in reportImages.indices) {
            val reportModel = ReportModel()
            reportModel.reportIcon = reportImages[i]
            reportModel.reportName = resources.getStringArray(R.array.report_array)[i]
            reportModelArrayList.add(reportModel)
        }
    }
    private fun setUpRecyclview() {
        // The adapter holds the list itself, which setUpRecyclviewData refilled in place, so
        // notifyDataSetChanged is enough before attaching it to the new RecyclerView.
        if (reportAdapter == null) {
            reportAdapter = ReportAdapter(reportModelArrayList, context!!)
        } else {
            reportAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclviewReport).adapter= reportAdapter


    }
    override fun onTabClickEvent() {

    }
}
