package com.google.android.gms.analytics.a;

import com.google.android.gms.internal.aj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class a_2 {
    Map<String, String> a = new HashMap();

    public a_2() {
    }

    /**
     * Returns a new map with the same values and every key prefixed; the backing map is not
     * changed. An empty prefix gives a plain copy, and a null prefix yields keys starting with
     * "null".
     */
    public Map<String, String> a(String prefix) {
        HashMap prefixed = new HashMap();
        Iterator iterator = this.a.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            prefixed.put(prefix + (String)entry.getKey(), entry.getValue());
        }

        return prefixed;
    }

    public String toString() {
        return aj.a(this.a);
    }
}
