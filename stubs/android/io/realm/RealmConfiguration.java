/*
 * Stand-in for Realm's io.realm.RealmConfiguration (in-memory replacement of the Realm database;
 * see README, "Stand-ins").
 */
package io.realm;

import java.util.Set;

/**
 * Names one store. Each configuration has one in-memory store for the life of the process.
 */
public class RealmConfiguration {

    final long mSchemaVersion;
    final RealmStore mStore = new RealmStore();

    private RealmConfiguration(long aSchemaVersion) {
        mSchemaVersion = aSchemaVersion;
    }

    /**
     * @return the model classes of this store
     */
    public Set<Class<? extends RealmModel>> getRealmObjectClasses() {
        return mStore.classes();
    }

    /**
     * Builds a configuration.
     */
    public static class Builder {
        private long mSchemaVersion;

        public Builder schemaVersion(long aSchemaVersion) {
            mSchemaVersion = aSchemaVersion;
            return this;
        }

        /**
         * An in-memory store starts empty, so there is never anything to migrate.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mSchemaVersion);
        }
    }
}
