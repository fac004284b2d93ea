// Stand-in for Google Play services' obfuscated map formatter (internal.aj): a map as sorted "key=value" text.
package com.google.android.gms.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class aj {

    /**
     * Formats the map as "{k1=v1, k2=v2}" with the keys in sorted order, so equal maps always give
     * the same text.
     */
    public static String a(Map<String, String> map) {
        StringBuilder builder = new StringBuilder("{");
        Iterator<Map.Entry<String, String>> iterator = new TreeMap<String, String>(map).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append('}').toString();
    }
}
