// Stands in for Realm's RealmCollection (io.realm:realm-android-library): the members the app calls.
package io.realm;

import java.util.Collection;

public interface RealmCollection<E> extends Collection<E> {
    boolean isManaged();

    boolean deleteAllFromRealm();
}
