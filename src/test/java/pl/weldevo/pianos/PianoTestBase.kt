/*
 * A base for Robolectric tests that starts PianoActivity, optionally with an intent, and runs the
 * main looper in 100 ms steps until the navigation host's primary fragment is PianoFragment. It
 * then offers view lookups, clicks that wait afterwards, read and write access to the stored
 * settings, and checks for a full restart of the activity. activity is lateinit and only start()
 * sets it, so start() must come before any other helper.
 */
package pl.weldevo.pianos

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pl.weldevo.pianos.room.settings.SettingsData
import java.time.Duration

/** Starts PianoActivity, waits for the piano screen and drives it through its own buttons. */
@RunWith(RobolectricTestRunner::class)
abstract class PianoTestBase {
    lateinit var activity: PianoActivity
    val vm get() = ViewModelProvider(activity)[MainViewModel::class.java]

    fun start(intent: Intent? = null): PianoActivity {
        activity = Robolectric.buildActivity(PianoActivity::class.java, intent).setup().get()
        // settle returns quietly after its last step, so start itself does not fail if the piano
        // screen never shows.
        settle { screen() is pl.weldevo.pianos.piano.PianoFragment }
        return activity
    }

    /** Runs the main looper (and lets background work finish) until [done], at most ~6 s. */
    fun settle(done: () -> Boolean = { false }) {
        // Each step runs 100 ms of looper time and sleeps 10 ms, 60 steps in all. With the default
        // condition, which is never true, this is a fixed wait.
        for (i in 0 until 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * The primary navigation fragment of the host's child manager is the current destination.
     */
    fun screen(): Fragment? = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>()
        .firstOrNull()?.childFragmentManager?.primaryNavigationFragment

    fun <T : View> view(id: Int): T = activity.findViewById(id)
    fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * With the default condition the click is followed by the full settle wait.
     */
    fun click(id: Int, then: () -> Boolean = { false }) {
        view<View>(id).performClick()
        settle(then)
    }

    var stored: SettingsData
        get() = PianoApplication.settingsDao.getSettings().let { data ->
            val observer = Observer<SettingsData> {}
            // An observer makes the LiveData active, which it needs before it delivers a value; it
            // is removed once the value arrives.
            data.observeForever(observer)
            settle { data.value != null }
            data.removeObserver(observer)
            // Throws if no settings arrived within the settle time.
            data.value!!
        }
        set(value) = runBlocking(Dispatchers.IO) { PianoApplication.settingsDao.updateSettings(value) }

    /**
     * Pops the next activity start the shadow recorded; with none it is null, and assertRestarted
     * then fails on the component.
     */
    fun nextIntent(): Intent = shadowOf(activity).nextStartedActivity

    fun assertRestarted() {
        assertTrue(activity.isFinishing)
        val intent = nextIntent()
        assertEquals(PianoActivity::class.java.name, intent.component!!.className)
        // The flags must be exactly these three, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    /** Event codes that reached MainViewModel.sendEvent, in order. */
    fun events() = ShadowLog.getLogsForTag("Piano").mapNotNull { Regex("""sendEvent.*\[(\d+)]""").find(it.msg)?.groupValues?.get(1)?.toInt() }
}
