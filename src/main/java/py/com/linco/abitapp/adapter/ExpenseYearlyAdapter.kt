/*
 * Shows expense records in a RecyclerView, one row each with supplier, amount with a currency
 * prefix, bill number, account, formatted bill date and an attachment image loaded by Picasso. The
 * rows are read from _expenseList, which getItemCount and onBindViewHolder share and setList
 * replaces before redrawing every row. Each view holder sizes its image square from the device
 * width when it is created. Tapping the image opens DisplayExpenseActivity with the attachment
 * URL, but only when the record has an attachment name.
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

class ExpenseYearlyAdapter (var context: Context, var expenseList: List<ExpenseModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    /**
     * Starts as the constructor list; setList replaces only this reference, so expenseList keeps
     * the list passed at construction.
     */
    var _expenseList = expenseList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_yearly_expense_report, parent, false)
        return ExpenseChildViewHolder(view)
    }


    fun setList(list: List<ExpenseModel>) {
        this._expenseList = list
        // Redraws all rows because the new list may differ in both size and content.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return _expenseList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val childHolder = holder as ExpenseChildViewHolder

        val model = _expenseList[position]

        childHolder.txtExpenseName.text = model.supplier
        // The currency preference, a space, then the formatter's text for amount; the preference
        // is read again on every bind.
        childHolder.txtExpensePrice.text = String.format("%s %s",HelperMethod.getPreference(context,"currency"),HelperMethod.formatter.format(model.amount))
        childHolder.txtExpenseId.text = model.bill_number
        childHolder.txtExpesneCat.text = model.account
        // bill_date is forced non-null, so a record without a date throws here.
        childHolder.txtExpenseTime.text = HelperMethod.getFormatedDate(model.bill_date!!)

        // Built even when image_attachment is null or empty, in which case the row loads the path
        // with nothing after the folder.
        val imageUrl = "https://admin.app-host.example/uploads/expense_attachments/${model.image_attachment}"
        Picasso.get().load(imageUrl)
            .placeholder(R.drawable.img_placeholder).into(childHolder.imgExpense)

    }

    inner class ExpenseChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtExpenseName: TextView = itemView.findViewById(R.id.txtExpenseName)
        var txtExpenseId: TextView = itemView.findViewById(R.id.txtExpenseId)
        var txtExpensePrice: TextView = itemView.findViewById(R.id.txtExpensePrice)
        var imgExpense: ImageView = itemView.findViewById(R.id.imgExpense)
        var txtExpenseTime: TextView = itemView.findViewById(R.id.txtExpenseTime)
        var txtExpesneCat: TextView = itemView.findViewById(R.id.txtExpesneCat)

        init {
            // Integer math gives 23% of device width; for example, 1080 * 23 / 100 = 248 pixels,
            // used for both width and height.
            imgExpense.layoutParams.width = ((HelperMethod.getDeviceWidth(context) * 23) / 100)
            imgExpense.layoutParams.height = ((HelperMethod.getDeviceWidth(context) * 23) / 100)

            imgExpense.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read at tap time, so the row's current item is used even
                    // after the list has changed.
                    if (!_expenseList[adapterPosition].image_attachment.isNullOrEmpty()) {
                        val intent: Intent = Intent(context, DisplayExpenseActivity::class.java)
                        intent.putExtra(
                            "IMAGE",
                            "https://admin.app-host.example/uploads/expense_attachments/${_expenseList[adapterPosition].image_attachment}"
                        )
                        context.startActivity(intent)
                    }
                }
            })
        }
    }
}
