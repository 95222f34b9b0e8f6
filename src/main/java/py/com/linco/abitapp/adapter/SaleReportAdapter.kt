/*
 * Lists sales for a report screen, one row per SaleReportModel. Each row shows the account, a
 * currency-prefixed amount, the invoice date, an invoice number and who the invoice is for. The
 * constructor and setListForSale fill the backing list, and getItemCount and onBindViewHolder read
 * it through the same property. Views are looked up once per holder and rewritten on every bind.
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
import py.com.linco.abitapp.model.SaleReportModel

class SaleReportAdapter(context: Context, saletList: List<SaleReportModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the list given to the constructor. setListForSale never changes it, so after a refresh
     * it can differ from what is on screen.
     */
    var saletList: List<SaleReportModel> = listOf()
    /**
     * This is the list actually displayed and counted. The init block points it at the constructor
     * list.
     */
    var _saletList: List<SaleReportModel> = listOf()
    var context: Context = context

    init {
        this.saletList = saletList
        _saletList = this.saletList
    }

    /**
     * Number of sales shown
     */
    override fun getItemCount(): Int {
        return _saletList.size
    }

    /**
     * Replaces the shown sales with [saleList] and refreshes the list.
     */
    fun setListForSale(saleList: List<SaleReportModel>) {
        this._saletList = saleList
        // Redraws every row, since the replacement list has no known relation to the previous one.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val saleReportHolder = holder as SaleReportHolder
        // Uses username when it is not null. Otherwise it joins first_name and last_name with a
        // space, so first_name "A" and last_name "B" give the invoice_to text followed by "A B".
        saleReportHolder.txtInvoiceTo.text = String.format(
            "%s %s",
            context.getString(R.string.invoice_to),
            if (_saletList[position].username != null)
                _saletList[position].username
            else
                String.format(
                    "%s %s",
                    _saletList[position].first_name,
                    _saletList[position].last_name
                )
        )
        // Puts the stored currency preference before the amount as formatted by the shared
        // formatter.
        saleReportHolder.txtSalePrice.text = String.format(
            "%s %s",
            HelperMethod.getPreference(context, "currency"),
            HelperMethod.getFormatter().format(_saletList[position].amount)
        )
        // Passes the string form of invoice_date to the helper's date formatter.
        saleReportHolder.txtInvoiceDate.text =
            HelperMethod.getFormatedDate(_saletList[position].invoice_date.toString())
        saleReportHolder.txtSaleName.text = _saletList[position].account.toString()
        // Shows the invoice_no label followed by the invoice number's string form.
        saleReportHolder.txtInvoiceNo.text = String.format(
            "%s %s",
            context.getString(R.string.invoice_no),
            _saletList[position].invoice_number.toString()
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.custom_item_sale_report, parent, false
            )
        return SaleReportHolder(itemView)
    }

    inner class SaleReportHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var txtSaleName: TextView = itemView.findViewById(R.id.txtSaleName)
        var txtSalePrice: TextView = itemView.findViewById(R.id.txtSalePrice)
        var txtInvoiceTo: TextView = itemView.findViewById(R.id.txtInvoiceTo)
        var txtInvoiceNo: TextView = itemView.findViewById(R.id.txtInvoiceNo)
        var txtInvoiceDate: TextView = itemView.findViewById(R.id.txtInvoiceDate)
    }
}
