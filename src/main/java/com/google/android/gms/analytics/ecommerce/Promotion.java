/*
 * Collects string parameters in params; build copies them into a new map with every key prefixed
 * by the given string, while toString formats the unprefixed map through aj.a.
 */
package com.google.android.gms.analytics.ecommerce;

import com.google.android.gms.internal.aj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Promotion {
    Map<String, String> params = new HashMap<String, String>();

    public Promotion() {
    }

    public Map<String, String> build(String prefix) {
        HashMap<String, String> prefixed = new HashMap<String, String>();
        Iterator<Entry<String, String>> iterator = this.params.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            // Example: prefix "x" and key "id" give key "xid"; the value is copied unchanged.
            prefixed.put(prefix + entry.getKey(), entry.getValue());
        }

        return prefixed;
    }

    public String toString() {
        return aj.a(this.params);
    }
}
