// Stand-in for Google Analytics' SocialBuilder (obfuscated p): builds a social-interaction hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class p {

    private final Map<String, String> hit = new HashMap<String, String>();

    public p() {
        hit.put("&t", "social");
    }

    /** Network. */
    public p a(String network) {
        hit.put("&sn", network);
        return this;
    }

    /** Action. */
    public p b(String action) {
        hit.put("&sa", action);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
