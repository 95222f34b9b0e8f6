package py.com.linco.abitapp.helpers

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.gson.Gson
import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP
import py.com.linco.abitapp.R
import py.com.linco.abitapp.model.BookingArea
import py.com.linco.abitapp.model.PropertyModel
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

/**
 * App-wide helpers (preferences, connectivity, device size, formatting, alerts) and the shared
 * constant holders.
 */
class HelperMethod {

    /** Tab positions with all five tabs. */
    object HomeTabs {
        const val REPORT = 0
        const val BOOKING = 1
        const val POST = 2
        const val INFORMATION = 3
        const val PROFILE = 4
    }

    /** Tab positions for a home owner property (no bookings). */
    object HomeOwnerTabs {
        const val REPORT = 0
        const val POST = 1
        const val INFORMATION = 2
        const val PROFILE = 3
    }

    /** Tab positions for a resident property (no reports). */
    object ResidentTab {
        const val BOOKING = 0
        const val POST = 1
        const val INFORMATION = 2
        const val PROFILE = 3
    }

    /** Sub-tabs of the posts screen. */
    object PostTabs {
        const val PENDING = 0
        const val INPROGRESS = 1
        const val RESOLVED = 2
    }

    /** Post status values sent to the server. */
    object PostStatus {
        const val PENDING = "pending"
        const val INPROGRESS = "inprogress"
        const val RESOLVED = "resolved"
    }

    object PostAction {
        const val LIKE = 1
        const val INAPPROPRIATE = 2
    }

    object PostPrivate {
        const val PUBLIC = "0"
        const val PRIVATE = "1"
    }

    object LikeDisLike {
        const val LIKE = 1
        const val disLike = 0
    }

    /** appropriate and Appropriate are the same value under two spellings used by callers. */
    object AppropriateInAppropriate {
        const val appropriate = 0
        const val Appropriate = 0
        const val inAppropriate = 1
    }

    object UserRole {
        const val HOME_OWNER = "home_owner"
        const val RESIDENT = "resident"
        const val BOTH = "both"
    }

    /** Values of the push data "type". */
    object NotificationType {
        const val INFO = "info"
        const val POST_CREATED = "post_created"
        const val POST_STATUS_CHANGE = "post_status_change"
        const val SALE_CRAETE = "sale_create"
        const val COLLECTION_CREATE = "collection_create"
        const val REMINDER = "reminder"
        const val WEEKLY_STATEMENT = "weekly_statement"
    }

    /** Budget categories as sent by the server. */
    object BudgetReportType {
        const val EXPENSE = "expense"
        const val INCOME = "income"
        const val RESERVE = "reserve"
    }

    companion object {
        const val PREFS_NAME = "abitapp_prefs"

        @JvmField
        val EMAIL_ADDRESS_PATTERN: Pattern = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
        )

        /** Amount formatter: grouping, at most two decimals. */
        @JvmField
        val formatter: DecimalFormat = DecimalFormat("#,##0.##")

        fun getFormatter(): DecimalFormat = formatter

        /** Booking areas of the current location, shared by the bookings screens. */
        @JvmField
        var listOfAreas: MutableList<BookingArea> = ArrayList()

        fun getListOfAreas(): MutableList<BookingArea> = listOfAreas

        fun setListOfAreas(list: List<BookingArea>) {
            listOfAreas = ArrayList(list)
        }

        private val listProperties: MutableList<PropertyModel> = ArrayList()

        fun getListProperties(): MutableList<PropertyModel> = listProperties

        private val gson = Gson()

        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /** The stored string, or "" when missing or context is null. */
        fun getPreference(context: Context?, key: String): String {
            if (context == null) return ""
            return prefs(context).getString(key, "") ?: ""
        }

        fun setPreference(context: Context?, key: String, value: String?) {
            if (context == null) return
            prefs(context).edit().putString(key, value).apply()
        }

        fun getBooleanPreferenceWithDefaultVal(context: Context?, key: String, defaultValue: Boolean): Boolean {
            if (context == null) return defaultValue
            return prefs(context).getBoolean(key, defaultValue)
        }

        fun setBooleanPreference(context: Context?, key: String, value: Boolean) {
            if (context == null) return
            prefs(context).edit().putBoolean(key, value).apply()
        }

        /** Stores obj as JSON; read it back with getPreferenceObjectJson. */
        fun setPreferenceObject(context: Context?, key: String, obj: Any?) {
            setPreference(context, key, gson.toJson(obj))
        }

        fun <T> setPreferenceObjectJson(context: Context?, key: String, obj: T, clazz: Class<T>) {
            setPreference(context, key, gson.toJson(obj, clazz))
        }

        /** The object stored under key, or null when there is none. */
        fun <T> getPreferenceObjectJson(context: Context?, key: String, clazz: Class<T>): T? {
            val json = getPreference(context, key)
            if (json.isEmpty()) return null
            return gson.fromJson(json, clazz)
        }

        fun hasPreference(context: Context?, key: String): Boolean {
            if (context == null) return false
            return prefs(context).contains(key)
        }

        fun clearPrefByKey(context: Context?, key: String) {
            if (context == null) return
            prefs(context).edit().remove(key).apply()
        }

        fun clearWholePreference(context: Context?) {
            if (context == null) return
            prefs(context).edit().clear().apply()
        }

        /** The language sent as user_language: "en" or "es". */
        fun getCurrentLanguage(context: Context): String = LocaleManager.getLanguage(context)

        @Suppress("DEPRECATION")
        fun isConnected(context: Context?): Boolean {
            if (context == null) return false
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = cm?.activeNetworkInfo
            return info != null && info.isConnected
        }

        fun showInternetPopup(context: Context) {
            AlertPopUP.showAlertCustom(
                context, context.getString(R.string.app_name), context.getString(R.string.no_connection),
                AnimationHelper.AnimationType.FADE, context.getString(R.string.ok), null, true, null
            )
        }

        /** An alert with an OK button that only closes it. */
        fun showMessageWithoutAction(message: String, context: Context) {
            AlertPopUP.showAlertCustom(
                context, context.getString(R.string.app_name), message,
                AnimationHelper.AnimationType.FADE, context.getString(R.string.ok), null, true, null
            )
        }

        /** Width of the display in pixels. */
        fun getDeviceWidth(context: Context?): Int =
            (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

        /** Height of the display in pixels. */
        fun getDeviceHeight(context: Context?): Int =
            (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels

        /** Digits only, 6 to 15 of them (the country code is entered apart). */
        fun validatePhone(phone: String): Boolean = phone.trim().matches(Regex("[0-9]{6,15}"))

        fun checkPattern(pattern: Pattern, value: String): Boolean = pattern.matcher(value).matches()

        fun hideKeyboardFrom(context: Context, view: View) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * "yyyy-MM-dd" (a time after it is ignored) to the booking picker's form "5 Mar 2024".
         * Text that does not parse is returned as it is.
         */
        fun getFormatedDate(date: String): String {
            val calendar = parseDate(date) ?: return date
            val month = DateFormatSymbols().months[calendar.get(Calendar.MONTH)]
            return String.format(
                "%d %s %d", calendar.get(Calendar.DAY_OF_MONTH), month.substring(0, minOf(3, month.length)),
                calendar.get(Calendar.YEAR)
            )
        }

        /** "HH:mm:ss" to "hh:mm a"; text that does not parse is returned as it is. */
        fun getFormatedTime(time: String): String {
            return try {
                val parsed = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(time) ?: return time
                SimpleDateFormat("hh:mm a", Locale.getDefault()).format(parsed)
            } catch (e: ParseException) {
                time
            }
        }

        /** "yyyy-MM-dd" (a time after it is ignored) to "dd/MM/yyyy". */
        fun getFormatedDateForReports(date: String): String {
            val calendar = parseDate(date) ?: return date
            return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.time)
        }

        private fun parseDate(date: String): Calendar? {
            return try {
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                format.isLenient = false
                val parsed = format.parse(date.trim()) ?: return null
                Calendar.getInstance().apply { time = parsed }
            } catch (e: ParseException) {
                null
            }
        }
    }
}
