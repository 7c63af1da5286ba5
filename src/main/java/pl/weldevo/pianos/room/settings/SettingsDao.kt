/*
 * Room DAO for the settings table: both reads take the first row, as LiveData or as a Flow, and
 * both writes replace the row with the same key.
 */
package pl.weldevo.pianos.room.settings

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * The single settings row (id 0).
 */
@Dao
interface SettingsDao {
    @Query("SELECT * FROM settings LIMIT 1")
    fun getSettings(): LiveData<SettingsData>

    @Query("SELECT * FROM settings LIMIT 1")
    fun observe(): Flow<SettingsData?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateSettings(settings: SettingsData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(settings: SettingsData)
}
