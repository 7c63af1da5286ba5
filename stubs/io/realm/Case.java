// Stands in for Realm's Case (io.realm:realm-android-library).
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
