/*
 * Shows a list of properties as rows, each with a name and a check icon, and marks the row whose
 * id equals the stored "property_id" preference. The rows start from the constructor's list, and
 * setListForProperties swaps in a new list and redraws every row. When a row is tapped and its
 * property has at least one user, that property is posted to propertyObserval for an observer to
 * act on.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PropertyModel

class ApartmentAdapter(
    var context: Context,
    var propertiesList: List<PropertyModel>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var lastClickedPosition : ApartmentViewHolder? = null
    val propertyObserval by lazy { MutableLiveData<PropertyModel>() }
    /**
     * The list every method reads; it starts as propertiesList and is later replaced whole, never
     * edited in place.
     */
    var propertyList = emptyList<PropertyModel>()

    init {
        propertyList = propertiesList
    }
    override fun getItemCount(): Int {
        return propertyList.size
    }

    fun setListForProperties(properties: List<PropertyModel>) {
        this.propertyList = properties
        // Redraws every row, so each check mark is compared again with the current preference.
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ApartmentViewHolder.
        val holder = holder as ApartmentViewHolder

        holder.txtApartmentName.text = propertyList[position].property_name

        // Both branches set the icon and tag, because recycled views keep the state of their last
        // row; the tag mirrors the check as the string "true" or "false".
        if(HelperMethod.getPreference(context, "property_id") == propertyList[position].id)
        {
            holder.chkApt.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_right_green))
            holder.chkApt.tag = "true"
        }
        else{
            holder.chkApt.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.custom_uncheck_drawable))
            holder.chkApt.tag = "false"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflV: View =
            LayoutInflater.from(parent.context).inflate(R.layout.custom_apartment_items, parent, false)
        return ApartmentViewHolder(inflV)

    }

    inner class ApartmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txtApartmentName = itemView.findViewById<View>(R.id.txtAptName) as TextView
        var chkApt = itemView.findViewById<View>(R.id.chkApt) as ImageView

        init {
            itemView.setOnClickListener {

                // Taps on properties with an empty user list do nothing; postValue delivers on the
                // main thread, and a second tap before delivery replaces the first value.
                if(propertyList[adapterPosition].user.size > 0)
                {
                    propertyObserval.postValue(propertyList[adapterPosition])
                }
            }
        }


    }
}
