/*
 * Stand-in for Realm's io.realm.Sort (in-memory replacement of the Realm database; see README).
 */
package io.realm;

/**
 * Sort order of a query's results.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
