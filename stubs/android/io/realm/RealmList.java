/*
 * Stand-in for Realm's io.realm.RealmList (in-memory replacement of the Realm database; see
 * README, "Stand-ins").
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of stored objects. Once its owner is stored, an unmanaged object added to it is stored
 * too, as Realm does.
 */
public class RealmList<E> extends ArrayList<E> {

    transient RealmStore mStore;

    public RealmList() {
    }

    @Override
    public boolean add(E aItem) {
        return super.add(managed(aItem));
    }

    @Override
    public void add(int aIndex, E aItem) {
        super.add(aIndex, managed(aItem));
    }

    @Override
    public E set(int aIndex, E aItem) {
        return super.set(aIndex, managed(aItem));
    }

    @Override
    public boolean addAll(Collection<? extends E> aItems) {
        for (E item : aItems) {
            add(item);
        }
        return !aItems.isEmpty();
    }

    /**
     * @return the first element
     */
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    void replaceWith(java.util.List<E> aItems) {
        super.clear();
        super.addAll(aItems);
    }

    private E managed(E aItem) {
        if (mStore != null && aItem instanceof RealmObject && ((RealmObject) aItem).mStore != mStore) {
            return mStore.copyOrUpdate(aItem);
        }
        return aItem;
    }
}
