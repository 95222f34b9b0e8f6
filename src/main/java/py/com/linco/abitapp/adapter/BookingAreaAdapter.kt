/*
 * Shows booking areas as square cards, each with a name and an icon loaded by Picasso from the
 * area attachments URL or a bundled drawable. Selection state lives on the BookingArea objects
 * themselves rather than in the adapter. A tap in a view holder marks only that item as selected,
 * posts it to onSelectArea and redraws every row. The bind step then colours each card from its
 * isSelected flag, and setList swaps in a whole new list the same way.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.BookingArea

class BookingAreaAdapter(context: Context, bookingAreaList: List<BookingArea>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Observers receive the tapped area; postValue delivers it on the main thread after the click
     * handler returns, and the LiveData is only created on first access.
     */
    val onSelectArea by lazy { MutableLiveData<BookingArea>() }

    var _bookingAreaList: List<BookingArea> = emptyList()
    var context: Context = context

    init {
        _bookingAreaList = bookingAreaList
    }

    /**
     * The selection shown afterwards comes only from the isSelected flags on the new items, since
     * the adapter keeps no selection of its own.
     */
    fun setList(listBooking: List<BookingArea>) {
        _bookingAreaList = listBooking
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layInflater = LayoutInflater.from(parent.context)
        val itemView = layInflater.inflate(R.layout.custom_area_item, parent, false)
        return BookingAreaViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return _bookingAreaList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as BookingAreaViewHolder)
            .txtAreaName.text = _bookingAreaList[position].area_name

        // A null or empty icon path falls back to the bundled image; otherwise the path is
        // appended to the base URL and the whole string is trimmed before loading.
        if(!_bookingAreaList[position].area_icon_path.isNullOrEmpty()) {
            Log.e("AreaIconPath","if")
            var attachment =  "https://admin.sample-app.example/uploads/area_attachments/"+_bookingAreaList[position].area_icon_path
            Log.e("AreaIconPath",attachment)
            Picasso.get()
                .load(attachment.trim())
                .placeholder(R.drawable.ic_add_image)
                .into(holder.imgArea)

        }else {
            Log.e("AreaIconPath","else")
            Picasso.get()
                .load(R.drawable.ic_add_image)
                .placeholder(R.drawable.ic_add_image)
                .into(holder.imgArea)
        }
        Log.e("ISSELECTED",_bookingAreaList[position].isSelected.toString())
        // Both branches set all three colours because a recycled holder keeps whatever colours its
        // previous row had.
        if (_bookingAreaList[position].isSelected) {

            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.txtAreaName.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            holder.imgArea.setColorFilter(ContextCompat.getColor(context, R.color.color_white))
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            holder.txtAreaName.setTextColor(ContextCompat.getColor(context, R.color.colorLight))
            holder.imgArea.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack))
        }
    }

    inner class BookingAreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgArea : ImageView = itemView.findViewById(R.id.imgArea)
        var txtAreaName : TextView = itemView.findViewById(R.id.txtAreaName)
        var cardView : CardView = itemView.findViewById(R.id.cardView)

        init {
            // Card sides are a quarter of the device width and icon sides a tenth; for a 1080 px
            // width that gives 270 px and 108 px, multiplying before dividing so integer division
            // loses nothing early.
            cardView.layoutParams.width = HelperMethod.getDeviceWidth(context)*25/100
            cardView.layoutParams.height = HelperMethod.getDeviceWidth(context)*25/100
            imgArea.layoutParams.width = HelperMethod.getDeviceWidth(context)*10/100
            imgArea.layoutParams.height = HelperMethod.getDeviceWidth(context)*10/100

            // Single selection: mark only the clicked area as selected and publish it
            itemView.setOnClickListener {
                // Every item is rewritten, so the flag ends true only for the row at the holder's
                // current adapterPosition and any earlier selection is cleared.
                for(index  in 0.._bookingAreaList.size-1) {
                    _bookingAreaList[index].isSelected =
                        index == adapterPosition
                }
                onSelectArea.postValue(_bookingAreaList[adapterPosition])

                // A full redraw is needed because the previously selected row can be anywhere in
                // the list and must lose its highlight.
                notifyDataSetChanged()
            }

        }

    }
}
