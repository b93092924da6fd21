package com.zalsarix.musicalbead.model.api;

/**
 * A body that names one object by id.
 */
public class IntID {
    private int id;

    public void setId(int aId) {
        this.id = aId;
    }
}
