// Stands in for Realm's RealmObject (io.realm:realm-android-library): base of the stored models;
// the state fields are transient, so Gson and the in-memory store skip them.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient boolean managed;
    transient boolean deleted;

    public final boolean isValid() {
        return !deleted;
    }

    public final boolean isManaged() {
        return managed;
    }

    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
