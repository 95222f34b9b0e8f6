/*
 * Captures the generic type List of PropertyModel so Gson can deserialize a JSON array of
 * properties.
 */
package py.com.linco.abitapp.activity.home

import com.google.gson.reflect.TypeToken
import py.com.linco.abitapp.model.PropertyModel

class PropertyListTypeToken : TypeToken<List<PropertyModel>>() {
}
