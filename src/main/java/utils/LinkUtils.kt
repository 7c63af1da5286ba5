package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object LinkUtils {

    // The web address opens the store app where one is installed, else the browser.
    private const val STORE_URL = "https://play.google.com/store/apps/details?id="

    fun openStorePage(activity: Activity, packageName: String) {
        openUrl(activity, STORE_URL + packageName)
    }

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Offers the app's store link through the system share sheet, after an optional text. */
    fun shareApp(activity: Activity, packageName: String, text: String? = null) {
        // listOfNotNull drops a null text; otherwise the text, a newline, then the link.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, listOfNotNull(text, STORE_URL + packageName).joinToString("\n"))
        // A null title leaves the chooser with its default heading.
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
