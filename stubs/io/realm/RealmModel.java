// Stands in for Realm's RealmModel (io.realm:realm-android-library): marker of Realm models.
package io.realm;

public interface RealmModel {
}
