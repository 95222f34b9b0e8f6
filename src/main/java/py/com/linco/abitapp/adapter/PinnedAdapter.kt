/*
 * Lists pinned items by title and reports taps through a LiveData. The constructor list seeds
 * _pinnedArray, which the item count, binding and clicks all read. setListForPinned replaces that
 * list and redraws every row. Observers of callClickOfPinnedItem receive the tapped PinnedModel.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.model.PinnedModel

class PinnedAdapter(var context: Context, var pinnedArray: List<PinnedModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for every row. pinnedArray is copied into it only once, so later updates must
     * go through setListForPinned.
     */
    var _pinnedArray: List<PinnedModel> = emptyList()

    //initialize view holder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_pinned_items, parent, false)
        return PinnedViewHolder(v)
    }

    override fun getItemCount(): Int {
        return _pinnedArray.size
    }

    fun setListForPinned(listPin: List<PinnedModel>) {
        _pinnedArray = listPin
        // There is no diffing here, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * A single LiveData is created on first access and shared by all holders.
     */
    val callClickOfPinnedItem: MutableLiveData<PinnedModel> by lazy {
        MutableLiveData<PinnedModel>()
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        val holder: PinnedAdapter.PinnedViewHolder = holderMain as PinnedAdapter.PinnedViewHolder
        holder.txtPinnedName.text = _pinnedArray[position].title
    }

    /**
     * Initializers run in textual order, so this runs after the emptyList default above and its
     * assignment is the one that stays.
     */
    init {
        _pinnedArray = pinnedArray
    }


    inner class PinnedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtPinnedName: TextView = itemView.findViewById(R.id.txtPinnedName)

        init {
            itemView.setOnClickListener {
                // postValue hands the value to the main thread later. If taps come in quickly,
                // observers may see only the last one.
                callClickOfPinnedItem.postValue(_pinnedArray[adapterPosition])
            }
        }
    }
}
