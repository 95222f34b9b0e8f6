package py.com.linco.abitapp.helpers

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the chosen app language and applies it to contexts. The choice lives in its own
 * preferences file, so clearing HelperMethod.PREFS_NAME at logout keeps it.
 */
object LocaleManager {
    const val LANGUAGE_ENGLISH = "en"
    const val LANGUAGE_SPENISH = "es"

    private const val PREFS_NAME = "locale_prefs"
    private const val KEY_LANGUAGE = "app_language"

    /** Applies the stored language to context and returns the context to use. */
    fun setLocale(context: Context): Context {
        return updateResources(context, getLanguage(context))
    }

    /** Stores language ("en" or "es") and applies it to context. */
    fun setNewLocale(context: Context, language: String): Context {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, language).apply()
        return updateResources(context, language)
    }

    /** The stored language; before any choice, Spanish if the device is in Spanish, else English. */
    fun getLanguage(context: Context): String {
        val stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, null)
        if (stored != null) return stored
        return if (Locale.getDefault().language == LANGUAGE_SPENISH) LANGUAGE_SPENISH else LANGUAGE_ENGLISH
    }

    // Shared resources are not changed in place: that left a stale locale in resources the
    // framework caches and reuses, and hid the chosen locale from AppCompat's override.
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
