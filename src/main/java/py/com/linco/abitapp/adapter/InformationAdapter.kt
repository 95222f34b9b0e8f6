/*
 * Lists PinnedModel information items, starting empty until setListForPinned supplies a list and
 * redraws. Each row shows the title, the description parsed as HTML, a pin icon when is_pinned is
 * 1, and a square image of the first media entry. For that entry, images use media_url, and other
 * types use thumbnail_url and show a play icon. heightOfImage is computed once from device width
 * and sizes both the image view and the requested thumbnail. Row taps post the tapped item to
 * callClickOfInformationItem, where observers of that LiveData receive it.
 */
package py.com.linco.abitapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PinnedModel

@Suppress("DEPRECATION")
class InformationAdapter (var context: Context, pinnedList: List<PinnedModel> ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Created on first access; postValue hands the item to observers on the main thread, and if
     * several posts happen before delivery, only the last one arrives.
     */
    val callClickOfInformationItem by lazy { MutableLiveData<PinnedModel>() }
    // Starts empty; items are supplied through setListForPinned
    var pinList: List<PinnedModel> = emptyList()
    /**
     * 20% of device width, set once per adapter; for example, 1080 * 20 / 100 = 216 pixels.
     */
    var heightOfImage = (HelperMethod.getDeviceWidth(context) * 20) / 100


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_information_item, parent, false)
            return InformationViewHolder(view)
    }

    override fun getItemCount(): Int {

            return pinList.size

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {

            val holder = holderMain as InformationViewHolder
            holder.txtInfoTitle.text = pinList[position].title
            // description is forced non-null, so a null description throws; flag 0 is the legacy
            // HTML mode.
            holder.txtInfoDetail.text = HtmlCompat.fromHtml(pinList[position].description!!, 0)

            // A pin shows only for the value 1; null or any other value hides it.
            if (pinList[position].is_pinned != null && pinList[position].is_pinned==1) {
                holder.imgIPin.visibility = View.VISIBLE
            } else {
                holder.imgIPin.visibility = View.GONE
            }

            // Only the first media entry is used; the rest are ignored.
            if (pinList[position].info_media.size > 0) {
                // Compared case-sensitively; any type other than exactly "Image", including null,
                // takes the thumbnail_url branch.
                val url = if (pinList[position].info_media[0].media_type.equals("Image")) {
                    "https://api.app-host.example/timthumb.php?w=$heightOfImage&h=$heightOfImage&zc=1&src=https://admin.app-host.example/uploads/Information_media/${pinList[position].info_media[0].media_url}"
                } else {
                    "https://api.app-host.example//timthumb.php?w=$heightOfImage&h=$heightOfImage&zc=1&src=https://admin.app-host.example/uploads/Information_media/${pinList[position].info_media[0].thumbnail_url}"
                }

                if (pinList[position].info_media[0].media_type.equals("Image")) {
                    holder.imgPlay.visibility = View.GONE
                    Log.e("URL_IMAGE",  "https://api.app-host.example/timthumb.php?w=$heightOfImage&h=$heightOfImage&zc=1&src=https://admin.app-host.example/uploads/Information_media/${pinList[position].info_media[0].media_url}")
                } else {
                    holder.imgPlay.visibility = View.VISIBLE
                }
                // resize followed by centerCrop fills the square view without stretching the
                // image.
                Picasso.get().load(url).centerCrop().resize(heightOfImage,heightOfImage).placeholder(R.drawable.img_placeholder)
                    .into(holder.imgInformation)
            } else {
                // Hidden explicitly because a recycled row may still show a play icon from its
                // previous item.
                holder.imgPlay.visibility = View.GONE
                Picasso.get().load(R.drawable.img_placeholder).placeholder(R.drawable.img_placeholder)
                    .into(holder.imgInformation)

            }

    }

    inner class InformationViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {

        var txtInfoTitle = itemView.findViewById<TextView>(R.id.txtInfoTitle)
        var txtInfoDetail = itemView.findViewById<TextView>(R.id.txtInfoDetail)
        var imgIPin = itemView.findViewById<ImageView>(R.id.imgPinned)
        var imgInformation = itemView.findViewById<ImageView>(R.id.imgInformation)
        var imgPlay = itemView.findViewById<ImageView>(R.id.imgPlay)

        init {
            imgInformation.layoutParams.width = heightOfImage
            imgInformation.layoutParams.height = heightOfImage
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // adapterPosition is read at tap time, so the item is taken from the list as
                    // it stands then.
                    callClickOfInformationItem.postValue(pinList[adapterPosition])
                }
            })
        }

    }



    fun setListForPinned(listPost: List<PinnedModel>) {
        this.pinList = listPost
        notifyDataSetChanged()
    }
}
