/*
 * Static helpers: a WeChat install check, short toasts, and starting or stopping JtService.
 */
package com.ralrevex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ralrevex.sdk.JtService;

public class JtUtil {
    public static boolean isWeChatAvilible(Context context) {
        try {
            // NameNotFoundException means no package by that name is installed, so the method
            // answers false and does not throw.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void startJtService(Context context) {
        // Calling startService on a running service delivers another onStartCommand; it does not
        // create a second instance.
        context.startService(new Intent(context, JtService.class));
    }

    public static void stopJtService(Context context) {
        context.stopService(new Intent(context, JtService.class));
    }
}
