/*
 * Fills RecyclerView rows from a list of collection records. onCreateViewHolder inflates a
 * custom_collection_report_item row, and its holder looks up the four text views once.
 * onBindViewHolder writes the record at that position into them, and setList swaps the list that
 * the other methods read.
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
import py.com.linco.abitapp.model.StatmentCollectionModel

/**
 * The collections of a monthly statement: date, property, payer name and amount prefixed by the
 * stored currency, in the same row as CollectionReportAdapter.
 */
class StatementCollectionAdapter(context: Context, statementCollectionList: List<StatmentCollectionModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var _statementCollectionList: List<StatmentCollectionModel> = statementCollectionList

    var context: Context = context

    override fun getItemCount(): Int {
        return _statementCollectionList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! throws for a record whose collection_date is null; a date that does not parse as
        // yyyy-MM-dd is shown as it came.
        val collection = _statementCollectionList[position]
        (holder as StatementCollectionHolder).txtInvoiceDate.text =
            HelperMethod.getFormatedDate(collection.collection_date!!)
        holder.txtCollectionName.text = collection.property_name
        // First and last name are joined by one space; %s prints a null part as the word null.
        holder.txtUserName.text = String.format("%s %s", collection.first_name, collection.last_name)
        // The currency is read from preferences on every bind and is empty when none is stored;
        // the amount uses the shared #,##0.## format, so 1234.5 shows as 1,234.5 in an English
        // locale.
        holder.txtCollectionPrice.text = String.format(
            "%s %s",
            HelperMethod.getPreference(context, "currency"),
            HelperMethod.getFormatter().format(collection.amount)
        )
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    fun setList(statementCollectionList: List<StatmentCollectionModel>) {
        _statementCollectionList = statementCollectionList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_collection_report_item, parent, false)
        return StatementCollectionHolder(itemView)
    }

    inner class StatementCollectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCollectionName: TextView = itemView.findViewById(R.id.txtCollectionName)
        var txtCollectionPrice: TextView = itemView.findViewById(R.id.txtCollectionPrice)
        var txtUserName: TextView = itemView.findViewById(R.id.txtUserName)
        var txtInvoiceDate: TextView = itemView.findViewById(R.id.txtInvoiceDate)
    }
}
