/*
 * Implements SettingsDao over a RoomDatabase. Writes bind a SettingsData into one INSERT OR
 * REPLACE statement inside a transaction. Reads run the query below inside invalidation-tracker
 * LiveData, which reruns it whenever the settings table changes. observe turns that same LiveData
 * into a Flow.
 */
package pl.weldevo.pianos.room.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import pl.weldevo.pianos.room.Converters

/**
 * Written by hand in the place of Room's generated SettingsDao_Impl.
 */
class SettingsDaoImpl(private val db: RoomDatabase) : SettingsDao {
    private val converters = Converters()
    private val insertionAdapter = object : EntityInsertionAdapter<SettingsData>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `settings` (`id`,`keyboardSettings`,`languageCode`) VALUES (?,?,?)"

        // Placeholder 1 takes the id, 2 the keyboard settings as JSON and 3 the language code, in
        // the column order of createQuery.
        override fun bind(statement: SupportSQLiteStatement, entity: SettingsData) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, converters.fromKeyboardSettings(entity.keyboardSettings))
            statement.bindString(3, entity.languageCode)
        }
    }

    /**
     * The false argument means the query is not run inside a transaction.
     */
    override fun getSettings(): LiveData<SettingsData> =
        db.invalidationTracker.createLiveData(arrayOf(SettingsData.TABLE_NAME), false) { query() }

    override fun observe(): Flow<SettingsData?> = getSettings().asFlow()

    /**
     * With INSERT OR REPLACE, an update is the same write as an insert.
     */
    override fun updateSettings(settings: SettingsData) = insert(settings)

    override fun insert(settings: SettingsData) = db.runInTransaction(Runnable { insertionAdapter.insert(settings) })

    /**
     * Until the first row is written (it is seeded after the database is created), the defaults.
     */
    private fun query(): SettingsData = db.query("SELECT * FROM settings LIMIT 1", null).use { cursor ->
        if (!cursor.moveToFirst()) SettingsData() else SettingsData(
            cursor.getInt(cursor.getColumnIndexOrThrow("id")),
            converters.toKeyboardSettings(cursor.getString(cursor.getColumnIndexOrThrow("keyboardSettings"))),
            cursor.getString(cursor.getColumnIndexOrThrow("languageCode"))
        )
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
