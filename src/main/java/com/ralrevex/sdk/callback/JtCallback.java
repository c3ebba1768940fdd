/*
 * Game-side hooks the SDK calls after login, logout and payment.
 */
package com.ralrevex.sdk.callback;

/**
 * 游戏实现并传入的回调
 */
public interface JtCallback {
    void loginSuccess(String uid, String token);

    void logout();

    void paySuccess();
}
