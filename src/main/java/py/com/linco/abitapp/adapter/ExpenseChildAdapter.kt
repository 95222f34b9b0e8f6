/*
 * Lists the expenses of one group inside a parent row: supplier, bill number, formatted bill date,
 * amount after the currency preference, and a remote attachment thumbnail loaded with Picasso.
 * Each holder sizes its thumbnail as a square of 17% of the device width. Tapping a row whose
 * attachment name is non-empty opens DisplayExpenseActivity with the full attachment URL in the
 * "IMAGE" extra. The divider line is hidden on the last row.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.reportModuleActivites.DisplayExpenseActivity
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.ExpenseModel

class ExpenseChildAdapter(var context: Context, expenseList: List<ExpenseModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var expenseList: List<ExpenseModel> = ArrayList()
    /**
     * Both fields get the constructor list; _expenseList drives the count, the binding and the
     * click handling.
     */
    var _expenseList: List<ExpenseModel> = ArrayList()

    init {
        this.expenseList = expenseList
        _expenseList = expenseList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_expense_child_view, parent, false)
        return ExpenseChildViewHolder(v)
    }

    override fun getItemCount(): Int {
        return _expenseList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ExpenseChildViewHolder
        val expenseModel: ExpenseModel = _expenseList[position]
        viewHolder.txtExpenseName.text = expenseModel.supplier
        viewHolder.txtExpensePrice.text = String.format(
            "%s %s",
            HelperMethod.getPreference(context, "currency"),
            HelperMethod.formatter.format(expenseModel.amount)
        )
        viewHolder.txtExpenseId.text = expenseModel.bill_number
        // bill_date!! throws if the expense has no bill date.
        viewHolder.txtExpenseTime.text =
            HelperMethod.getFormatedDate(expenseModel.bill_date!!)
        //Handle last item
        if (position == _expenseList.size - 1) {
            // Both branches set visibility because a recycled holder may bring the other state;
            // with 3 items only position 2 hides its divider.
            viewHolder.line.visibility = View.GONE
        } else {
            viewHolder.line.visibility = View.VISIBLE
        }

        //Set image
        val img_attachment: String =
            "https://admin.app-host.example/uploads/expense_attachments/" + expenseModel.image_attachment
        // Picasso shows img_placeholder until the image at the upload base path plus the
        // attachment name loads into this holder's ImageView.
        Picasso.get().load(img_attachment).placeholder(R.drawable.img_placeholder)
            .into(viewHolder.imgExpense)
    }

    inner class ExpenseChildViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var txtExpenseName: TextView = itemView.findViewById(R.id.txtExpenseName)
        var txtExpenseId: TextView = itemView.findViewById(R.id.txtExpenseId)
        var txtExpensePrice: TextView = itemView.findViewById(R.id.txtPrice)
        var imgExpense: ImageView = itemView.findViewById(R.id.imgExpense)
        var txtExpenseTime: TextView = itemView.findViewById(R.id.txtExpenseTime)
        var line: View = itemView.findViewById(R.id.line)

        init {
            // Integer arithmetic: a 1080-pixel-wide device gives 1080 * 17 / 100 = 183 pixels for
            // both width and height.
            imgExpense.getLayoutParams().width = HelperMethod.getDeviceWidth(context) * 17 / 100
            imgExpense.getLayoutParams().height = HelperMethod.getDeviceWidth(context) * 17 / 100

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the viewer only when the attachment name is non-null and non-empty.
                    if (_expenseList[adapterPosition].image_attachment != null && _expenseList[adapterPosition].image_attachment!!.length != 0) {
                        val intentDisplayExpense =
                            Intent(context, DisplayExpenseActivity::class.java)

                        // Builds the same URL as onBindViewHolder, so the viewer gets the image
                        // the thumbnail came from.
                        intentDisplayExpense.putExtra(
                            "IMAGE", "https://admin.app-host.example/uploads/expense_attachments/"
                                    + _expenseList[adapterPosition].image_attachment
                        )
                        context.startActivity(intentDisplayExpense)
                    }
                }
            })
        }
    }
}
