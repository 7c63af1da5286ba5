package locale

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * Sets the language of the app's resources; the activity is restarted afterwards to show it.
 */
object LocaleManager {

    /** Back to the device language. */
    fun resetLocale(activity: Activity) {
        // This is the device configuration, which is not changed by the app's own updates.
        update(activity, Resources.getSystem().configuration.locale)
    }

    fun setLocale(activity: Activity, appContext: Context, languageCode: String) {
        val locale = Locale(languageCode)
        // The default locale also affects default-locale formatting, such as String.format.
        Locale.setDefault(locale)
        // Both the activity and the application context are updated, so strings read through
        // either one use the language.
        update(activity, locale)
        update(appContext, locale)
    }

    private fun update(context: Context, locale: Locale) {
        context.resources.updateConfiguration(configuration(context, locale), context.resources.displayMetrics)
    }

    /**
     * This works on a copy, so the context's configuration is not changed until
     * updateConfiguration.
     */
    internal fun configuration(context: Context, locale: Locale) =
        Configuration(context.resources.configuration).apply { setLocale(locale) }
}

/** Gives a context whose resources use the given locale, for strings outside any activity. */
object LocaleContextWrapper {
    fun wrap(context: Context, locale: Locale): Context =
        context.createConfigurationContext(LocaleManager.configuration(context, locale))
}
