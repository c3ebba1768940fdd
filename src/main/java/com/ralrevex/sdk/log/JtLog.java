/*
 * Debug logging under the fixed tag JtSdk.
 */
package com.ralrevex.sdk.log;

import android.util.Log;

public class JtLog {
    public static void d(String msg) {
        Log.d("JtSdk", msg);
    }
}
