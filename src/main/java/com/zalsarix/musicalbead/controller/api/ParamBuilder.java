/*
 * Collects API query parameters as a string map through chained calls; each key holds one value,
 * so a repeated call replaces the earlier one.
 */
package com.zalsarix.musicalbead.controller.api;

import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {
    private Map<String, String> mMap;

    public ParamBuilder() {
        mMap = new HashMap<>();
    }

    /**
     * A descending order is written with a leading minus: ordering("name", false) stores "-name".
     */
    public ParamBuilder ordering(String field, boolean asc) {
        if (asc) {
            mMap.put("ordering", field);
        }
        else {
            mMap.put("ordering", "-" + field);
        }
        return this;
    }

    public ParamBuilder ordering(String field) {
        return ordering(field, true);
    }

    public ParamBuilder search(String query) {
        mMap.put("search", query);
        return this;
    }

    public ParamBuilder tag(String tag) {
        mMap.put("tag", tag);
        return this;
    }

    public ParamBuilder genre(String genre) {
        mMap.put("genre", genre);
        return this;
    }

    public ParamBuilder artist(String artist) {
        mMap.put("artist", artist);
        return this;
    }

    /**
     * Returns the builder's own map, so later chained calls still change it.
     */
    public Map<String, String> create() {
        return mMap;
    }
}
