/*
 * Adapts a stored SettingsData row to the KeyboardSettings it holds, so it can serve as a LiveData
 * map function.
 */
package pl.weldevo.pianos.keyboard

import androidx.arch.core.util.Function
import dc.KeyboardSettings
import pl.weldevo.pianos.room.settings.SettingsData

class KeyboardSettingsMapper : Function<SettingsData, KeyboardSettings> {
    override fun apply(input: SettingsData): KeyboardSettings {
        return input.keyboardSettings
    }
}
