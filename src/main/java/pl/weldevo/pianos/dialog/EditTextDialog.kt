/*
 * A text-input variant of CustomDialog that inflates its own layout and cannot be cancelled. The
 * first button cancels and the second confirms. On confirm, the optional validator checks the
 * entered text. Valid input dismisses the dialog, sends an event and passes the text to
 * confirmCallback. Invalid input keeps the dialog open and shows the validator's error in the
 * message view.
 */
package pl.weldevo.pianos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import pl.weldevo.pianolessons.R

class EditTextDialog : CustomDialog() {

    interface InputValidator {
        fun isValid(text: String): Boolean
        /**
         * Called only after isValid has returned false for the same text.
         */
        fun errorMessage(text: String): String
    }

    @JvmField
    @BindView(R.id.editTextView)
    var editTextView: TextView? = null

    var confirmCallback: (input: String) -> Unit = {}

    var validator: InputValidator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.edit_text_dialog_fragment, container)
        // Back presses cannot close the dialog, so only the two buttons dismiss it.
        dialog!!.setCancelable(false)
        unbinder = ButterKnife.bind(this, root)

        dialogTitleTextView!!.text = title
        dialogTextView!!.text = message

        firstButton!!.text = firstButtonText
        firstButton!!.setOnClickListener(::onCancelClick)

        // Unlike the base class, this always shows the button, even when secondButtonText is null.
        secondButton?.also {
            it.text = secondButtonText
            it.setOnClickListener(::onConfirmClick)
        }

        return root
    }

    private fun onCancelClick(view: View) {
        dismiss()
        viewModel.sendEvent(15)
    }

    private fun onConfirmClick(view: View) {
        val inputText = editTextView!!.text.toString()
        if (isInputValid(inputText)) {
            dismiss()
            viewModel.sendEvent(17)
            confirmCallback(inputText)
        } else {
            // validator cannot be null here, because isInputValid returns false only when a
            // validator is set.
            val errorMsg = validator!!.errorMessage(inputText)
            dialogTextView!!.text = errorMsg
        }
    }

    // Any input is accepted when no validator is set.
    private fun isInputValid(text: String): Boolean {
        validator?.also {
            // This return leaves isInputValid, not only the lambda.
            return it.isValid(text)
        }
        return true
    }

}
