package pl.weldevo.pianos.repository

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Migration to schema version 3. No earlier stored schema is known, so there is nothing to convert.
 * Equal to every other Migration, as Realm compares the configurations of one file.
 */
class Migration : RealmMigration {
    /**
     * Left empty: there is no older schema to convert.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    }

    /**
     * All instances are equal, so two configurations of one file match.
     */
    override fun equals(other: Any?) = other is Migration

    /**
     * One hash for every instance, to agree with equals.
     */
    override fun hashCode() = Migration::class.hashCode()
}
