/*
 * Builds dialog objects without showing them. Each method creates a fresh dialog, copies the given
 * texts onto it and wraps the callbacks as its button or close handlers, so showing the dialog is
 * left to the caller.
 */
package dialogs

import android.view.View
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.dialog.WinStarsDialog

object DialogFactory {

    /** One button that closes the dialog and runs onClose. */
    fun createInfoDialog(title: String, message: String, positiveText: String, onClose: () -> Unit): CustomDialog =
        CustomDialog().also {
            it.title = title
            it.message = message
            it.firstButtonText = positiveText
            it.firstClickListener = View.OnClickListener { onClose() }
        }

    fun createStarsDialog(title: String, message: String, score: Int, onClose: () -> Unit): CustomDialog =
        WinStarsDialog().also {
            it.title = title
            it.message = message
            // The score is copied to starsCount unchanged, and the stars dialog is returned typed
            // as a plain CustomDialog.
            it.starsCount = score
            it.onClose = onClose
        }

    fun createQuestionDialog(
        title: String,
        message: String,
        negativeText: String,
        positiveText: String,
        onNegative: (() -> Unit)?,
        onPositive: () -> Unit
    ): CustomDialog = CustomDialog().also {
        it.title = title
        it.message = message
        it.firstButtonText = negativeText
        it.secondButtonText = positiveText
        // onNegative may be null; the first button's listener then runs nothing of its own.
        it.firstClickListener = View.OnClickListener { onNegative?.invoke() }
        it.secondClickListener = View.OnClickListener { onPositive() }
    }
}
