// Stand-in for the ads consent (GDPR) service (Google User Messaging Platform): the consent
// information is known at once, and the form is a simple dialog that records the answer.
package consent

import android.app.Activity
import android.app.AlertDialog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pl.weldevo.pianolessons.R

object ConsentInfo {

    private val loading = MutableStateFlow(false)

    /** Personalised ads allowed; null until the form was answered. */
    var personalizedAds: Boolean? = null

    fun isLoadingFlow(): StateFlow<Boolean> = loading
}

object ConsentDialog {
    fun show(consentInfo: ConsentInfo, activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.consent_title)
            .setMessage(R.string.consent_text)
            .setPositiveButton(R.string.consent_agree) { _, _ -> consentInfo.personalizedAds = true }
            .setNegativeButton(R.string.consent_disagree) { _, _ -> consentInfo.personalizedAds = false }
            .show()
    }
}
