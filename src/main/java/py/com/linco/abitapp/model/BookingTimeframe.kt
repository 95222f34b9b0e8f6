package py.com.linco.abitapp.model

import java.io.Serializable

/**
 * Opening hours of a booking area for one weekday. day holds the English weekday name and the
 * times are "HH:mm:ss".
 */
class BookingTimeframe : Serializable {
    var day: String? = null
    var start_time: String? = null
    var end_time: String? = null
}
