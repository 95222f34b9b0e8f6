/*
 * Lists collection records, one row per record, showing the formatted collection date, the
 * property name, the payer's full name and the amount with a currency prefix. The currency comes
 * from a stored preference read on every bind, and the number is formatted by HelperMethod's
 * formatter. setList replaces the whole list reference and redraws all rows, and no item-level
 * change notifications are used.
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
import py.com.linco.abitapp.model.CollectionModel

class CollectionReportAdapter(context: Context, collectionList: List<CollectionModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var _collectionList: List<CollectionModel> = emptyList()

    init {
        _collectionList = collectionList
    }

    var context: Context = context

    override fun getItemCount(): Int {
        return _collectionList.size
    }

    /**
     * Every record must have a collection_date; the !! throws a NullPointerException during bind
     * when it is null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CollectionReportHolder).txtInvoiceDate.text =
            HelperMethod.getFormatedDate(_collectionList[position].collection_date!!)
        holder.txtCollectionName.text = _collectionList[position].property_name
        // First and last name are joined with one space; String.format writes a null part as the
        // text "null".
        holder.txtUserName.text =
            String.format("%s %s", _collectionList[position].first_name, _collectionList[position].last_name)
        // The currency preference is read again for each row, so a changed preference shows up on
        // the next bind without replacing the list.
        holder.txtCollectionPrice.text =
            String.format("%s %s", HelperMethod.getPreference(context,"currency"), HelperMethod.getFormatter().format(_collectionList[position].amount))
    }

    fun setList(collectionList: List<CollectionModel>) {
        _collectionList = collectionList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layInflater = LayoutInflater.from(parent.context)
        val itemView = layInflater.inflate(R.layout.custom_collection_report_item, parent, false)
        return CollectionReportHolder(itemView)
    }

    inner class CollectionReportHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCollectionName : TextView = itemView.findViewById(R.id.txtCollectionName)
        var txtCollectionPrice : TextView = itemView.findViewById(R.id.txtCollectionPrice)
        var txtUserName : TextView = itemView.findViewById(R.id.txtUserName)
        var txtInvoiceDate : TextView = itemView.findViewById(R.id.txtInvoiceDate)
    }
}
