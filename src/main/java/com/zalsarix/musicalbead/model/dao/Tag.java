/*
 * Realm object wrapping one string value, with no primary key, so equal values can be stored as
 * separate rows.
 */
package com.zalsarix.musicalbead.model.dao;

import io.realm.RealmObject;

public class Tag extends RealmObject {
    private String value;

    public Tag() {
    }

    public Tag(final String aVal) {
        this.value = aVal;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String aVal) {
        this.value = aVal;
    }

}
