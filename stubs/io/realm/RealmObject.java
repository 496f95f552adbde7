// Working replacement of Realm's io.realm.RealmObject for running off a device. An object is
// managed while it is the instance kept in a store (returned by queries); copies made by
// insertOrUpdate and copyFromRealm are plain, unmanaged objects.
package io.realm;

public abstract class RealmObject {

    // The store holding this instance, or null when unmanaged. transient: never copied.
    transient Realm.Store realmStore;
    // Set when the stored instance was deleted: it may no longer be written or copied.
    transient boolean realmDeleted;

    /**
     * Removes this managed object from its store. Needs an open write transaction.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException(realmDeleted
                    ? "Object is no longer valid to operate on. Was it deleted by another thread?"
                    : "Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.delete(this);
    }
}
