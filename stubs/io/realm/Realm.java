// Working replacement of Realm's io.realm.Realm for running off a device. Objects live in memory,
// one store per app data directory for the whole process: Realm.init(context) selects the store
// of context.getFilesDir(), so every screen of one app shares the data while each Robolectric test
// (a new temp directory) starts empty. Objects are kept per class, keyed by their @PrimaryKey field,
// in storing order.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Store defaultStore;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Selects the store of this app's data directory, creating it on first use.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        String path = context.getFilesDir().getAbsolutePath();
        Store store = STORES.get(path);
        if (store == null) {
            store = new Store();
            STORES.put(path, store);
        }
        defaultStore = store;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultStore == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultStore);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    /**
     * Drops the changes made by this transaction: stored, deleted and changed objects go back
     * to what they were at beginTransaction.
     */
    public void cancelTransaction() {
        checkOpen();
        store.cancel();
    }

    /**
     * Stores a copy of the object, or updates in place the stored object with the same primary
     * key. Needs an open write transaction.
     */
    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        store.insertOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkOpen();
        for (RealmObject object : objects) {
            store.insertOrUpdate(object);
        }
    }

    /**
     * @return a detached copy of a managed object; later changes to it are not stored
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        if (object == null || object.realmStore == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void removeAllChangeListeners() {
        checkOpen();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes this instance; an open transaction is cancelled as Realm does.
     */
    public void close() {
        if (!closed && store.inTransaction()) {
            store.cancel();
        }
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    // ---- reflection helpers ----

    /** @return the named field of the class or of a superclass below RealmObject, or null */
    static Field findField(Class<?> clazz, String name) {
        for (Field field : storedFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : storedFields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return a new unmanaged instance with the same field values */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + object.getClass().getName()
                    + " needs a public no-argument constructor.", e);
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : storedFields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return read(field, object);
            }
        }
        // Classes without a primary key: every insert is a new row.
        return new Object();
    }

    /**
     * The objects of one app data directory, per class in storing order.
     */
    static final class Store {
        private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        private boolean inTransaction;
        // Taken at beginTransaction for cancelTransaction: the tables and each stored object's values.
        private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
        private Map<RealmObject, RealmObject> savedValues;

        synchronized boolean inTransaction() {
            return inTransaction;
        }

        synchronized void begin() {
            if (inTransaction) {
                throw new IllegalStateException("The Realm is already in a write transaction. Nested transactions are not allowed.");
            }
            inTransaction = true;
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
                for (RealmObject object : table.getValue().values()) {
                    savedValues.put(object, copy(object));
                }
            }
        }

        synchronized void commit() {
            checkInTransaction();
            inTransaction = false;
            savedTables = null;
            savedValues = null;
        }

        synchronized void cancel() {
            checkInTransaction();
            for (Map<Object, RealmObject> table : tables.values()) {
                for (RealmObject object : table.values()) {
                    object.realmStore = null;
                    object.realmDeleted = true;
                }
            }
            tables = savedTables;
            for (Map.Entry<RealmObject, RealmObject> saved : savedValues.entrySet()) {
                RealmObject object = saved.getKey();
                copyFields(saved.getValue(), object);
                object.realmStore = this;
                object.realmDeleted = false;
            }
            inTransaction = false;
            savedTables = null;
            savedValues = null;
        }

        synchronized void checkInTransaction() {
            if (!inTransaction) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        synchronized void insertOrUpdate(RealmObject object) {
            checkInTransaction();
            if (object.realmDeleted) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            if (object.realmStore == this) {
                return; // the stored instance itself: its fields are already the stored values
            }
            LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            Object key = primaryKey(object);
            RealmObject stored = table.get(key);
            if (stored != null) {
                copyFields(object, stored);
            } else {
                stored = copy(object);
                stored.realmStore = this;
                table.put(key, stored);
            }
        }

        synchronized void delete(RealmObject object) {
            checkInTransaction();
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.values().remove(object);
            }
            object.realmStore = null;
            object.realmDeleted = true;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
            Map<Object, RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((Collection<E>) table.values());
        }
    }
}
