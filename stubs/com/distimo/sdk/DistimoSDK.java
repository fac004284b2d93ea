// Stand-in for the Distimo analytics SDK's start call: logs the key it is given and sends nothing.
package com.distimo.sdk;

import android.content.Context;
import android.util.Log;

public class DistimoSDK {
    public static void onCreate(Context context, String sdkKey) {
        Log.i("Distimo", "start " + context.getPackageName() + " key " + sdkKey);
    }
}
