/*
 * Binds each booking of a list into a custom_booking_item row. onBindViewHolder takes the row
 * number from the position and splits the start and end strings at spaces into date and time
 * parts. It formats those parts through HelperMethod and hides the timing or date line when a part
 * is missing. The holder finds its views once, and setList replaces the list and redraws.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.BookingModule

/**
 * The bookings of a statement, read only, in the booking row: number, area, time, date and fee. The
 * booking menu stays hidden.
 */
class StatementForProfileAdapter(var context: Context, statementList: List<BookingModule>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var _statementList: List<BookingModule> = statementList

    override fun getItemCount(): Int {
        return _statementList.size
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    fun setList(statementList: List<BookingModule>) {
        _statementList = statementList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StatementViewHolder
        val booking = _statementList[position]
        // Only the final row hides its divider line.
        viewHolder.line.visibility = if (position == _statementList.size - 1) GONE else VISIBLE

        // Numbers count from 1 by position, so they follow the list order and shift when setList
        // changes it.
        viewHolder.txtNumbering.text = "${position + 1}"
        viewHolder.txtBookingName.text = booking.room_type

        // Dates come as "<date> <time>"; a part that is missing hides its line.
        val start = booking.booking_date?.split(" ").orEmpty()
        val end = booking.end_date?.split(" ").orEmpty()
        // Both ends need a time part; a start of 10:00:00 and an end of 12:00:00 become 10:00 AM
        // to 12:00 PM in the timing text.
        if (start.size > 1 && end.size > 1) {
            // Visibility is set in both branches because holders are recycled: a row hidden for
            // one booking must show again for the next.
            viewHolder.txtTiming.visibility = VISIBLE
            viewHolder.txtTiming.text = String.format(
                "%s : %s to %s", context.getString(R.string.timing),
                HelperMethod.getFormatedTime(start[1]),
                HelperMethod.getFormatedTime(end[1])
            )
        } else {
            viewHolder.txtTiming.visibility = GONE
        }
        // A null date becomes an empty list, but splitting an empty string gives one empty part,
        // so both the size and the first part are checked.
        if (start.isNotEmpty() && start[0].isNotEmpty()) {
            viewHolder.txtDate.visibility = VISIBLE
            val startDate = HelperMethod.getFormatedDate(start[0])
            // With no end date the start is reused, so the single-date form is chosen.
            val endDate = if (end.isNotEmpty() && end[0].isNotEmpty()) HelperMethod.getFormatedDate(end[0]) else startDate
            // Dates are compared after formatting, so a booking within one day shows a single
            // date; text that does not parse is compared as it came.
            viewHolder.txtDate.text = if (startDate == endDate) {
                String.format("%s : %s ", context.getString(R.string.date), startDate)
            } else {
                String.format("%s : %s to %s", context.getString(R.string.date), startDate, endDate)
            }
        } else {
            viewHolder.txtDate.visibility = GONE
        }
        // Currency directly before the fee, as in the booking list.
        viewHolder.txtBookingPrice.text = String.format(
            "%s%s",
            HelperMethod.getPreference(context, "currency"),
            booking.booking_fee
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.custom_booking_item, parent, false)
        return StatementViewHolder(view)
    }

    inner class StatementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var line: View = itemView.findViewById(R.id.line)
        var txtBookingName: TextView = itemView.findViewById(R.id.txtBookingName)
        var txtTiming: TextView = itemView.findViewById(R.id.txtTiming)
        var txtDate: TextView = itemView.findViewById(R.id.txtDate)
        var txtNumbering: TextView = itemView.findViewById(R.id.txtNumbering)
        var txtBookingPrice: TextView = itemView.findViewById(R.id.txtBookingPrice)

        init {
            itemView.findViewById<ImageView>(R.id.imgMenu).visibility = GONE
        }
    }
}
