// Stands in for Realm's RealmList (io.realm:realm-android-library): a plain list, marked managed
// once its owner is stored in the in-memory Realm.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> implements RealmCollection<E> {
    transient boolean managed;

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    @Override
    public boolean isManaged() {
        return managed;
    }

    public E last() {
        return get(size() - 1);
    }

    @Override
    public boolean deleteAllFromRealm() {
        for (E item : this) {
            if (item instanceof RealmObject) {
                ((RealmObject) item).deleteFromRealm();
            }
        }
        clear();
        // True even when empty; Realm returns false.
        return true;
    }
}
