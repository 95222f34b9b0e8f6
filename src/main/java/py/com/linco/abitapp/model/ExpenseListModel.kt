/*
 * Titled group of expense records carrying a mutable expand flag.
 */
package py.com.linco.abitapp.model

class ExpenseListModel {
    var id=0
    var isExpand=false
    var title:String?=null
    var expenseModel: List<ExpenseModel>? = null
}
