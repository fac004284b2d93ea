// Stand-in for the Distimo analytics SDK's start call (obfuscated com.distimo.sdk.a_2): logs the key it is given and sends nothing.
package com.distimo.sdk;

import android.content.Context;
import android.util.Log;

public class a_2 {
    /** start(context, sdkKey). */
    public static void a(Context context, String sdkKey) {
        Log.i("Distimo", "start " + context.getPackageName() + " key " + sdkKey);
    }
}
