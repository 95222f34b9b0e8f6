/*
 * Mutable holder for one budget entry: budgeted versus executed amount, plus its linked sale
 * records.
 */
package py.com.linco.abitapp.model

class BudgetModel {
    var id: String? = null
    var budget_id: String? = null
    var manager_id: String? = null
    var property_id: String? = null
    var property_name: String? = null
    var category: String? = null
    var budget_account: String? = null
    var account: String? = null
    var budget_date: String? = null
    /**
     * Nullable despite the 0.0 start, so readers must allow null.
     */
    var budgeted_amount: Double? = 0.0
    var executed_amount: Double? = 0.0
    /**
     * Starts empty rather than null.
     */
    var statement_sales: List<SaleReportModel> = emptyList()
}
