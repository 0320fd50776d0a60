// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: sends nothing, keeps
// each hit (with the screen name set, under "&cd") in a list that tests read with getHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    /** Test hook: the hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
