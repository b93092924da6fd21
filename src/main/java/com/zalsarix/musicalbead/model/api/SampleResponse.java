package com.zalsarix.musicalbead.model.api;

/**
 * Reply of POST nfc/{uid}/sample/: how many of the bead's songs were shared with the user, of all.
 */
public class SampleResponse {
    private int shared;
    private int total;

    public int getShared() {
        return shared;
    }

    public int getTotal() {
        return total;
    }
}
