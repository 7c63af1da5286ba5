// Stands in for Realm's RealmQuery (io.realm:realm-android-library): filters and sorts the
// in-memory rows of one class, reading fields by name through reflection.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return filter(fieldName, v -> v == null ? value == null : value != null && compare(v, value) == 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return filter(fieldName, v -> compare(v, value) >= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return filter(fieldName, v -> v != null && (casing == Case.SENSITIVE ? v.toString().contains(value)
                : v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Object> comparator = Comparator.nullsFirst((a, b) -> compare(a, b));
        Comparator<Object> byField = Comparator.comparing(o -> Realm.get(fieldName, o), comparator);
        byField = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        order = order == null ? byField : order.thenComparing(byField);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        synchronized (Realm.LOCK) {
            Map<Object, RealmModel> table = Realm.STORE.get(clazz);
            if (table != null) {
                for (RealmModel row : table.values()) {
                    if (filters.stream().allMatch(f -> f.test(row))) {
                        rows.add((E) row);
                    }
                }
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return new RealmResults<>(this, rows);
    }

    /** Results are read at once; asFlowable then follows later changes. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * A non-numeric field fails here with ClassCastException on the first row, where Realm throws
     * IllegalArgumentException.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) Realm.get(fieldName, row);
            if (max == null || compare(value, max) > 0) {
                max = value;
            }
        }
        return max;
    }

    /**
     * The field name is looked up only when findAll runs, so an unknown name throws there rather
     * than at once as in Realm, and never throws if the class has no stored rows.
     */
    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        filters.add(row -> test.test(Realm.get(fieldName, row)));
        return this;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
