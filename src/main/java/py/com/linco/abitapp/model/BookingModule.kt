package py.com.linco.abitapp.model

import java.io.Serializable

/**
 * One booking from booking_list. booking_date and end_date are "yyyy-MM-dd HH:mm:ss".
 */
class BookingModule : Serializable {
    var id: String? = null
    var user_id: String? = null
    var area_id: String? = null
    var room_type: String? = null
    var booking_date: String? = null
    var end_date: String? = null
    var booking_fee: String? = null
}
