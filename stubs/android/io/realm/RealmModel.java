/*
 * Stand-in for Realm's io.realm.RealmModel (in-memory replacement of the Realm database; see
 * README, "Stand-ins"). Realm's native library loads on Android devices only.
 */
package io.realm;

/**
 * Marks a class whose objects the in-memory Realm stores.
 */
public interface RealmModel {
}
