/*
 * Room database holding the Purchase and WeldevoSkuDetails tables at schema version 2, shared
 * across the process as one instance from getDatabase. Callers reach both DAOs through that
 * instance. Upgrades from version 1 run MIGRATION_1_2. Any version gap without a migration falls
 * back to dropping and recreating the tables, which loses stored rows.
 */
package pl.weldevo.gms.payments

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Purchase::class, WeldevoSkuDetails::class], version = 2)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun getPurchaseDao() : PurchaseDao2

    abstract fun getSkuDetailsDao() : PurchaseDao

    companion object {

        @Volatile
        private var INSTANCE: LocalBillingDb? = null

        /**
         * Double-checked locking: the unlocked read of the volatile field skips the lock once an
         * instance exists, and the second read inside the lock stops two threads from each
         * building a database. The application context is passed, so no activity is kept alive by
         * the singleton.
         */
        fun getDatabase(context: Context): LocalBillingDb {
            val tempINSTANCE = INSTANCE
            if (tempINSTANCE != null) {
                return tempINSTANCE
            }
            synchronized(this) {
                // another thread may have built the database while we waited for the lock
                val current = INSTANCE
                if (current != null) {
                    return current
                }
                val instance = buildDatabase(context.applicationContext)
                INSTANCE = instance
                return instance
            }
        }

        private fun buildDatabase(context: Context) : LocalBillingDb {
            return Room.databaseBuilder(context, LocalBillingDb::class.java, "gms_purchase_db")
                    .addMigrations(MIGRATION_1_2)
                    .fallbackToDestructiveMigration()
                    .build()
        }

        /**
         * Adds the two price columns with defaults, so rows written under version 1 get 0 and an
         * empty currency code instead of nulls.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE WeldevoSkuDetails ADD COLUMN priceAmountMicros INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE WeldevoSkuDetails ADD COLUMN priceCurrencyCode TEXT DEFAULT ''")
            }
        }
    }


}
