/*
 * Media reference whose path and id start empty rather than null.
 */
package py.com.linco.abitapp.model

class ImageModel {
    var path: String? = ""
    var id: String? = ""
    var type:String="Image"
    var isFromServer=false

}
