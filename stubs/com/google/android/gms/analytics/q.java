// Stand-in for Google Analytics' TimingBuilder (obfuscated q): builds a user-timing hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class q {

    private final Map<String, String> hit = new HashMap<String, String>();

    public q() {
        hit.put("&t", "timing");
    }

    /** Category. */
    public q b(String category) {
        hit.put("&utc", category);
        return this;
    }

    /** Time in milliseconds. */
    public q a(long value) {
        hit.put("&utt", Long.toString(value));
        return this;
    }

    /** Variable name. */
    public q a(String variable) {
        hit.put("&utv", variable);
        return this;
    }

    /** Label. */
    public q c(String label) {
        hit.put("&utl", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
