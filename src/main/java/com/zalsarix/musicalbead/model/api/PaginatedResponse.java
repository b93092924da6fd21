package com.zalsarix.musicalbead.model.api;

import java.util.ArrayList;

/**
 * One page of a list: the total count and this page's results.
 */
public class PaginatedResponse<T> {
    private int count;
    private ArrayList<T> results = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public ArrayList<T> getResults() {
        return results;
    }
}
