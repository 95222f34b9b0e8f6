/*
 * Shows one row per SaleReportModel in a RecyclerView, reusing the expense child row layout. Each
 * row gets the customer's full name, the sale amount prefixed by the stored currency preference,
 * the invoice number and the formatted invoice date. The holder strips padding and hides the image
 * once when it is created, and binding shows the divider on every row but the last.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.SaleReportModel

class StatmentMonthChildAdapter(context: Context, statementSaleList: List<SaleReportModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used in onBindViewHolder to read the currency preference for each row.
     */
    lateinit var context: Context
    /**
     * Holds the list given to the constructor, not a copy, and both item count and binding read
     * it.
     */
    var _statementSaleList: List<SaleReportModel> = emptyList()

    init {
        this.context = context
        this._statementSaleList = statementSaleList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_expense_child_view, parent, false)
        return StatmentChildViewHolder(v)
    }

    override fun getItemCount(): Int {
        return _statementSaleList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stmtChildHolder = holder as StatmentChildViewHolder
        val data =_statementSaleList[position]

        stmtChildHolder.txtExpenseName.text = data.first_name + " " + data.last_name;
        // The price text is the currency preference, one space, then the amount passed through
        // HelperMethod.formatter.
        stmtChildHolder.txtExpensePrice.text = String.format(
            "%s %s",
            HelperMethod.getPreference(context, "currency"),
            HelperMethod.formatter.format(data.sales_amount)
        )

        stmtChildHolder.txtExpenseId.text = data.invoice_number;
        // invoice_date must not be null here, because the !! throws a NullPointerException
        // otherwise.
        stmtChildHolder.txtExpenseTime.text =  HelperMethod.getFormatedDate(data.invoice_date!!);

        // The last row hides its divider line
        if (position == _statementSaleList.size - 1) {
            stmtChildHolder.line.visibility = View.GONE
        }
        else {
            // Visibility is reset here because holders are recycled. A holder that last showed the
            // final row would otherwise keep its divider hidden at another position. With 3 items,
            // positions 0 and 1 show the divider and position 2 hides it.
            stmtChildHolder.line.visibility = View.VISIBLE
        }
    }

    /**
     * Looks the views up once per holder, so binding only sets text and visibility.
     */
    inner class StatmentChildViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var txtExpenseName: TextView
        var txtExpensePrice: TextView

        var imgExpense: ImageView

        var txtExpenseTime: TextView

        var line: View

        var txtExpenseId: TextView


        init {
            line = itemView.findViewById(R.id.line)
            txtExpenseName = itemView.findViewById(R.id.txtExpenseName)
            txtExpenseId = itemView.findViewById(R.id.txtExpenseId)
            txtExpensePrice = itemView.findViewById(R.id.txtPrice)
            imgExpense = itemView.findViewById(R.id.imgExpense)
            txtExpenseTime = itemView.findViewById(R.id.txtExpenseTime)

            val rlMain = itemView.findViewById<RelativeLayout>(R.id.rlMain1)


            // These changes happen once at creation rather than on each bind, so every row of this
            // adapter gets the same zero padding and hidden image.
            rlMain.setPadding(0, 0, 0, 0)
            imgExpense.visibility = View.GONE
        }
    }
}
