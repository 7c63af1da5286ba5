package config

import android.content.Context
import com.google.gson.Gson
import java.io.InputStreamReader
import pl.weldevo.pianos.room.settings.SettingsData

/**
 * readSettings closes the reader through use even when parsing throws; a missing asset makes open
 * throw IOException.
 */
object SettingsReader {
    const val SETTINGS_PATH = "settings.json"

    /**
     * The first settings row, read from the settings asset (same JSON shape as [SettingsData]).
     */
    fun readSettings(context: Context): SettingsData =
        InputStreamReader(context.assets.open(SETTINGS_PATH)).use { Gson().fromJson(it, SettingsData::class.java) }
}
