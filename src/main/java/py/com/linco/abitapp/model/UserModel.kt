/*
 * Holds one user's account, contact and billing fields in a mutable, open, Serializable class;
 * unset fields stay null or zero.
 */
package py.com.linco.abitapp.model

import java.io.Serializable

open class UserModel : Serializable {
    var id: Int =0
    var username: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var email: String? = null
    var phone: String? = null
    var billing_name: String? = null
    var billing_address: String? = null
    var vat_id: String? = null
    var manager_id: Int = 0
    var user_role: String? = null
    /**
     * Non-null, unlike the other text fields, so when unset it reads as an empty string.
     */
    var location_id: String = ""
    var rold_id: Int = 0
    var device_token: String? = null
}
