package py.com.linco.abitapp.model

/**
 * Sales total of one month in the yearly statement (account).
 */
class AccountModel {
    var sales_month: String? = null
    var sales_year: String? = null
    var property_name: String? = null
    var amount: Double = 0.0
}
