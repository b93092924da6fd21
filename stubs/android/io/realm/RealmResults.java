/*
 * Stand-in for Realm's io.realm.RealmResults (in-memory replacement of the Realm database; see
 * README, "Stand-ins").
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The objects a query found, as they were when it ran.
 */
public class RealmResults<E> extends ArrayList<E> {

    private final transient RealmStore mStore;

    RealmResults(RealmStore aStore, Collection<E> aItems) {
        super(aItems);
        mStore = aStore;
    }

    /**
     * Deletes every object of these results from the store.
     *
     * @return true if anything was deleted
     */
    public boolean deleteAllFromRealm() {
        mStore.checkInTransaction();
        for (E item : this) {
            mStore.delete(item);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
