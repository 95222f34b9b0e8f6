/*
 * Open, mutable name-and-code pair that subclasses may extend.
 */
package py.com.linco.abitapp.model

open class CountryModel {
    var name: String? = null
    var code: String? = null
}
