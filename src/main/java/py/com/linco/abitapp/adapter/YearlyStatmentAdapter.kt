/*
 * Lists yearly statement rows in a RecyclerView, inflating one custom_statment_report_year view
 * per DisplayStatementYearModel. Binding copies the display date, property name and total price
 * into three text views. The price is shown with plain toString, with no currency prefix or number
 * formatting.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.model.DisplayStatementYearModel

class YearlyStatmentAdapter(context: Context, displayList: List<DisplayStatementYearModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var displayList: List<DisplayStatementYearModel> = emptyList()
    /**
     * Points at the same list object as displayList, not a copy. Item count and binding read this
     * field, so reassigning displayList alone after construction does not change what is shown.
     */
    var _displayList: List<DisplayStatementYearModel> = emptyList()
    init {
        this.displayList = displayList
        _displayList = this.displayList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_statment_report_year, parent, false)
        return StatmentViewHolder(v)
    }

    override fun getItemCount(): Int {
        return _displayList.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stmtHolder = holder as StatmentViewHolder
        val data = _displayList[position]
        stmtHolder.txtStatmentMonth.text = data.displayDate
        stmtHolder.txtStatmentCat.text = data.propertyName
        // toString gives the raw value, so how the digits and decimals look depends on the type of
        // totalPrice rather than on any app formatter.
        stmtHolder.txtStatmentPrice.text = data.totalPrice.toString()
    }

    inner class StatmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtStatmentMonth: TextView
        var txtStatmentCat: TextView
        var txtStatmentPrice: TextView
        init {
            txtStatmentMonth = itemView.findViewById(R.id.txtStatmentMonth)
            txtStatmentCat = itemView.findViewById(R.id.txtStatmentCat)
            txtStatmentPrice = itemView.findViewById(R.id.txtStatmentPrice)
        }
    }

}
