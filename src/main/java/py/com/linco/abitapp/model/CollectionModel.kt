/*
 * Mutable holder for one collected payment: who paid, for which property, how much and when.
 */
package py.com.linco.abitapp.model

class CollectionModel {
    var id: String? = null
    var manager_id: String? = null
    var property_id: String? = null
    var property_name: String? = null
    var user_id: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var username: String? = null
    var amount: Double? = 0.0
    var collection_date: String? = null
}
