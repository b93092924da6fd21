/*
 * Stand-in for Realm's io.realm.RealmObject (in-memory replacement of the Realm database; see
 * README, "Stand-ins").
 */
package io.realm;

/**
 * Base class of the stored model classes. An object is managed once the store holds it.
 */
public abstract class RealmObject implements RealmModel {

    transient RealmStore mStore;

    /**
     * Removes this object from the store and from every list and link that holds it.
     */
    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalStateException("Object not managed by Realm");
        }
        mStore.checkInTransaction();
        mStore.delete(this);
    }
}
