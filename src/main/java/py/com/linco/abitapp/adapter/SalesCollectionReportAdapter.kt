/*
 * Lists the transactions of one report, marking each as a collection or a sale. It is built by the
 * report adapter with a fixed list, and the list is never replaced afterwards. For each row,
 * binding picks the sign, the date field and the type label from the transaction's type.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.TransactionModel

class SalesCollectionReportAdapter(
  arrayOfTransaction: List<TransactionModel>,
  context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  var arrayOfTransaction: List<TransactionModel> = listOf()
  var context: Context = context

  init {
    this.arrayOfTransaction = arrayOfTransaction
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.custom_collection_sale_report_ietm, parent, false)
    return CollectionSaleViewHolder(itemView)
  }

  override fun getItemCount(): Int {
    return arrayOfTransaction.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val collectionViewHolder = holder as CollectionSaleViewHolder
    // Only the exact, case-sensitive type "Collection" counts as a collection. Any other value,
    // including null, is shown as a sale.
    if (arrayOfTransaction[position].type == "Collection") {
      // Collections get a leading "- ", so an amount shows as "- " followed by the currency and
      // the formatted amount.
      collectionViewHolder.txtAmount.text = String.format("- %s %s",
        HelperMethod.getPreference(context, "currency"),HelperMethod.getFormatter().format(arrayOfTransaction[position].amount).toString()
      )
      // Collections take their date from collection_date. A null date sets the text to null, which
      // clears it so a recycled row keeps no old date.
      collectionViewHolder.txtDate.text = if (arrayOfTransaction[position].collection_date != null) HelperMethod.getFormatedDateForReports(arrayOfTransaction[position].collection_date!!) else null
      collectionViewHolder.txtType.text = context.getString(R.string.collections)
    } else {
      // Sales get a leading "+ " and take their date from invoice_date. All three views are set in
      // both branches, so no value survives from a previous binding.
      collectionViewHolder.txtAmount.text = String.format("+ %s %s",
        HelperMethod.getPreference(context, "currency"),
        HelperMethod.getFormatter().format(arrayOfTransaction[position].amount).toString()
      )
      collectionViewHolder.txtDate.text = if (arrayOfTransaction[position].invoice_date != null) HelperMethod.getFormatedDateForReports(arrayOfTransaction[position].invoice_date!!) else null
      collectionViewHolder.txtType.text = context.getString(R.string.sales)
    }
  }

  inner class CollectionSaleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var txtType: TextView = itemView.findViewById(R.id.txtType)
    var txtDate: TextView = itemView.findViewById(R.id.txtDate)
    var txtAmount: TextView = itemView.findViewById(R.id.txtAmount)
  }
}
