/*
 * Resolves resource ids by name and type in the running app's package through getIdentifier; a
 * name that does not exist gives 0.
 */
package com.ralrevex.sdk.util;

import android.content.Context;

public class ResourceUtil {
    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
