/*
 * Stand-in for Realm's io.realm.Realm (in-memory replacement of the Realm database; see README,
 * "Stand-ins"). Realm's native library loads on Android devices only, so this keeps the objects
 * in memory, one store per configuration shared by every thread.
 */
package io.realm;

import android.content.Context;

/**
 * A handle on the default store. Writes go through transactions; one thread writes at a time.
 */
public class Realm {

    private static RealmConfiguration sDefaultConfiguration;

    private final RealmConfiguration mConfiguration;

    private Realm(RealmConfiguration aConfiguration) {
        mConfiguration = aConfiguration;
    }

    /**
     * Must run before any other call, as with Realm.
     */
    public static synchronized void init(Context aContext) {
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration aConfiguration) {
        sDefaultConfiguration = aConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(sDefaultConfiguration);
    }

    public RealmConfiguration getConfiguration() {
        return mConfiguration;
    }

    private RealmStore store() {
        return mConfiguration.mStore;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> aClass) {
        return new RealmQuery<>(store(), aClass);
    }

    public void beginTransaction() {
        store().begin();
    }

    public void commitTransaction() {
        store().end();
    }

    public boolean isInTransaction() {
        return store().isInTransaction();
    }

    /**
     * Ends the transaction without undoing it: changes already made to objects stay, as in
     * executeTransaction.
     */
    public void cancelTransaction() {
        store().end();
    }

    /**
     * Runs the transaction, and ends it if it throws. Changes already made to objects stay, since
     * nothing is copied.
     */
    public void executeTransaction(Transaction aTransaction) {
        beginTransaction();
        try {
            aTransaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) {
                store().end();
            }
            throw e;
        }
    }

    public <E extends RealmModel> E createObject(Class<E> aClass) {
        store().checkInTransaction();
        if (RealmStore.primaryKey(aClass) != null) {
            throw new IllegalArgumentException(aClass.getSimpleName() + " has a primary key, use"
                    + " 'createObject(Class<E>, Object)' instead.");
        }
        return store().insert(RealmStore.newInstance(aClass));
    }

    public <E extends RealmModel> E createObject(Class<E> aClass, Object aPrimaryKey) {
        store().checkInTransaction();
        return store().create(aClass, aPrimaryKey);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E aObject) {
        store().checkInTransaction();
        return store().copyOrUpdate(aObject);
    }

    public <E extends RealmModel> java.util.List<E> copyToRealmOrUpdate(Iterable<E> aObjects) {
        store().checkInTransaction();
        java.util.List<E> result = new java.util.ArrayList<>();
        for (E object : aObjects) {
            result.add(store().copyOrUpdate(object));
        }
        return result;
    }

    public void insertOrUpdate(RealmModel aObject) {
        copyToRealmOrUpdate(aObject);
    }

    public void delete(Class<? extends RealmModel> aClass) {
        store().checkInTransaction();
        store().deleteAll(aClass);
    }

    /**
     * Objects stay readable after close, as the code reads them after closing.
     */
    public void close() {
    }

    /**
     * The work of one transaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }
}
