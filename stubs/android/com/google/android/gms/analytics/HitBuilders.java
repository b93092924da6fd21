/*
 * Plain stand-in for Google Analytics' HitBuilders (see README, "Stand-ins").
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the hits that a Tracker sends.
 */
public class HitBuilders {

    /**
     * A screen view.
     */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    /**
     * An event with its category and action.
     */
    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder setCategory(String aCategory) {
            mHit.put("category", aCategory);
            return this;
        }

        public EventBuilder setAction(String aAction) {
            mHit.put("action", aAction);
            return this;
        }

        public Map<String, String> build() {
            mHit.put("type", "event");
            return new HashMap<>(mHit);
        }
    }
}
