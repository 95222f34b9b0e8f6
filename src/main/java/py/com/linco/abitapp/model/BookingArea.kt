package py.com.linco.abitapp.model

/**
 * A bookable area of a location, as sent in booking_area. selected is local state only; the
 * server does not send it. isSelected is a second name for the same flag.
 */
class BookingArea {
    var id: Int = 0
    var area_name: String? = null
    var area_icon_path: String? = null
    var booking_fee: String? = null
    var booking_timeframe: List<BookingTimeframe>? = null
    var selected: Boolean = false

    var isSelected: Boolean
        get() = selected
        @JvmName("setIsSelectedFlag")
        set(value) {
            selected = value
        }
}
