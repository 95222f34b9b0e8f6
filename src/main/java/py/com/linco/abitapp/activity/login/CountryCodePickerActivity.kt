/*
 * Lets the user pick a country code from a searchable list. onCreate first reads the "country"
 * asset as JSON into country_list and then shows that list through the inner adapter. Typing in
 * the search field swaps the adapter's list for a filtered copy, and clearing the field restores
 * the full list. The caller's "country_code" extra is kept in cc so the matching row shows a green
 * check. Tapping a row returns its code as the "country_code" result extra with RESULT_OK and
 * finishes the activity.
 */
package py.com.linco.abitapp.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.LocaleManager
import py.com.linco.abitapp.model.CountryModel

class CountryCodePickerActivity : AppCompatActivity() {

    /**
     * Holds the code the caller preselected. It stays null when no extra is given. Every row's
     * code comes from optString, which never yields null, so a null cc matches no row and no check
     * is drawn.
     */
    var cc: String? = null

    /**
     * The full, unfiltered list. The adapter starts out holding this same instance.
     * getFilterResult always searches this list, never the one currently shown, so each query
     * starts from every country.
     */
    var country_list: ArrayList<CountryModel> = ArrayList()

    var country_adapter: CountryPickerAdapter? = null

    override fun attachBaseContext(base: Context) {
        // Hands the superclass the context returned by LocaleManager.setLocale, so resources
        // looked up later, such as the toolbar title, come from that wrapped context.
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Iniciar animación de entrada
        AnimationHelper.animateActivityEnter(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)

        setContentView(R.layout.activity_country_code_picker)

        setUpToolBar()
        // country_list is filled before the adapter is built around it.
        readJSONFromAsset()
        setUpRecyclview()
        // The search listener dereferences country_adapter with !!, so setUpRecyclview must run
        // before any text change can reach it.
        serachCountry()

        // cc is set after the adapter exists. Rows are bound on the later layout pass, so they
        // already see this value.
        if (intent != null && intent.getStringExtra("country_code") != null) {
            cc = intent.getStringExtra("country_code")
        }
    }

    private fun serachCountry() {

        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // getFilterResult returns nothing for an empty query. Clearing the field therefore
                // skips the filter and puts the full list back directly.
                if (s.isNotEmpty()) {
                    country_adapter!!.filter.filter(s)
                } else {
                    country_adapter!!.set_country_list(country_list)
                    country_adapter!!.notifyDataSetChanged()

                }
            }

        })
    }


    private fun setUpToolBar() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.choose_country)
        findViewById<ImageView>(R.id.imgLeft).setOnClickListener {
            onBackPressed()
        }
    }


    private fun setUpRecyclview() {
        findViewById<RecyclerView>(R.id.recycleViewCountry)?.layoutManager = LinearLayoutManager(this)
        country_adapter = CountryPickerAdapter(country_list)
        findViewById<RecyclerView>(R.id.recycleViewCountry)?.adapter = country_adapter
    }

    private fun readJSONFromAsset(): String {
        // Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses
        // it. onCreate ignores the returned string.
        val inputStream_receive = assets.open("country")
        val size_receive = inputStream_receive.available()
        val buffer_receive = ByteArray(size_receive)
        inputStream_receive.read(buffer_receive)
        inputStream_receive.close()
        val json = String(buffer_receive, Charsets.UTF_8)

        readFromJson(json)

        return json
    }

    /**
     * Expects an object holding a "countries" array of objects with "code" and "name". Missing
     * fields become empty strings. If parsing throws, the error is logged and any rows added
     * before it are kept.
     */
    fun readFromJson(str_response: String) {
        try {
            val obj_main: JSONObject = JSONObject(str_response)

            var jsonarray: JSONArray = obj_main.getJSONArray("countries")
            // For an array of 3, size is 2 and the loop covers indices 0..2. For an empty array,
            // size is -1, so 0..-1 is empty and nothing is added.
            var size: Int? = jsonarray.length() - 1
            for (i in 0..size!!) {
                val row: JSONObject = jsonarray.getJSONObject(i)
                var obj: CountryModel = CountryModel()
                obj.code = row.optString("code")
                obj.name = row.optString("name")
                country_list.add(obj)

            }

        } catch (e: Exception) {
            Log.e("VKA1609", e.message)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is requested after the superclass has handled the back press.
        AnimationHelper.animateActivityExit(this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL)
    }

    inner class CountryPickerAdapter(
        private var _country_list: ArrayList<CountryModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        /**
         * Remembers which holder currently shows the check, so a tap can clear it before checking
         * the new row.
         */
        var lastCheckedHolder: Viewholder? = null
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.custom_country_item, parent, false)
            return Viewholder(view)
        }

        fun set_country_list(country_list: ArrayList<CountryModel>) {
            this._country_list = country_list
        }

        override fun getItemCount(): Int {
            return _country_list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewholder: Viewholder = holder as Viewholder
            viewholder.txt_name.text = _country_list.get(position).name
            viewholder.txt_code.text = _country_list.get(position).code

            // Holders are recycled, so every bind either sets or clears the drawable. Otherwise a
            // stale check would reappear on another row.
            if (cc.equals(_country_list.get(position).code)) {
                viewholder.txt_name.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_right_green,
                    0
                )
                lastCheckedHolder = viewholder
            } else {
                viewholder.txt_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            }
        }


        inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txt_name: TextView = itemView.findViewById(R.id.txtCountryName)
            var txt_code: TextView = itemView.findViewById(R.id.txtCountryCode)

            init {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // Clears the previous check first, so at most one tapped row shows it
                        // before the activity finishes.
                        if(lastCheckedHolder != null) {
                            lastCheckedHolder?.txt_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        txt_name.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_right_green,
                            0
                        )
                        lastCheckedHolder = this@Viewholder
                        val intent: Intent = Intent()
                        // adapterPosition indexes _country_list, which is the list currently
                        // shown. After filtering, that is the filtered copy.
                        intent.putExtra("country_code", _country_list[adapterPosition].code)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        overridePendingTransition(R.anim.translate, R.anim.slide_left_to_right)
                    }
                })
            }



        }

        override fun getFilter(): Filter {
            return object : Filter() {

                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    // onTextChanged only filters non-empty text, so the constraint is never null
                    // here. Filter runs this method off the main thread, reading country_list.
                    val arrayList: ArrayList<CountryModel> = getFilterResult(constraint!!)
                    val filterResults = FilterResults()
                    filterResults.values = arrayList
                    filterResults.count = arrayList.size
                    return filterResults
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // Replaces the shown list with the filtered copy on the main thread, then
                    // redraws every row.
                    _country_list = results!!.values as ArrayList<CountryModel>
                    set_country_list(_country_list)
                    notifyDataSetChanged()
                }
            }

        }

        /**
         * A row matches if its name starts with the query, ignoring case, or if its code contains
         * the query exactly as typed. For example, "par" matches the name "Paraguay", and "95"
         * matches the code "595".
         */
        fun getFilterResult(query: CharSequence): ArrayList<CountryModel> {
            var arrayList: ArrayList<CountryModel> = ArrayList()

            if (query.isNotEmpty()) {
                for (row in country_list) {
                    if (row.name!!.toUpperCase()
                            .startsWith(query.toString().toUpperCase())
                        || row.code!!.contains(query.toString())
                    ) {
                        arrayList.add(row)
                    }
                }


            }

            return arrayList
        }
    }


}
