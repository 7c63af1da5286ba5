// Stands in for Realm (io.realm:realm-android-library), whose native core cannot load on the JVM:
// one in-memory store per process (nothing on disk), with only the members the app calls.
// Stored objects are copies ("managed"); queries read fields by name through reflection.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {
    static final Object LOCK = new Object();
    /** Rows per model class, keyed by primary key (or by the object itself without one). */
    static final Map<Class<?>, Map<Object, RealmModel>> STORE = new HashMap<>();
    /** Change listeners (asFlowable subscriptions), run after each transaction. */
    static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration;
    private static Context application;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    /** Like the Realm file in the app's files folder, the store belongs to one application. */
    public static synchronized void init(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            synchronized (LOCK) {
                STORE.clear();
            }
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /** The store starts empty at the configured schema version, so no migration ever runs. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /** Runs under one lock for all threads; changes made before a failure are not rolled back. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (LOCK) {
            transaction.execute(this);
            for (Runnable listener : LISTENERS) {
                listener.run();
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /** Runs on a background thread; onSuccess is posted to the calling thread's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        Looper looper = Looper.myLooper();
        ASYNC.execute(() -> {
            executeTransaction(transaction);
            if (onSuccess != null && looper != null) {
                new Handler(looper).post(onSuccess::onSuccess);
            } else if (onSuccess != null) {
                onSuccess.onSuccess();
            }
        });
    }

    /**
     * Unlike Realm, which throws IllegalStateException outside a write transaction, this stub
     * stores the object whenever it is called.
     */
    public void insertOrUpdate(RealmModel object) {
        synchronized (LOCK) {
            manage(object);
        }
    }

    /**
     * Realm throws IllegalArgumentException for a class without a primary key and
     * IllegalStateException outside a write transaction; this stub does neither and stores a
     * keyless object as its own row.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            return manage(object);
        }
    }

    /**
     * Realm throws IllegalArgumentException for an unmanaged or deleted object; this stub
     * deep-copies whatever it is given.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        synchronized (LOCK) {
            for (E object : objects) {
                copies.add((E) detach(object));
            }
        }
        return copies;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /**
     * Only the closed flag is checked, whereas Realm also throws IllegalStateException when an
     * instance is used on a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Stores (or updates in place) the row for this object and its links; returns the managed row. */
    @SuppressWarnings("unchecked")
    static <E> E manage(E value) {
        if (value instanceof RealmList) {
            RealmList<Object> list = ((RealmList<Object>) value).managed ? (RealmList<Object>) value : new RealmList<>();
            List<Object> items = new ArrayList<>((RealmList<Object>) value);
            list.clear();
            for (Object item : items) {
                list.add(manage(item));
            }
            list.managed = true;
            return (E) list;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        RealmObject object = (RealmObject) value;
        Map<Object, RealmModel> table = STORE.computeIfAbsent(object.getClass(), k -> new LinkedHashMap<>());
        Field primaryKey = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = field;
            }
        }
        Object key = primaryKey == null ? object : get(primaryKey, object);
        RealmObject row = object.managed && !object.deleted ? object : (RealmObject) table.get(key);
        if (row == null) {
            row = (RealmObject) newInstance(object.getClass());
            row.managed = true;
            table.put(key, row);
        }
        for (Field field : fields(object.getClass())) {
            set(field, row, manage(get(field, object)));
        }
        return (E) row;
    }

    /** An unmanaged deep copy. */
    @SuppressWarnings("unchecked")
    static Object detach(Object value) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<Object>) value) {
                list.add(detach(item));
            }
            return list;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        Object copy = newInstance(value.getClass());
        for (Field field : fields(value.getClass())) {
            set(field, copy, detach(get(field, value)));
        }
        return copy;
    }

    /**
     * Realm throws outside a write transaction and for an unmanaged object; here no transaction is
     * needed and an unmanaged object is just marked deleted.
     */
    static void delete(RealmObject object) {
        synchronized (LOCK) {
            Map<Object, RealmModel> table = STORE.get(object.getClass());
            if (table != null) {
                table.values().remove(object);
            }
            object.deleted = true;
        }
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object get(String name, Object object) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "'");
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
