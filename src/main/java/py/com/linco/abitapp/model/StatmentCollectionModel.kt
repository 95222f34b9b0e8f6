/*
 * Holds one collection record, keeping ids and date parts as nullable strings.
 */
package py.com.linco.abitapp.model

class StatmentCollectionModel {
    var id: String? = null
    var manager_id: String? = null
    var user_id: String? = null
    var property_id: String? = null
    /**
     * Unlike the other fields, amount is non-null and defaults to 0.0, so it needs no null check.
     */
    var amount: Double = 0.0
    var collection_date: String? = null
    var collection_month: String? = null
    var collection_year: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var property_name: String? = null
}
