/*
 * Shows bookings in a RecyclerView, one card per booking, styled one way for bookings whose
 * user_id matches the userId given to the constructor and another way for everyone else's. Every
 * read goes through _bookingList, which starts as the constructor list and is swapped wholesale by
 * setList. Each bind splits the booking and end date strings on a space, formats the date and time
 * parts with HelperMethod and prices the row with a stored currency. Tapping the menu icon,
 * visible only on the user's own bookings, posts that booking to callClickcMenu for an observer to
 * handle.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.BookingModule

class BookingAdapter(
    var context: Context,
    var bookingList: List<BookingModule>,
    var userId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the list the adapter actually reads; setList replaces this one and leaves
     * bookingList as the constructor value.
     */
    var _bookingList: List<BookingModule> = bookingList
    /**
     * Created on first access; postValue lets the click be delivered to observers on the main
     * thread, and an observer sees only the latest booking posted.
     */
    val callClickcMenu by lazy { MutableLiveData<BookingModule>() }

    override fun getItemCount(): Int {
        return _bookingList.size
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    fun setList(listBooking: List<BookingModule>) {
        _bookingList = listBooking
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BookingViewHolder
        // The divider is hidden only under the last row, e.g. with three bookings only position 2
        // loses its line.
        if (position == _bookingList.size - 1) {
            viewHolder.line.visibility = GONE
        } else {
            viewHolder.line.visibility = VISIBLE
        }

        // userId is turned into text before comparing, so 7 matches only a user_id of exactly "7",
        // not "07" or " 7".
        if (_bookingList[position].user_id.equals("$userId", false)) {
            viewHolder.imgMenu.visibility = VISIBLE
        } else {
            viewHolder.imgMenu.visibility = GONE
        }

        // Row numbers are 1-based, so position 0 shows "1".
        viewHolder.txtNumbering.text = "${position + 1}"

        viewHolder.txtBookingName.text = _bookingList[position].room_type
        // Both date fields are expected as a date part, one space, then a time part; index 0 is
        // the date and index 1 the time, so a null field throws on !! and a value without a space
        // throws on index 1.
        val booking_date = _bookingList[position].booking_date?.split(" ")

        val end_date = _bookingList[position].end_date?.split(" ")
        viewHolder.txtTiming.text = String.format(
            "%s : %s to %s", context.getString(R.string.timing),
            HelperMethod.getFormatedTime(booking_date!![1]),
            HelperMethod.getFormatedTime(end_date!![1])
        )

        // When both dates format the same, only one date is shown; otherwise the row shows a
        // from–to range.
        if (HelperMethod.getFormatedDate(booking_date!![0]) == HelperMethod.getFormatedDate(
                end_date!![0]
            )
        ) {
            viewHolder.txtDate.text = String.format(
                "%s : %s ",
                context.getString(R.string.date),
                HelperMethod.getFormatedDate(booking_date[0])
            )
        } else {
            viewHolder.txtDate.text = String.format(
                "%s : %s to %s",
                context.getString(R.string.date),
                HelperMethod.getFormatedDate(booking_date[0]),
                HelperMethod.getFormatedDate(end_date[0])
            )
        }
        // Currency and fee are joined with no space, so a currency of "$" and a fee of 50 show
        // "$50".
        viewHolder.txtBookingPrice.text = String.format(
            "%s%s",
            HelperMethod.getPreference(context, "currency"),
            _bookingList[position].booking_fee
        )

        // Both branches set every colour, the number drawable and the date alpha, because holders
        // are reused and any style left unset would carry over from the previously bound row.
        if (_bookingList[position].user_id != "$userId") {
            viewHolder.cardView.setCardBackgroundColor(Color.WHITE)
            viewHolder.txtNumbering.setTextColor(ContextCompat.getColor(context, R.color.colorLight1))
            viewHolder.txtBookingName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            viewHolder.txtTiming.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.txtBookingPrice.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.txtDate.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            viewHolder.imgMenu.setColorFilter(ContextCompat.getColor(context, R.color.colorText))
            viewHolder.imgNumbering.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_gray))
            viewHolder.txtDate.alpha = 0.5f
        } else {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.txtNumbering.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.txtBookingName.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.txtTiming.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.txtBookingPrice.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.txtDate.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.imgMenu.setColorFilter(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.txtDate.alpha = 0.8f
            viewHolder.imgNumbering.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_blue))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.custom_booking_item, parent, false)
        // Inflating with attachToRoot false leaves attaching the view to RecyclerView while still
        // using the parent's layout params.
        return BookingViewHolder(view)
    }

    /**
     * Inner so the click listener can reach the adapter's current list and callClickcMenu.
     */
    inner class BookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var line: View = itemView.findViewById(R.id.line)

        var txtBookingName: TextView = itemView.findViewById(R.id.txtBookingName)
        var txtTiming: TextView = itemView.findViewById(R.id.txtTiming)
        var txtDate: TextView = itemView.findViewById(R.id.txtDate)
        var txtNumbering: TextView = itemView.findViewById(R.id.txtNumbering)
        var txtBookingPrice: TextView = itemView.findViewById(R.id.txtBookingPrice)
        var imgMenu: ImageView = itemView.findViewById(R.id.imgMenu)
        var imgNumbering: ImageView = itemView.findViewById(R.id.imgNumber)
        var cardView: CardView = itemView.findViewById(R.id.cardView)

        init {
            imgMenu.setOnClickListener {
                // The booking is looked up by the holder's position at tap time, so it reflects
                // the list as it is after any setList.
                callClickcMenu.postValue(_bookingList[adapterPosition])
            }
        }
    }
}
