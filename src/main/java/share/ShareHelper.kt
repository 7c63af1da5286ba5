/*
 * Both overloads open the system share sheet with the app's store link through LinkUtils; the
 * second puts the given text line before it.
 */
package share

import android.app.Activity
import premium.AppViewModel
import premium.PremiumRepository
import utils.LinkUtils

/** Shares the app's store link. */
object ShareHelper {

    fun share(appViewModel: AppViewModel, activity: Activity) {
        LinkUtils.shareApp(activity, activity.packageName)
    }

    fun share(premiumRepository: PremiumRepository, activity: Activity, text: String?) {
        LinkUtils.shareApp(activity, activity.packageName, text)
    }
}
