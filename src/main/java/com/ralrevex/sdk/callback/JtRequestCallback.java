/*
 * onSuccess receives the reply's data field; onFailure receives its code and message.
 */
package com.ralrevex.sdk.callback;

/**
 * SDK服务器请求回调，在主线程调用
 */
public interface JtRequestCallback {
    void onSuccess(Object data);

    void onFailure(int code, String msg);
}
