/*
 * Mutable holder for one expense bill tied to a budget and property, with supplier, dates, amount
 * and an attachment reference.
 */
package py.com.linco.abitapp.model

class ExpenseModel {
    var id: String? = null
    var budget_id: String? = null
    var manager_id: String? = null
    var property_id: String? = null
    var property_name: String? = null
    var bill_number: String? = null
    var account: String? = null
    var supplier: String? = null
    var bill_account: String? = null
    var bill_date: String? = null
    var budget_date: String? = null
    var amount: Double? = 0.0
    var image_attachment: String? = null
}
