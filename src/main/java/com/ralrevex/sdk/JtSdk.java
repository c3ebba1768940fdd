/*
 * Process-wide singleton facade. logout clears the stored uid and token, so JtService stops at its
 * next tick, and then calls the game's logout callback.
 */
package com.ralrevex.sdk;

import android.content.Context;

import com.ralrevex.sdk.helper.JtLocalSaveHelper;

public class JtSdk {
    private static JtSdk instance;

    public static synchronized JtSdk getInstance() {
        if (instance == null) {
            instance = new JtSdk();
        }
        return instance;
    }

    public void logout(Context context) {
        JtLocalSaveHelper.getInstance().setLoginInfo(null, null);
        JtLocalSaveHelper.getInstance().getJtCallback().logout();
    }
}
