/*
 * Mutable row for a yearly statement: property, total and display date.
 */
package py.com.linco.abitapp.model

class DisplayStatementYearModel {

    var propertyName: String? = null
    var totalPrice: Double = 0.0
    var displayDate:String?= null

}
