/*
 * Robolectric tests of the dialogs the activity shows when MainViewModel.showDialog is called. A
 * shown dialog is found as a CustomDialog fragment in the activity's fragment manager. Each test
 * checks text, button visibility and callbacks, then compares events() from PianoTestBase against
 * the codes each action should record. A second group covers the audio-error dialog raised when a
 * note cannot play, the rate intent, and error messages shown as toasts.
 */
package pl.weldevo.pianos

import android.content.Intent
import android.view.View
import android.widget.ImageView
import dialogs.DialogFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.dialog.EditTextDialog
import pl.weldevo.pianos.dialog.WinStarsDialog
import pl.weldevo.pianos.piano.PianoMode
import pl.weldevo.pianos.room.midi.MidiNote

/** The app's dialogs shown through MainViewModel, the audio-error dialog, rate and messages. */
class DialogsTest : PianoTestBase() {

    /**
     * Clears Robolectric's captured log after start, so startup output does not carry into the
     * checks.
     */
    @Before fun setUp() {
        start()
        ShadowLog.clear()
    }

    /**
     * The first CustomDialog fragment attached, or null when none is showing.
     */
    private fun shown() = activity.supportFragmentManager.fragments.filterIsInstance<CustomDialog>().firstOrNull()
    private fun <T : CustomDialog> show(dialog: T): T {
        vm.showDialog(dialog)
        // Showing is asynchronous, so it waits until a dialog is attached, then checks that it is
        // the same instance that was passed in.
        settle { shown() != null }
        assertTrue(shown() === dialog)
        return dialog
    }
    /**
     * Clicks and waits until no dialog remains. A click that should leave the dialog open uses
     * performClick and settle() directly instead.
     */
    private fun press(button: View?) { button!!.performClick(); settle { shown() == null } }

    @Test fun infoDialogHasOneButtonThatClosesIt() {
        var closed = false
        val d = show(DialogFactory.createInfoDialog("Title", "Text", "OK") { closed = true })
        assertEquals("Text", d.dialogTextView!!.text)
        assertEquals(View.GONE, d.secondButton!!.visibility)
        press(d.firstButton)
        assertTrue(closed)
        assertNull(shown())
        // Closing the info dialog records 15. The cancel button of the edit dialog records the
        // same code.
        assertEquals(listOf(15), events())
    }

    @Test fun questionDialogPositiveButtonRunsItsAction() {
        var answer = ""
        val d = show(DialogFactory.createQuestionDialog("T", "M", "No", "Yes", { answer = "no" }) { answer = "yes" })
        assertEquals(View.VISIBLE, d.secondButton!!.visibility)
        assertEquals("Yes", d.secondButton!!.text)
        press(d.secondButton)
        assertEquals("yes", answer)
        // The positive button of a question dialog runs the second callback and records 16.
        assertEquals(listOf(16), events())
    }

    @Test fun editTextDialogShowsValidatorMessageAndKeepsOpenOnInvalidInput() {
        var confirmed: String? = null
        val d = show(EditTextDialog().apply {
            title = "Rename"; firstButtonText = "Cancel"; secondButtonText = "Save"
            validator = object : EditTextDialog.InputValidator {
                override fun isValid(text: String) = text.isNotEmpty()
                override fun errorMessage(text: String) = "Empty name"
            }
            confirmCallback = { confirmed = it }
        })
        // Empty input fails the validator: its message replaces the dialog text, the dialog stays
        // open and the confirm callback is not called.
        d.secondButton!!.performClick(); settle()
        assertEquals("Empty name", d.dialogTextView!!.text)
        assertTrue(shown() === d)
        assertNull(confirmed)
        d.editTextView!!.text = "My song"
        press(d.secondButton)
        assertEquals("My song", confirmed)
        // Valid input passes its text to confirmCallback and records 17.
        assertEquals(listOf(17), events())
    }

    @Test fun editTextDialogCancelSendsItsCodeOnly() {
        var confirmed = false
        val d = show(EditTextDialog().apply { confirmCallback = { confirmed = true } })
        press(d.firstButton)
        assertFalse(confirmed)
        assertEquals(listOf(15), events())
    }

    @Test fun starsDialogFillsEarnedStarsOneByOne() {
        var closed = false
        val d = show(DialogFactory.createStarsDialog("T", "M", 2) { closed = true }) as WinStarsDialog
        val filled = activity.getDrawable(R.drawable.ic_star_filled_32)!!.constantState
        // Counts the three star images showing the filled drawable, compared by constantState.
        fun stars() = (0 until 3).count { (d.starsLayout!!.getChildAt(it) as ImageView).drawable.constantState == filled }
        assertEquals(0, stars())
        // Stars fill over time, one per step, and 18 is recorded by the time the first one fills.
        settle { stars() == 1 }
        assertEquals(listOf(18), events())
        settle { stars() == 2 }
        // One extra settle shows that a score of 2 never fills the third star.
        settle()
        assertEquals(2, stars())
        press(d.secondButton)
        assertTrue(closed)
        assertEquals(listOf(18, 19, 14), events())
    }

    @Test fun starsDialogFirstButtonStartsLessons() {
        vm.setPianoMode(PianoMode.PLAY)
        val d = show(DialogFactory.createStarsDialog("T", "M", 0) {})
        press(d.firstButton)
        // The first button switches the mode from PLAY to LESSONS asynchronously.
        settle { vm.pianoStateLiveData.value!!.pianoMode == PianoMode.LESSONS }
        assertEquals(PianoMode.LESSONS, vm.pianoStateLiveData.value!!.pianoMode)
        assertEquals(listOf(14), events())
    }

    @Test fun unplayableKeySoundShowsAudioErrorWhoseOkRestartsSoundsAndActivity() {
        // Unloading the sounds makes note 60 unplayable, and the player then raises the
        // audio-error dialog.
        PianoApplication.soundsManager.onDestroy()
        PianoApplication.midiPlayer.setNotes(listOf(MidiNote(noteNumber = 60, duration = 100)))
        PianoApplication.midiPlayer.play()
        settle { shown() != null }
        val d = shown()!!
        assertEquals(activity.getString(R.string.audio_service_error_title), d.dialogTitleTextView!!.text)
        // OK reloads the sounds until isReady is true and restarts the activity.
        press(d.firstButton)
        settle { PianoApplication.soundsManager.isReady }
        assertTrue(PianoApplication.soundsManager.playMidiSound(60))
        assertRestarted()
    }

    @Test fun rateOpensStorePageAndMessagesShowAsToasts() {
        vm.rateApp()
        settle()
        val intent = nextIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Rating opens an ACTION_VIEW on the store's web page, and onError shows its string as a
        // toast.
        assertTrue(intent.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
        vm.onError(R.string.load_songs_internet_error_info)
        settle()
        assertEquals(activity.getString(R.string.load_songs_internet_error_info), ShadowToast.getTextOfLatestToast())
    }
}
