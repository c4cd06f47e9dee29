// Stand-in for play-services-analytics' Tracker (its play-services-analytics-impl is not served by
// Maven Central): keeps the Measurement Protocol parameters set on it;
// a null value clears one.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    public void set(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
    }
}
