/*
 * Shows one row per expense group, with the group's account name, the total of its amounts after
 * the currency preference, and a nested list of its expenses. Each row looks up its group by
 * keys[position] in the map. Groups with more than two expenses get a show more/less toggle, and
 * while collapsed they list only their first two expenses. Each group's expanded state lives in
 * expandedKeys, keyed by group, so it is not lost when row holders are recycled. A click updates
 * that set and calls notifyDataSetChanged, and the rebind builds a new ExpenseChildAdapter with
 * the matching slice.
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
import py.com.linco.abitapp.ReportModule.BudgetReport.MonthlyExpenseReportFragment
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.ExpenseModel

class ExpenseAdapter(
    var context: Context,
    expenseHashMap: Map<String, List<ExpenseModel>>,
    keys: List<String>,
    fragment: MonthlyExpenseReportFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * keys and _keys are both assigned the constructor list in init; keys is the one read when
     * binding and clicking.
     */
    var keys: List<String> = ArrayList()
    var _keys: List<String> = ArrayList()
    var fragment: MonthlyExpenseReportFragment
    /**
     * Maps each group key to that group's expenses; it is nullable but is assigned in init.
     */
    var _expenseHashMap: Map<String, List<ExpenseModel>>? = null
    // Keys of the expanded groups: a recycled row holder takes its group's state from here.
    private val expandedKeys = HashSet<String>()

    init {
        this.keys = keys
        _keys = keys
        _expenseHashMap = expenseHashMap
        this.fragment = fragment
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_expense_report, parent, false)

        return ExpenseViewHolder(v)
    }

    override fun getItemCount(): Int {
        // The row count is the number of map entries, while rows are looked up through keys, so
        // keys must list each map key at its row's position.
        return _expenseHashMap!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ExpenseViewHolder
        // Each bind gives the nested list a new LinearLayoutManager, which lays out vertically by
        // default.
        viewHolder.recyclerViewExpense.layoutManager = LinearLayoutManager(context)

        // getValue throws NoSuchElementException if the key is not in the map.
        val expenseList = _expenseHashMap!!.getValue(keys[position])
        var totalprice = 0.0

        // The toggle is only useful above two expenses, because the collapsed view shows two: 3
        // expenses show it, while 2 hide it and list both.
        if (expenseList.size > 2) {
            viewHolder.txtExpandeCollaps.visibility = View.VISIBLE
        } else {
            viewHolder.txtExpandeCollaps.visibility = View.GONE
        }

        // The first expense gives the group's title, so each group list must be non-empty.
        val expenseModel = expenseList[0]
        viewHolder.txtExpesneCat.text = expenseModel.account

        // Sums every amount in the group, and amount!! throws if an amount is null; for example
        // 12.5 and 7.5 give 20.0, shown after the currency preference.
        for (index in expenseList.indices) {
            val price: Double = _expenseHashMap!!.getValue(keys[position])[index].amount!!
            totalprice += price
        }


        viewHolder.txtExpensePrice.text = String.format(
            "%s %s",
            HelperMethod.getPreference(context, "currency"),
            HelperMethod.formatter.format(totalprice)
        )

        /*Set child Adaoter to recylerview */
        viewHolder.txtExpandeCollaps.tag = (keys[position] in expandedKeys).toString()
        viewHolder.txtExpandeCollaps.text = context.getString(if (keys[position] in expandedKeys) R.string.show_less else R.string.show_more)

        // The tag was set from expandedKeys just above, so "false" means collapsed; subList(0, 2)
        // is a view of the first two expenses.
        if (viewHolder.txtExpandeCollaps.tag == "false" && expenseList.size > 2) {
            viewHolder.expenseAdapter = ExpenseChildAdapter(context, expenseList.subList(0, 2))

        } else {
            viewHolder.expenseAdapter = ExpenseChildAdapter(context, expenseList)

        }
        viewHolder.recyclerViewExpense.adapter = viewHolder.expenseAdapter


    }

    /**
     * Inner, so the click handler can reach context, keys, expandedKeys and notifyDataSetChanged.
     */
    inner class ExpenseViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var txtExpesneCat: TextView
        var txtExpensePrice: TextView
        var recyclerViewExpense: RecyclerView
        var txtExpandeCollaps: TextView
        var expenseAdapter: ExpenseChildAdapter? = null

        init {
            this.txtExpensePrice = itemView.findViewById(R.id.txtExpensePrice)
            this.txtExpesneCat = itemView.findViewById(R.id.txtExpesneCat)
            this.recyclerViewExpense = itemView.findViewById(R.id.recyclerViewExpense)
            this.txtExpandeCollaps = itemView.findViewById(R.id.txtExpandeCollaps)

            // The row's expand state is in this holder's tag, set from expandedKeys on each bind.
            // Each click flips it for the row's group and rebinds all rows, so onBindViewHolder
            // picks the matching slice.
            txtExpandeCollaps.tag = "false"
            //handle text expand and collpas
            txtExpandeCollaps.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (txtExpandeCollaps.tag == "false") {
                        txtExpandeCollaps.text = context.getString(R.string.show_less)
                        txtExpandeCollaps.tag = "true"
                        // adapterPosition gives the row's current position, which keys turns into
                        // the group that is remembered as expanded.
                        expandedKeys.add(keys[adapterPosition])
                    } else {
                        txtExpandeCollaps.text = context.getString(R.string.show_more)
                        txtExpandeCollaps.tag = "false"
                        expandedKeys.remove(keys[adapterPosition])
                    }
                    // Rebinds every row, which reapplies tag, text and child list from
                    // expandedKeys.
                    notifyDataSetChanged()

                }

            })
        }
    }
}
