/*
 * Client for the SDK server. Each public call names an endpoint path and flattens its arguments
 * into name/value pairs for request. request sends them form-encoded on a new thread to the
 * jt_server_url string resource plus the path. It parses the JSON reply into a Map with Gson and
 * posts it back to the main looper. There a code of 0 hands the data field to onSuccess; any other
 * code goes to onFailure, and some limit codes first open ShowTipsActivity.
 */
package com.ralrevex.sdk.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralrevex.sdk.callback.JtRequestCallback;
import com.ralrevex.sdk.helper.JtLocalSaveHelper;
import com.ralrevex.sdk.ui.ShowTipsActivity;
import com.ralrevex.sdk.util.ResourceUtil;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * SDK服务器接口，请求在后台线程执行，回调在主线程
 */
public class JtSdkApiManager {
    private static JtSdkApiManager instance;
    private final Gson gson = new Gson();

    public static synchronized JtSdkApiManager getInstance() {
        if (instance == null) {
            instance = new JtSdkApiManager();
        }
        return instance;
    }

    public void callSdkRegisterUser(Context context, String account, String pwd, JtRequestCallback callback) {
        request(context, "register", callback, "account", account, "pwd", pwd);
    }

    public void callSdkUserLogin(Context context, String account, String pwd, JtRequestCallback callback) {
        request(context, "login", callback, "account", account, "pwd", pwd);
    }

    public void callSdkCreatePayOrder(Context context, JtRequestCallback callback) {
        JtLocalSaveHelper helper = JtLocalSaveHelper.getInstance();
        // The token is null when logged out; request then leaves it out of the body. payType is
        // sent as its decimal string.
        request(context, "createPayOrder", callback, "token", helper.getToken(),
                "payType", String.valueOf(helper.getPayType()), "payInfo", helper.getInitPayJson());
    }

    public void callSdkGetPayResult(Context context, String orderNo, JtRequestCallback callback) {
        request(context, "getPayResult", callback, "orderNo", orderNo);
    }

    public void callSdkReportOnlineTime(Context context, JtRequestCallback callback) {
        request(context, "reportOnlineTime", callback, "token", JtLocalSaveHelper.getInstance().getToken());
    }

    //params: 参数名, 参数值, ...
    private void request(Context context, final String path, final JtRequestCallback callback, final String... params) {
        // The application context outlives the calling activity. It is what the worker thread and
        // the later startActivity use.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<?, ?> answer;
                try {
                    StringBuilder body = new StringBuilder();
                    // params alternate name, value. A pair whose value is null is skipped, so
                    // {"token", null, "orderNo", "A1"} gives the body orderNo=A1&. Only values are
                    // URL-encoded, and a trailing & stays.
                    for (int i = 0; i < params.length; i += 2) {
                        if (params[i + 1] != null) {
                            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
                        }
                    }
                    // The URL resource is resolved by name at runtime. path is appended with no
                    // separator, so the resource needs its own trailing slash.
                    String baseUrl = appContext.getString(ResourceUtil.getStringId(appContext, "jt_server_url"));
                    URLConnection conn = new URL(baseUrl + path).openConnection();
                    // With doOutput set, writing the body makes the connection send a POST.
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                    // Reading the input stream completes the exchange. I/O errors, HTTP error
                    // statuses and malformed JSON all throw into the catch below.
                    answer = gson.fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), Map.class);
                } catch (Exception e) {
                    // Any failure becomes a built reply with code -1, so the main-thread step
                    // handles it like a server refusal.
                    answer = gson.fromJson("{\"code\":-1,\"msg\":\"网络异常，请稍后重试!\"}", Map.class);
                }
                final Map<?, ?> result = answer;
                // Callbacks run on the main thread, so code in them may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Gson parses JSON numbers in a Map as Double, hence the cast through
                        // Number.
                        int code = ((Number) result.get("code")).intValue();
                        if (code == 0) {
                            callback.onSuccess(result.get("data"));
                            return;
                        }
                        // Codes 310 to 313 open the tips screen as type 1. Codes 223, 227 and 228
                        // open it as type 2; for example, 227 is below 310, so it gives type 2.
                        // onFailure still runs afterwards.
                        if (code >= 310 && code <= 313 || code == 223 || code == 227 || code == 228) {
                            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                            // application context, not an activity.
                            appContext.startActivity(new Intent(appContext, ShowTipsActivity.class).putExtra("code", code)
                                    .putExtra("type", code >= 310 ? 1 : 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        callback.onFailure(code, (String) result.get("msg"));
                    }
                });
            }
        }).start();
    }
}
