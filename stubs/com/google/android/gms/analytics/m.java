// Stand-in for Google Analytics' EventBuilder (obfuscated m): builds an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class m {

    private final Map<String, String> hit = new HashMap<String, String>();

    public m() {
        hit.put("&t", "event");
    }

    /** Category. */
    public m a(String category) {
        hit.put("&ec", category);
        return this;
    }

    /** Action. */
    public m b(String action) {
        hit.put("&ea", action);
        return this;
    }

    /** Label. */
    public m c(String label) {
        hit.put("&el", label);
        return this;
    }

    /** Custom dimension with its index. */
    public m a(int index, String dimension) {
        hit.put("&cd" + index, dimension);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
