// Stands in for Realm's internal RealmObjectProxy (io.realm:realm-android-library): the in-memory
// store makes no proxies, so the models' "instanceof RealmObjectProxy" checks are false.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
