/*
 * Wraps a params map: build returns a fresh HashMap copy, so callers can change the result without
 * touching params, and toString formats a copy whose keys lose one leading "&".
 */
package com.google.android.gms.analytics.ecommerce;

import com.google.android.gms.internal.aj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ProductAction {
    Map<String, String> params;

    public ProductAction() {
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(this.params);
    }

    public String toString() {
        HashMap<String, String> stripped = new HashMap<String, String>();
        Iterator<Entry<String, String>> iterator = this.params.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            // Only the first character is dropped: key "&&a" becomes "&a", and key "a" is kept as
            // is.
            if(entry.getKey().startsWith("&")) {
                stripped.put(entry.getKey().substring(1), entry.getValue());
            } else {
                stripped.put(entry.getKey(), entry.getValue());
            }
        }

        return aj.a(stripped);
    }
}
