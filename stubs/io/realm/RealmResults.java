// Stands in for Realm's RealmResults (io.realm:realm-android-library): the rows a query found,
// as a list; asFlowable emits them and the query's new results after every transaction.
package io.realm;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RealmResults<E extends RealmModel> extends ArrayList<E> implements RealmCollection<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query, List<E> rows) {
        super(rows);
        this.query = query;
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Runnable listener = () -> emitter.onNext(query.findAll());
            Realm.LISTENERS.add(listener);
            emitter.setCancellable(() -> Realm.LISTENERS.remove(listener));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public boolean deleteAllFromRealm() {
        for (E row : this) {
            ((RealmObject) row).deleteFromRealm();
        }
        clear();
        // Returns true even when empty; Realm returns false.
        return true;
    }
}
