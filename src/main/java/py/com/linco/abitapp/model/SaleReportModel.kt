/*
 * Holds one sale or invoice row as mutable fields, keeping ids, names and dates as strings.
 */
package py.com.linco.abitapp.model

class SaleReportModel {
    /**
     * The two amounts default to 0.0 but stay nullable, so a caller can still assign null and
     * readers must handle it.
     */
    var sales_amount: Double? = 0.0
    var id: String? = null
    var username: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var amount: Double? = 0.0
    var invoice_number: String? = null
    var invoice_date: String? = null
    var invoice_due_date: String? = null
    var invoice_to_user_id: String? = null
    var property_id: String? = null
    var budget_id: String? = null
    var manager_id: String? = null
    var property_name: String? = null
    var invoice_account: String? = null
    var account: String? = null
}
