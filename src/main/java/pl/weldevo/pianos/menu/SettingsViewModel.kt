/*
 * Exposes the DAO's settings as LiveData and saves each edit as a whole row. Every setter copies
 * the SettingsData it is given, changes one field, and writes the row on the IO dispatcher inside
 * viewModelScope. Fields the caller did not change are written exactly as they were in that
 * snapshot. Pending writes are cancelled if the view model is cleared.
 */
package pl.weldevo.pianos.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pl.weldevo.pianos.room.settings.SettingsDao
import pl.weldevo.pianos.room.settings.SettingsData

class SettingsViewModel @Inject constructor(
    private val settingsDao: SettingsDao,
) : ViewModel() {

    fun observeSettings(): LiveData<SettingsData> = settingsDao.getSettings()
    fun setKeysCount(settingsData: SettingsData, keysCount: Int) {
        // The range is inclusive, so 10 and 24 are saved, while 9 or 25 return at once without
        // launching a write.
        if (keysCount !in 10..24) return
        viewModelScope.launch(Dispatchers.IO) {
            val newKeyboardSettingsData = settingsData.keyboardSettings.copy(
                keysCount = keysCount
            )
            // Only keysCount differs from the passed snapshot, and every other field is written
            // back unchanged.
            settingsDao.updateSettings(settingsData.copy(keyboardSettings = newKeyboardSettingsData))
        }
    }

    fun setLanguageCode(
        settingsData: SettingsData,
        languageCode: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            settingsDao.updateSettings(
                settingsData.copy(
                    languageCode = languageCode
                )
            )
        }
    }


    /**
     * isChecked becomes subtitlesState.enabled through three nested copies, so the other keyboard
     * and subtitle fields keep their snapshot values.
     */
    fun setSubtitlesState(settingsData: SettingsData, isChecked: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val newSettingsData = settingsData.copy(
                keyboardSettings = settingsData.keyboardSettings.copy(
                    subtitlesState = settingsData.keyboardSettings.subtitlesState.copy(
                        enabled = isChecked
                    )
                )
            )
            settingsDao.updateSettings(newSettingsData)
        }
    }

}
