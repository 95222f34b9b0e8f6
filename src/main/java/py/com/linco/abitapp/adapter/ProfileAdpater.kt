/*
 * Shows a fixed-order list of profile fields, each a heading label above an EditText, and keeps
 * typed values in the same ProfileModel list the adapter was given. onBindViewHolder fills label,
 * hint and value, then sets focus behaviour from the edit flag and input style from the row
 * position, so each of positions 0 to 6 is a specific field. The watcher attached once per holder
 * copies every text change into item_val of its row, so the caller reads edits straight from
 * arrayListOfProfile. setEditMode flips the shared flag and rebinds every row to apply it.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import py.com.linco.abitapp.R
import py.com.linco.abitapp.model.ProfileModel

class ProfileAdpater(var arrayListOfProfile: List<ProfileModel>, var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read on each bind; change it through setEditMode, because assigning it directly leaves
     * already bound rows as they were.
     */
    var isEdit: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_profile_item, parent, false)
        return ProfileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayListOfProfile.size
    }

    fun setEditMode(isEdit: Boolean) {
        this.isEdit = isEdit
        // Rebinds all rows because the flag changes every field's focus settings, even though no
        // item data changed.
        notifyDataSetChanged()
    }

    /**
     * Text is set before focus and input settings, and each setText fires the holder's
     * TextWatcher, which writes the shown text back into item_val of the row at adapterPosition.
     */
    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        val holder = holderMain as ProfileViewHolder
        holder.txtHint.setText(arrayListOfProfile[position].item_head)
        holder.txtValue.setHint(arrayListOfProfile[position].item_hint)
        // An empty or null value clears the field, also a recycled one, so the hint shows.
        if (arrayListOfProfile[position].item_val.isNullOrEmpty()) {
            holder.txtValue.setText("")
            holder.txtValue.setHint(arrayListOfProfile[position].item_hint)
        } else {
            holder.txtValue.setText(arrayListOfProfile[position].item_val)
        }
        // Read-only mode: setFocusable(false) also clears focus-in-touch-mode, so tapping the
        // field does not bring up the keyboard.
        if (!isEdit) {
            holder.txtValue.setClickable(true)
            holder.txtValue.setFocusable(false)
            holder.txtValue.setText(arrayListOfProfile[position].item_val)
        } else {
            // setFocusableInTouchMode(true) also makes the view focusable, undoing the read-only
            // state left on a recycled view. Position 2 stays non-focusable even in edit mode, so
            // it cannot be typed into. Positions past 6 match no branch and keep whatever settings
            // a recycled view had.
            when (position) {
                0 -> {
                    holder.txtValue.setFocusableInTouchMode(true)
                    holder.txtValue.setClickable(false)
                    holder.txtValue.setEnabled(true)
                }
                1 -> {
                    holder.txtValue.setFocusableInTouchMode(true)
                    holder.txtValue.setClickable(false)
                    holder.txtValue.setEnabled(true)
                }
                2 -> {
                    holder.txtValue.setClickable(true)
                    holder.txtValue.setFocusable(false)
                    holder.txtValue.setText(arrayListOfProfile[position].item_val)
                }
                3 -> {
                    holder.txtValue.setFocusableInTouchMode(true)
                    holder.txtValue.setClickable(false)
                    holder.txtValue.setEnabled(true)
                }
                4 -> {
                    holder.txtValue.setFocusableInTouchMode(true)
                    holder.txtValue.setClickable(false)
                    holder.txtValue.setEnabled(true)
                }
                5 -> {
                    holder.txtValue.setFocusableInTouchMode(true)
                    holder.txtValue.setClickable(false)
                    holder.txtValue.setEnabled(true)
                }
                6 -> {
                    holder.txtValue.setFocusableInTouchMode(true)
                    holder.txtValue.setClickable(false)
                    holder.txtValue.setEnabled(true)
                }
            }
        }
        // Input style depends only on position: 2 gets a phone keyboard, 3 an email keyboard, 6 a
        // multi-line box, and the rest plain text, all but 6 with a Next key that moves to the
        // following field.
        when (position) {
            0 -> {
                holder.txtValue.setInputType(InputType.TYPE_CLASS_TEXT)
                holder.txtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_line))
                holder.txtValue.setMinLines(1)
            }
            1 -> {
                holder.txtValue.setInputType(InputType.TYPE_CLASS_TEXT)
                holder.txtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_line))
                holder.txtValue.setMinLines(1)
            }
            2 -> {
                holder.txtValue.setInputType(InputType.TYPE_CLASS_PHONE)
                holder.txtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_line))
                holder.txtValue.setMinLines(1)
            }
            3 -> {
                holder.txtValue.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                holder.txtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_line))
                holder.txtValue.setMinLines(1)
            }
            4 -> {
                holder.txtValue.setInputType(InputType.TYPE_CLASS_TEXT)
                holder.txtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_line))
                holder.txtValue.setMinLines(1)
            }
            5 -> {
                holder.txtValue.setInputType(InputType.TYPE_CLASS_TEXT)
                holder.txtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_line))
                holder.txtValue.setMinLines(1)
            }
            6 -> {
                // The last field is a text area: five lines shown, allowed from four up to ten,
                // text anchored at the top, on a gray box background.
                holder.txtValue.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                holder.txtValue.setSingleLine(false)
                holder.txtValue.setLines(5)
                holder.txtValue.setMinLines(4)
                holder.txtValue.setMaxLines(10)
                holder.txtValue.setGravity(Gravity.TOP)
                holder.txtValue.setPadding(10, 10, 10, 10)
                // Keeps the Enter key from acting as an IME action, so Enter inserts a newline.
                holder.txtValue.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION)
                holder.txtValue.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gray_line))
            }
        }
    }

    /**
     * Inner so the watcher can reach the adapter's list; views are looked up once per holder and
     * reused across binds.
     */
    inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHint: TextView
        var txtValue: EditText

        init {

            txtHint = itemView.findViewById<View>(R.id.txtHint) as TextView
            txtValue = itemView.findViewById<View>(R.id.txtValue) as EditText
            // Added once in init, so a recycled holder has a single watcher, and it finds its row
            // at each change through adapterPosition rather than a captured index.
            txtValue.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Each change replaces the whole stored value with the field's current text.
                    arrayListOfProfile[adapterPosition].item_val = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {

                }
            })
        }
    }
}
