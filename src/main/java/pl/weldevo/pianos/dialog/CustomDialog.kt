/*
 * A dialog fragment whose title, message and button labels are set through public properties
 * before it is shown; they are copied into ButterKnife-bound views when the view is created.
 * onCreateDialog removes the title bar, and onStart gives the window a fixed size, a transparent
 * background and a half-strength dim. A button click dismisses the dialog, sends an event id to
 * the activity-scoped MainViewModel, and then calls the caller's optional listener. onCreateView
 * stores the Unbinder and onDestroyView releases it, so subclasses that override onCreateView must
 * assign it too.
 */
package pl.weldevo.pianos.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.MainViewModel
import util.dpToPx

open class CustomDialog : DialogFragment() {

    @JvmField
    @BindView(R.id.dialogTitleTextView)
    var dialogTitleTextView: TextView? = null

    @JvmField
    @BindView(R.id.dialogTextView)
    var dialogTextView: TextView? = null

    @JvmField
    @BindView(R.id.firstButton)
    var firstButton: TextView? = null

    @JvmField
    @BindView(R.id.secondButton)
    var secondButton: TextView? = null

    /**
     * The view model is scoped to the hosting activity, so events go to the same instance that the
     * activity's other fragments use.
     */
    val viewModel by activityViewModels<MainViewModel>()

    /**
     * These values are read only in onCreateView, so they must be set before the dialog is shown;
     * later changes do not reach the views.
     */
    var title: String? = null
    var message: String? = null
    var firstButtonText: String? = null
    var secondButtonText: String? = null

    /**
     * Listeners run after the dialog is dismissed and the event is sent; when a listener is null
     * only those two steps happen.
     */
    var firstClickListener: View.OnClickListener? = null
    var secondClickListener: View.OnClickListener? = null
    var unbinder: Unbinder? = null

    override fun onStart() {
        super.onStart()
        // Without a dialog window there is nothing to size.
        val window = dialog?.window ?: return
        window.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window is a fixed 440 by 250 dp, converted to pixels, whatever the content.
            it.setLayout(440.dpToPx(), 250.dpToPx())
            val layoutParams = it.attributes
            layoutParams.dimAmount = 0.5f
            // The attributes are assigned back so the window applies the changed dim amount.
            it.attributes = layoutParams
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before any content is set, and here that is before the
        // fragment's view is attached.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_fragment, container)
        // Binding must happen before the views below are used; each !! throws if the layout lacks
        // that id.
        unbinder = ButterKnife.bind(this, root)

        dialogTitleTextView!!.text = title
        dialogTextView!!.text = message

        firstButton!!.text = firstButtonText
        firstButton!!.setOnClickListener {
            onFirstButtonClick(it)
        }

        // The second button is optional in the layout; a layout without it, or a dialog without
        // its text, simply shows one button.
        secondButton?.also {
            // A null secondButtonText hides the button.
            it.visibility = if (secondButtonText == null) View.GONE else View.VISIBLE
            it.text = secondButtonText
            it.setOnClickListener { view ->
                onSecondButtonClick(view)
            }
        }

        return root
    }

    private fun onFirstButtonClick(view: View) {
        dismiss()
        viewModel.sendEvent(15)
        firstClickListener?.onClick(view)
    }

    private fun onSecondButtonClick(view: View) {
        dismiss()
        viewModel.sendEvent(16)
        secondClickListener?.onClick(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This relies on onCreateView having assigned unbinder.
        unbinder!!.unbind()
    }
}
