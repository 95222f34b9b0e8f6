/*
 * Shows booking form rows from a list of ProfileModel in a RecyclerView, each as an EditText. Taps
 * on the first four rows open date and time pickers in a fixed order: booking date, start time,
 * end date, end time. The list items are shared state: each picker writes display text into
 * item_val and a machine string into item_head, then calls notifyItemChanged so onBindViewHolder
 * redraws the row. Later rows read earlier rows' item_head to seed and check their pickers, and
 * some picks clear a dependent time row. The context must be an AddBookingActivity, because it is
 * cast to read payment_fees.
 */
package py.com.linco.abitapp.adapter

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import java.text.DateFormatSymbols
import java.util.Calendar

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.Booking.AddBookingActivity
import py.com.linco.abitapp.activity.Booking.AddBookingActivity.IndexedBooking.Companion.BOOKINGPAYMENT
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.ProfileModel

/**
 * Entries of arrayListOfProfile are changed in place, so every pick is written into the same
 * ProfileModel objects the caller passed in.
 */
class AddBookingAdapter(var arrayListOfProfile: List<ProfileModel>, var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.custom_add_booking_item, parent, false)
        return AddBookingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayListOfProfile.size
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        val holder = holderMain as AddBookingViewHolder
        // Rows are recycled, so an empty value must clear any old text before the hint can show.
        // The pickers' clear paths rely on this to make a refused field look blank again.
        if (arrayListOfProfile[position].item_val.isNullOrEmpty()) {
            holder.edtBooking.setText("")
            holder.edtBooking.setHint(arrayListOfProfile[position].item_hint)
        } else {
            // The payment row ignores the content of item_val. It shows the stored currency
            // preference, a space, then the activity's payment_fees; item_val only decides whether
            // this text or the hint is shown.
            if(position == BOOKINGPAYMENT){
                holder.edtBooking.setText(String.format("%s %s",HelperMethod.getPreference(context, "currency"),(context as AddBookingActivity).payment_fees))
            }else{
                holder.edtBooking.setText(arrayListOfProfile[position].item_val)
            }

        }

        // item_icon must be non-null for every row or the !! throws. Only the payment row leaves
        // out the ic_next arrow on the right.
        if(position == BOOKINGPAYMENT){
            holder.edtBooking.setCompoundDrawablesWithIntrinsicBounds(arrayListOfProfile[position].item_icon!!, 0, 0, 0)
        }else{
            holder.edtBooking.setCompoundDrawablesWithIntrinsicBounds(arrayListOfProfile[position].item_icon!!, 0, R.drawable.ic_next, 0)
        }


    }

    /**
     * The holder reads adapterPosition at click time, so a recycled holder acts for whichever row
     * it currently shows.
     */
    inner class AddBookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var edtBooking: EditText = itemView.findViewById(R.id.edtBooking)

        init {
            // Draws opaque white over the field's background drawable.
            edtBooking.getBackground().setColorFilter(
                Color.parseColor("#ffffffff"),
                PorterDuff.Mode.SRC_OVER
            )

            // A row opens only when every earlier row is filled; otherwise a message names the
            // first missing step. Rows 0 and 1 need a non-null item_val here, or the !! throws.
            edtBooking.setOnClickListener {
                when (adapterPosition) {
                    0 -> {
                        showDatePicker(edtBooking, 0)
                    }
                    1 -> {
                        if (arrayListOfProfile[0].item_val!!.isEmpty()) {
                            showDialog(context.getString(R.string.select_booking_date))
                        } else {
                            showTime(edtBooking, 1)
                        }
                    }
                    2 -> {
                        if (arrayListOfProfile[0].item_val!!.isEmpty()) {
                            showDialog(context.getString(R.string.select_booking_date))
                        } else {
                            if (arrayListOfProfile[1].item_val!!.isEmpty()) {
                                showDialog(context.getString(R.string.select_start_date))
                            } else {
                                showDatePicker(edtBooking, 2)
                            }

                        }
                    }
                    3 -> {
                        if (arrayListOfProfile[0].item_val!!.isEmpty()) {
                            showDialog(context.getString(R.string.select_booking_date))
                        } else {
                            if (arrayListOfProfile[1].item_val!!.isEmpty()) {
                                showDialog(context.getString(R.string.select_start_date))
                            } else {
                                // Row 2 is checked with isNullOrEmpty, so a null end date shows
                                // the message instead of throwing.
                                if (arrayListOfProfile[2].item_val.isNullOrEmpty()) {
                                    showDialog(context.getString(R.string.select_booking_end_Date))
                                } else {
                                    showTime(edtBooking, 3)
                                }

                            }
                        }
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Opens a 12-hour time picker for row 1 or 3, seeded from that row's earlier pick in
     * item_head, or from the current time when it is empty. For example, "13:7:00" splits to hour
     * 13 and minute 7. The seed does not change what gets saved.
     */
    private fun showTime(edtTime: EditText, position: Int) {
        var hour: Int = -1
        var minute: Int = -1
        val split_val = arrayListOfProfile[position].item_head
        if (!split_val.isNullOrEmpty()) {
            val splited = split_val.split(":")
            hour = splited[0].toInt()
            minute = splited[1].toInt()

        } else {
            val mcurrentTime = Calendar.getInstance()
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
            minute = mcurrentTime.get(Calendar.MINUTE)
        }


        // Checks run only after a pick. A refused pick never reaches setTimeInAmPm, so item_head
        // stays empty and the next open starts at the current time.
        val timePickerDialog =
            TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->

                if (position == 1) {
                    // Row 0's item_head holds the zero-padded year-month-day text written by
                    // showDatePicker, split on "-". The month is stored 1-based, and Calendar
                    // wants it 0-based.
                    var split_val = arrayListOfProfile[0].item_head!!.split("-")
                    // The same calendar is moved to the booking date; it is unchanged only if that date is today
                    val startDate = Calendar.getInstance()
                    var todayDateEpoch = startDate.time

                    startDate.set(Calendar.YEAR, split_val[0].toInt());
                    startDate.set(Calendar.MONTH, split_val[1].toInt() - 1);
                    startDate.set(Calendar.DAY_OF_MONTH, split_val[2].toInt());
                    val startDateEpoch = startDate.time

                    if (startDateEpoch == todayDateEpoch) {
                        val current_time = Calendar.getInstance()
                        val current_system_hour = current_time.get(Calendar.HOUR_OF_DAY)
                        val current_system_minute = current_time.get(Calendar.MINUTE)

                        var start_time = Calendar.getInstance()
                        start_time.set(Calendar.HOUR_OF_DAY, selectedHour)
                        start_time.set(Calendar.MINUTE, selectedMinute)
                        val picked_hour_in_millies = start_time.getTimeInMillis()

                        // On today's date, a start time at or before now is refused: the field is
                        // emptied, both stored strings are cleared and the row is rebound so its
                        // hint returns.
                        if (picked_hour_in_millies <= current_time.getTimeInMillis()) {
                            edtTime.setText("")
                            showDialog(context.getString(R.string.start_time_current_time))
                            arrayListOfProfile[position].item_head = ""
                            arrayListOfProfile[position].item_val = ""
                            notifyItemChanged(position)
                        } else {
                            setTimeInAmPm(selectedHour, selectedMinute, position)
                        }
                    } else {
                        setTimeInAmPm(selectedHour, selectedMinute, position)
                    }
                } else if (position == 3) {

                    // The end calendar is a copy of the start one (same day, seconds and
                    // milliseconds), so only the picked hour and minute decide the comparison.
                    var split_val = arrayListOfProfile[1].item_head!!.split(":")
                    var start_time = Calendar.getInstance()
                    start_time.set(Calendar.HOUR_OF_DAY, split_val[0].toInt())
                    start_time.set(Calendar.MINUTE, split_val[1].toInt())

                    val end_time = start_time.clone() as Calendar
                    end_time.set(Calendar.HOUR_OF_DAY, selectedHour)
                    end_time.set(Calendar.MINUTE, selectedMinute)


                    // The end time is checked against the start time only when the end date's
                    // display text equals the booking date's. A failure empties this field and
                    // clears its stored values.
                    if (arrayListOfProfile[0].item_val == arrayListOfProfile[2].item_val) {
                        var end_time_in_millies = end_time.getTimeInMillis()
                        var start_time_in_millies = start_time.getTimeInMillis()
                        // Equal times are refused too, so a 10:00 end against a 10:00 start on the
                        // same day is cleared.
                        if (end_time_in_millies <= start_time_in_millies) {
                            edtTime.setText("")
                            arrayListOfProfile[position].item_head = ""
                            arrayListOfProfile[position].item_val = ""
                            notifyItemChanged(position)
                            showDialog(context.getString(R.string.end_time_gt_start_time))
                        } else {
                            setTimeInAmPm(selectedHour, selectedMinute, position)
                        }
                    } else {

                        setTimeInAmPm(selectedHour, selectedMinute, position)
                    }

                }

            }, hour, minute, false)
        // Both buttons get app strings but keep the dialog itself as their listener. OK therefore
        // still delivers the picked time to the listener above, and Cancel closes without calling
        // it.
        timePickerDialog.setTitle(context.getString(R.string.select_time))

        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getString(R.string.ok),timePickerDialog)
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getString(R.string.cancel),timePickerDialog)

        timePickerDialog.show()

    }

    /**
     * 24-hour to 12-hour text: 0:05 gives "12:05 AM", 12:30 gives "12:30 PM", 13:07 gives "1:07
     * PM". item_head keeps the unpadded 24-hour form, e.g. "13:7:00".
     */
    private fun setTimeInAmPm(selectedHour: Int, selectedMinute: Int, position: Int) {
        var ampm = " AM"
        var hour_of12 = ""
        if (selectedHour >= 12) {
            ampm = " PM"
            // Hour 12 stays 12, and hours 13 to 23 lose 12, so hour 18 gives "6".
            if (13 <= selectedHour && 23 >= selectedHour) {
                hour_of12 = (selectedHour - 12).toString()
            } else {
                hour_of12 = 12.toString()
            }
        } else {
            if (selectedHour == 0) {
                hour_of12 = 12.toString()
            } else {
                hour_of12 = selectedHour.toString()
            }
        }

        val val_picked =
            "" + hour_of12 + ":" + (if (selectedMinute < 10) "0" else "") + selectedMinute.toString() + ampm

        // This is the form that showTime splits to seed its picker, and that the end-time check
        // splits to get the start time.
        arrayListOfProfile[position].item_head = selectedHour.toString() + ":" + selectedMinute.toString() + ":" + "00"
        arrayListOfProfile[position].item_val = val_picked
        notifyItemChanged(position)
    }

    /**
     * Takes the 0-based month index the date picker reports. It returns the first three letters of
     * the default locale's full month name; in English, index 0 gives "Jan".
     */
    private fun getMonth(month: Int): String {
        val monthDate = DateFormatSymbols().months[month]
        return monthDate.substring(0, 3)
    }

    /**
     * Opens a date picker for row 0 starting at today, or for row 2 starting at the booking date
     * parsed from row 0's item_head.
     */
    private fun showDatePicker(edtTime: EditText, position: Int) {

        var day: Int = -1
        var month: Int = -1
        var year: Int = -1
        val date = Calendar.getInstance()
        if (position == 0) {
            year = date.get(Calendar.YEAR)
            month = date.get(Calendar.MONTH)
            day = date.get(Calendar.DAY_OF_MONTH)
            Log.e("DATEPICKER", "1: 2 : 5: calander")
        } else if (position == 2) {
            Log.e("DATEPICKER", arrayListOfProfile[0].item_head)
            var split_val = arrayListOfProfile[0].item_head!!.split("-")
            date.set(Calendar.YEAR, split_val[0].toInt());
            date.set(Calendar.MONTH, split_val[1].toInt() - 1);
            date.set(Calendar.DAY_OF_MONTH, split_val[2].toInt());

            year = date.get(Calendar.YEAR)
            month = date.get(Calendar.MONTH)
            day = date.get(Calendar.DAY_OF_MONTH)

        }


        val datePickerDialog =
            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                edtTime.setText(String.format("%d %s %d", mDay, getMonth(mMonth), mYear))
                arrayListOfProfile[position].item_val = edtTime.text.toString()
                Log.e("LENGTH", (mMonth.toString().length).toString())

                // The four branches zero-pad the 1-based month and the day to two digits. Month
                // index 2 and day 5 give "-03-05" after the year, so row 0's and row 2's item_head
                // can be compared below as plain strings.
                if ((mMonth + 1).toString().length == 1 && (mDay.toString().length) == 1) {
                    arrayListOfProfile[position].item_head = String.format("%s-0%s-0%s", mYear, mMonth + 1, mDay)
                } else if ((mMonth + 1).toString().length == 1) {
                    arrayListOfProfile[position].item_head = String.format("%s-0%s-%s", mYear, mMonth + 1, mDay)
                } else if ((mDay.toString().length) == 1) {
                    arrayListOfProfile[position].item_head = String.format("%s-%s-0%s", mYear, mMonth + 1, mDay)
                } else {
                    arrayListOfProfile[position].item_head = String.format("%s-%s-%s", mYear, mMonth + 1, mDay)
                }

                // An end date equal to the booking date clears row 3, because that end time was
                // only checked against the start time when the days matched. Any new booking date
                // clears the start time, since its check against the current time used the old
                // date.
                if (position == 2) {
                    Log.e("DATEPICKER", arrayListOfProfile[0].item_head + " : " + arrayListOfProfile[position].item_head)
                    if (arrayListOfProfile[0].item_head == arrayListOfProfile[position].item_head) {
                        Log.e("DATEPICKER", "IF SAME")
                        arrayListOfProfile[3].item_head = ""
                        arrayListOfProfile[3].item_val = ""
                        notifyItemChanged(3)
                    } else {
                        Log.e("DATEPICKER", "ELSE")
                    }
                } else {
                    arrayListOfProfile[1].item_head = ""
                    arrayListOfProfile[1].item_val = ""
                    notifyItemChanged(1)
                }

                // The cast needs the context to be an AddBookingActivity. Any other Context throws
                // ClassCastException here and in onBindViewHolder.
                Log.e("TESTYYYYOO", (context as AddBookingActivity).payment_fees.toFloat().toString())
                Log.e("DATEPICKER", "::::" + mYear.toString() + " :" + month.toString() + ": " + day.toString())
            }, year, month, day)
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getString(R.string.ok),datePickerDialog)
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getString(R.string.cancel),datePickerDialog)

        // minDate uses the same Calendar that seeded the picker, so row 0 cannot go before today
        // and row 2 cannot go before the booking date.
        datePickerDialog.datePicker.minDate = date.getTimeInMillis()

        datePickerDialog.show()

    }

    /**
     * Shows a message titled with the app name and an OK button. It is used for every out-of-order
     * tap and every refused time.
     */
    fun showDialog(message: String) {
        AlertPopUP.showAlertCustom(
            context,
            context.getString(R.string.app_name),
            message,
            AnimationHelper.AnimationType.FADE,
            context.getString(R.string.ok),
            null,
            true,
            null)
    }
}
