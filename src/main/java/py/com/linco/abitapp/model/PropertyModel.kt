/*
 * Holds one property record as mutable, nullable string fields plus a list of users; every field
 * has a default, so an instance can be created empty and filled in.
 */
package py.com.linco.abitapp.model

import java.io.Serializable

/**
 * Implements java.io.Serializable so instances can go through Java serialization, which also
 * requires whatever is stored in user to be serializable.
 */
class PropertyModel : Serializable {
    var id: String? = null
    var manager_id: String? = null
    var location_id: String? = null
    var user_property_type: String? = null
    var property_name: String? = null
    var street_address_1: String? = null
    var street_address_2: String? = null
    var homeowner_user_id: String? = null
    var bill_to_user_id: String? = null
    var resident_id: String? = null
    var city: String? = null
    var postal_code: String? = null
    var country: String? = null
    var house_number: String? = null
    var currency_code: String? = null
    var currency_name: String? = null
    var currency_symbol: String? = null
    var location_name: String? = null
    /**
     * Starts as an empty list rather than null, so readers can iterate it without a null check.
     */
    var user: List<UserModel> = emptyList()
}
