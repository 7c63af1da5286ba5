/*
 * Room entity storing keyboard settings and an interface language code, defaulting to English.
 */
package pl.weldevo.pianos.room.settings

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import dc.KeyboardSettings

@Keep
@Entity(
    tableName = SettingsData.TABLE_NAME
)
data class SettingsData(
    @PrimaryKey
    var id: Int = 0,

    val keyboardSettings: KeyboardSettings = KeyboardSettings(),
    val languageCode: String = ENGLISH_CODE
) {
    companion object {
        const val TABLE_NAME = "settings"

        /**
         * Song titles use Polish only for POLISH_CODE, and any other code gets English.
         */
        const val ENGLISH_CODE = "en"
        const val POLISH_CODE = "pl"
    }
}
