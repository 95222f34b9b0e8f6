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
import py.com.linco.abitapp.model.BudgetModel

/**
 * The budget part of a monthly statement, in the same row as ExpenseAdapter: one row per account
 * with the total of its sales and a nested list of those sales (StatmentMonthChildAdapter). An
 * account with more than two sales shows the first two until "show more" is tapped.
 */
class StatmentMonthAdapter(var context: Context, budgetList: List<BudgetModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var _budgetList: List<BudgetModel> = budgetList
    /**
     * Positions of the rows showing all their sales.
     */
    private val expandedRows = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_expense_report, parent, false)
        return StatmentMonthViewHolder(v)
    }

    override fun getItemCount(): Int {
        return _budgetList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StatmentMonthViewHolder
        val budget = _budgetList[position]
        val sales = budget.statement_sales

        viewHolder.txtExpesneCat.text = budget.account
        // Sum of the account's sales, e.g. 200.0 and 300.0 give "<currency> 500".
        var totalPrice = 0.0
        for (sale in sales) {
            totalPrice += sale.sales_amount ?: 0.0
        }
        viewHolder.txtExpensePrice.text = String.format(
            "%s %s",
            HelperMethod.getPreference(context, "currency"),
            HelperMethod.formatter.format(totalPrice)
        )

        val expanded = expandedRows.contains(position)
        if (sales.size > 2) {
            viewHolder.txtExpandeCollaps.visibility = View.VISIBLE
            viewHolder.txtExpandeCollaps.text =
                context.getString(if (expanded) R.string.show_less else R.string.show_more)
        } else {
            viewHolder.txtExpandeCollaps.visibility = View.GONE
        }
        viewHolder.recyclerViewExpense.adapter = StatmentMonthChildAdapter(
            context,
            if (sales.size > 2 && !expanded) sales.subList(0, 2) else sales
        )
    }

    /**
     * Shows the given list; every row starts collapsed again.
     */
    fun setList(budgetList: List<BudgetModel>) {
        _budgetList = budgetList
        expandedRows.clear()
        notifyDataSetChanged()
    }

    inner class StatmentMonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtExpesneCat: TextView = itemView.findViewById(R.id.txtExpesneCat)
        var txtExpensePrice: TextView = itemView.findViewById(R.id.txtExpensePrice)
        var recyclerViewExpense: RecyclerView = itemView.findViewById(R.id.recyclerViewExpense)
        var txtExpandeCollaps: TextView = itemView.findViewById(R.id.txtExpandeCollaps)

        init {
            recyclerViewExpense.layoutManager = LinearLayoutManager(context)
            txtExpandeCollaps.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if (!expandedRows.remove(position)) expandedRows.add(position)
                    notifyItemChanged(position)
                }
            }
        }
    }
}
