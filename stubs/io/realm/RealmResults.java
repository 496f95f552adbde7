// Working replacement of Realm's io.realm.RealmResults for running off a device: a snapshot list
// of the managed objects that matched a query, in the order they were first stored.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm, Collection<E> found) {
        super(found);
        this.realm = realm;
    }

    /**
     * Deletes every object of these results from the store (needs an open write transaction) and
     * empties the list, as Realm's live results become empty.
     * @return true if something was deleted
     */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkInTransaction();
        boolean deleted = false;
        for (E object : this) {
            if (object.realmStore != null) {
                object.realmStore.delete(object);
                deleted = true;
            }
        }
        clear();
        return deleted;
    }
}
