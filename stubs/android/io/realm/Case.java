/*
 * Stand-in for Realm's io.realm.Case (in-memory replacement of the Realm database; see README).
 */
package io.realm;

/**
 * Whether a string comparison minds the case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
