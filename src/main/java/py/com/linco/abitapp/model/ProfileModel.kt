/*
 * Open holder for one labeled profile item with hint, icon and position.
 */
package py.com.linco.abitapp.model

open class ProfileModel {
    var item_head: String? = null
    var item_val: String? = null
    var item_hint: String? = null
    var item_icon: Int? = 0
    var index:Int=0

}
