// Stands in for Realm's Sort (io.realm:realm-android-library).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
