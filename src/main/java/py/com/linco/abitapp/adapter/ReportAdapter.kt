/*
 * Lists the available reports as name-and-icon rows and opens the chosen one on tap. A click first
 * checks the stored "property_id" preference; when it is empty, a dialog asks the user to pick a
 * property, and its positive button posts "show" to showPropertyDialog for an observer outside the
 * adapter to react to. With a property set, the row at Appconstant.Statement_report opens its own
 * screen and every other row opens ReportDetailActivity with the report name and position as
 * extras.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.fragment.ReportModule.StatmentReport.SalesCollectionReportFragment
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.ReportModel

class ReportAdapter(var arrayOfReports: List<ReportModel>, var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created on first access; postValue hands the value to the main thread later, so it can be
     * posted from any thread.
     */
    val showPropertyDialog: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_report_item, parent, false)
        return ReportHolder(view)
    }
    override fun getItemCount(): Int {
        return arrayOfReports.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReportHolder).apply {
            txtReportName.text = arrayOfReports[position].reportName
            // A null reportIcon throws a NullPointerException during binding, so every ReportModel
            // needs a drawable resource id.
            imgReportIcon.setImageDrawable(ContextCompat.getDrawable(context,
                    arrayOfReports[position].reportIcon ?: throw NullPointerException()))
        }
    }

    inner class ReportHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var txtReportName: TextView = itemView.findViewById(R.id.txtReportName)
        var imgReportIcon: ImageView = itemView.findViewById(R.id.imgReportIcon)
        init {
            // Set once per holder; it reads adapterPosition at click time, so it follows whichever
            // row the holder currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (HelperMethod.getPreference(context, "property_id").isEmpty()){
                        // Handles both dialog buttons by view id; a click from any other id leaves
                        // the dialog open.
                        val listener = View.OnClickListener {
                            when (it.id){
                                R.id.negativeOption -> AlertPopUP.dismissDialog()
                                R.id.positiveOption -> {
                                    // The posted value only signals that a property picker should
                                    // be shown; the dialog is closed right after.
                                    showPropertyDialog.postValue("show")
                                    AlertPopUP.dismissDialog()
                                }
                            }
                        }
                        AlertPopUP.showAlertCustom(context, context.getString(R.string.app_name),
                                context.getString(R.string.select_property), AnimationHelper.AnimationType.FADE,
                                context.getString(R.string.select_property_btn),
                                context.getString(R.string.cancel), false, listener)
                    } else {
                        // Only this position goes to the statement screen, and it receives just
                        // the report name, while the detail screen also receives the position to
                        // pick which report to show.
                        if (adapterPosition == Appconstant.Statement_report) {
                            val intent = Intent(context, SalesCollectionReportFragment::class.java)
                            intent.putExtra("reportName", arrayOfReports[adapterPosition].reportName)
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, ReportDetailActivity::class.java)
                            intent.putExtra("reportName", arrayOfReports[adapterPosition].reportName)
                            intent.putExtra("reportPosition", adapterPosition)
                            context.startActivity(intent)
                        }
                    }
                }
            })
        }
    }
}
