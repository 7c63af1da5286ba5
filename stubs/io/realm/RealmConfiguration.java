// Stands in for Realm's RealmConfiguration (io.realm:realm-android-library): the in-memory store is
// always created at the configured schema version, so version and migration are not kept.
package io.realm;

public class RealmConfiguration {
    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
