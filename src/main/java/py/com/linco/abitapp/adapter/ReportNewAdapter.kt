/*
 * Shows one row per account report, with the property name, a total amount prefixed by the saved
 * currency, and a nested list of that report's transactions. When a row has transactions, binding
 * creates a SalesCollectionReportAdapter for them and stores it on the row's holder. A row with no
 * transactions shows a no-transaction label instead of the nested list. setListForReports swaps
 * the backing list and redraws every row.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.AccountModelTransaction

class ReportNewAdapter(context: Context,arrayOfReports: List<AccountModelTransaction>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  var context: Context = context
  /**
   * Holds the rows that are shown. The constructor sets it first, and setListForReports replaces
   * it later.
   */
  var _arrayOfReports: List<AccountModelTransaction> = listOf()

  init {
    this._arrayOfReports = arrayOfReports
  }

  /**
   * Replaces the shown reports with [reportList] and refreshes the list.
   */
  fun setListForReports(reportList: List<AccountModelTransaction>) {
    this._arrayOfReports = reportList
    // Redraws all rows, because the new list may differ in length and content from the old one.
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.custom_statement_of_account_report_item, parent, false)
    return ReportViewHolder(itemView)
  }

  override fun getItemCount(): Int {
    return _arrayOfReports.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val reportViewHolder = holder as ReportViewHolder
    // Chooses between the nested list and the no-transaction label from the size of this report's
    // own transactions list.
    if (_arrayOfReports[position].transactions.isNotEmpty()) {
      reportViewHolder.txtNoTransaction.visibility = View.GONE
      reportViewHolder.recyclerViewItmes.visibility = View.VISIBLE
      // Creates a fresh vertical layout manager and a new nested adapter on each bind, so a
      // recycled row never keeps the previous report's transactions.
      reportViewHolder.recyclerViewItmes.layoutManager = LinearLayoutManager(context)
      reportViewHolder.salesCollectionReportAdapter = SalesCollectionReportAdapter(_arrayOfReports[position].transactions, context)
    }else {
      reportViewHolder.txtNoTransaction.visibility = View.VISIBLE
      reportViewHolder.recyclerViewItmes.visibility = View.GONE
    }
    // Runs in both branches. For an empty report it reattaches whatever adapter the recycled
    // holder already has, or null if it never had one. The inner list stays hidden either way.
    reportViewHolder.recyclerViewItmes.adapter = reportViewHolder.salesCollectionReportAdapter
    reportViewHolder.txtPropertyName.text = _arrayOfReports[position].property_name
    // Puts the currency preference and the formatted total together, separated by one space.
    reportViewHolder.txtAmount.text = String.format("%s %s",
      HelperMethod.getPreference(context, "currency"),
      HelperMethod.getFormatter().format(_arrayOfReports[position].totalAmount).toString())
  }

  inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Stays null until this holder is first bound to a report that has transactions.
     */
    var salesCollectionReportAdapter: SalesCollectionReportAdapter? = null
    var txtPropertyName: TextView = itemView.findViewById(R.id.txtPropertyName)
    var txtAmount: TextView = itemView.findViewById(R.id.txtAmount)
    var recyclerViewItmes: RecyclerView = itemView.findViewById(R.id.recyclerViewStatementReports)
    var txtNoTransaction: TextView = itemView.findViewById(R.id.txtNoTransaction)
  }

}
