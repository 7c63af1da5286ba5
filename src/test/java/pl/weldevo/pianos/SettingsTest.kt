package pl.weldevo.pianos

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import dc.KeyboardSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.keyboard.subtitles.SubtitlesState
import pl.weldevo.pianos.menu.AboutFragment
import pl.weldevo.pianos.menu.SettingsFragment
import pl.weldevo.pianos.menu.SettingsViewModel
import pl.weldevo.pianos.piano.PianoFragment
import pl.weldevo.pianos.room.settings.SettingsData
import premium.PremiumRepository

/** Settings and About screens, reached with the piano screen's buttons; language. */
class SettingsTest : PianoTestBase() {

    @Before fun setUp() {
        start()
        // Every test starts from the default row, which shows 13 keys, English and subtitles off.
        stored = SettingsData()
        settle()
    }

    /**
     * The premium flag is reset after each test, so a test that turns it on does not leave it on
     * for the next one.
     */
    @After fun notPremium() = PremiumRepository.setPremium(false)

    /**
     * The condition also needs the key count filled in, so the assertions that follow read the
     * stored value and not an empty field.
     */
    private fun openSettings() = click(R.id.settingsButton) { screen() is SettingsFragment && text(R.id.keysCountTextView).isNotEmpty() }
    private fun openAbout() { openSettings(); click(R.id.aboutButton) { screen() is AboutFragment } }
    /**
     * getDrawable gives a new Drawable on each call, so the highlight frame is matched by its
     * shared constant state.
     */
    private fun active(id: Int) = view<View>(id).background.constantState == activity.getDrawable(R.drawable.active_btn_frame)!!.constantState
    private fun viewUrl() = nextIntent().also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString!!
    /**
     * The share goes out wrapped, as a chooser intent is, with the real intent held in
     * EXTRA_INTENT.
     */
    private fun sharedText() = nextIntent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    @Test fun keysCountShowsStoredValueAndPlusMinusChangeIt() {
        openSettings()
        assertEquals("13", text(R.id.keysCountTextView))
        click(R.id.increaseKeysButton) { text(R.id.keysCountTextView) == "14" }
        assertEquals(14, stored.keyboardSettings.keysCount)
        click(R.id.decreaseKeysButton) { text(R.id.keysCountTextView) == "13" }
        click(R.id.decreaseKeysButton) { text(R.id.keysCountTextView) == "12" }
        assertEquals("12", text(R.id.keysCountTextView))
        assertEquals(12, stored.keyboardSettings.keysCount)
    }

    @Test fun keysCountStaysWithin10To24() {
        stored = SettingsData(keyboardSettings = KeyboardSettings(24))
        openSettings()
        // No condition here: at 24 the text must not change at all.
        click(R.id.increaseKeysButton)
        assertEquals("24", text(R.id.keysCountTextView))
        // A change to the stored row while the screen is open must reach the text without
        // reopening it.
        stored = SettingsData(keyboardSettings = KeyboardSettings(10))
        settle { text(R.id.keysCountTextView) == "10" }
        click(R.id.decreaseKeysButton)
        assertEquals(10, stored.keyboardSettings.keysCount)
    }

    @Test fun settingsRowIsWrittenWhole() {
        val row = SettingsData(keyboardSettings = KeyboardSettings(20, SubtitlesState(true)), languageCode = "pl")
        val model = SettingsViewModel(PianoApplication.settingsDao)
        model.setKeysCount(row, 21)
        settle { stored.keyboardSettings.keysCount == 21 }
        // The language code and subtitles survive a key count change, because the whole row is
        // written.
        assertEquals(row.copy(keyboardSettings = KeyboardSettings(21, SubtitlesState(true))), stored)
        model.setSubtitlesState(row, false)
        settle { !stored.keyboardSettings.subtitlesState.enabled }
        // The write is built from the passed row, not the stored one, so the key count goes back
        // from 21 to 20.
        assertEquals(row.copy(keyboardSettings = KeyboardSettings(20)), stored)
    }

    @Test fun switchingLanguageStoresItAndRestartsInThatLanguage() {
        openSettings()
        assertTrue(active(R.id.englishTextView)); assertFalse(active(R.id.polishTextView))
        click(R.id.englishTextView)
        // Choosing the language already in use starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        click(R.id.polishTextView) { stored.languageCode == "pl" }
        assertRestarted()
        // Restarts with the same intent, now in Polish.
        start(activity.intent)
        assertEquals("Ustawienia", text(R.id.settingsButton))
        openSettings()
        assertTrue(active(R.id.polishTextView)); assertFalse(active(R.id.englishTextView))
    }

    @Test fun activityAndViewModelFollowTheStoredLanguage() {
        stored = SettingsData(languageCode = "pl")
        start()
        assertEquals("pl", activity.resources.configuration.locales[0].language)
        // The view model's strings follow the stored language too, not only the activity's.
        assertEquals("Błąd dźwięku", vm.getString(R.string.audio_service_error_title))
    }

    // The keys following the stored settings: PianoScreensTest.keyboardPlaysLightsAndFollowsSettings.
    @Test fun subtitlesOnOffAreStoredAndHighlighted() {
        openSettings()
        assertTrue(active(R.id.disabledKey))
        click(R.id.enabledKey) { active(R.id.enabledKey) }
        assertTrue(stored.keyboardSettings.subtitlesState.enabled); assertFalse(active(R.id.disabledKey))
        click(R.id.disabledKey) { active(R.id.disabledKey) }
        assertFalse(stored.keyboardSettings.subtitlesState.enabled)
    }

    @Test fun settingsButtonsShareOpenDeveloperPageConsentAndAbout() {
        openSettings()
        click(R.id.shareButton)
        assertTrue(sharedText().endsWith("details?id=" + activity.packageName))
        click(R.id.developerButton)
        assertTrue(viewUrl().startsWith("https://play.google.com/store/apps/dev?id="))
        click(R.id.consentButton)
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(consent.isShowing)
        assertEquals(activity.getString(R.string.consent_title), shadowOf(consent).title)
        consent.dismiss()
        click(R.id.aboutButton) { screen() is AboutFragment }
        click(R.id.backButton) { screen() is SettingsFragment }
        assertTrue(screen() is SettingsFragment)
        click(R.id.backButton) { screen() is PianoFragment }
        assertTrue(screen() is PianoFragment)
    }

    @Test fun aboutButtonsOpenTheirPages() {
        openAbout()
        click(R.id.shareButton)
        assertTrue(sharedText().endsWith("details?id=" + activity.packageName))
        click(R.id.rateButton)
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, viewUrl())
        click(R.id.moreAppsButton)
        assertTrue(viewUrl().startsWith("https://play.google.com/store/apps/dev?id="))
        click(R.id.facebookButton)
        assertTrue(viewUrl().startsWith("https://www.facebook.com/"))
        click(R.id.youtubeButton)
        assertTrue(viewUrl().startsWith("https://www.youtube.com/"))
        click(R.id.websiteButton)
        assertTrue(viewUrl().startsWith("https://"))
        click(R.id.settingsButton) { screen() is SettingsFragment }
        assertTrue(screen() is SettingsFragment)
    }

    @Test fun aboutHidesShareAndMoreAppsForPremium() {
        PremiumRepository.setPremium(true)
        openAbout()
        // The buttons must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view<View>(R.id.shareButton).visibility)
        assertEquals(View.INVISIBLE, view<View>(R.id.moreAppsButton).visibility)
        // Turning premium off while About is open must show both buttons again.
        PremiumRepository.setPremium(false)
        settle { view<View>(R.id.shareButton).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view<View>(R.id.moreAppsButton).visibility)
    }
}
