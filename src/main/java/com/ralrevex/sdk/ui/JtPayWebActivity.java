/*
 * Hosts a bundled HTML payment page in a WebView and connects it to native SDK calls. The "Jtsdk"
 * bridge is registered before the asset page loads, so the page can read the initial payment JSON,
 * request an order and ask to navigate back. When an order is created, its prepay string is either
 * handed to another app through an ACTION_VIEW intent or loaded into the same WebView with a
 * Referer header. Polling of the payment result then starts on background threads. Links inside
 * the page are filtered: web and file URLs stay in the WebView, two app schemes are launched
 * externally, and every other scheme is dropped.
 */
package com.ralrevex.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrevex.sdk.callback.JtRequestCallback;
import com.ralrevex.sdk.helper.JtLocalSaveHelper;
import com.ralrevex.sdk.http.JtSdkApiManager;
import com.ralrevex.sdk.log.JtLog;
import com.ralrevex.sdk.util.JtUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
public class JtPayWebActivity extends Activity {

    // Created in onCreate and also used from bridge calls and network callbacks, which is why
    // those paths check it for null.
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // Settings, clients and the bridge must all be in place before loadUrl, because a
        // JavaScript interface added to a WebView only becomes visible to pages loaded afterwards.
        initWebView();
        webView.addJavascriptInterface(new PayJsInterface(), "Jtsdk");
        webView.loadUrl("file:///android_asset/pay.html");
    }

    // Only quiets the lint API-level check for setMixedContentMode; the real guard is the SDK_INT
    // test at runtime.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings ws = webView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        ws.setAppCacheEnabled(true);
        // Cached resources are used even when expired; the network is only hit when there is no
        // cache entry.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        //将图片调整到适合WebView的大小
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                    return false;
                } else if (url.startsWith("alipay") || url.startsWith("alipays:")) {
                    try {
                        // If no installed app handles the scheme, startActivity throws, the
                        // exception is printed and the activity stays open; returning true in both
                        // cases keeps the WebView from trying to load the scheme.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("weixin://")) {
                    try {
                        // Unlike the branch above, the handling app is checked first, so a missing
                        // app produces a tip instead of a caught exception, and the page remains.
                        if (JtUtil.isWeChatAvilible(JtPayWebActivity.this)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();
                        } else {
                            JtUtil.showTip(JtPayWebActivity.this, "请先安装微信!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Any other scheme is swallowed: returning true cancels the load without launching
                // anything.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is static, so in debuggable builds it turns on remote
            // debugging for every WebView in the process.
            boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (debuggable) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    // Methods marked @JavascriptInterface are called from the page as Jtsdk.name(...) on a WebView
    // background thread, not the UI thread.
    private class PayJsInterface {
        @JavascriptInterface
        public String initPay() {
            JtLog.d("js调用了initPay!");
            return JtLocalSaveHelper.getInstance().getInitPayJson();
        }

        @JavascriptInterface
        public void createPayOrder(int payType) {
            JtLog.d("js调用了createPayOrder!");
            // The chosen pay type is stored in the shared helper before the order request is sent.
            JtLocalSaveHelper.getInstance().setPayType(payType);
            JtSdkApiManager.getInstance().callSdkCreatePayOrder(JtPayWebActivity.this, new JtRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    Gson gson = new Gson();
                    JSONObject json = null;
                    try {
                        // The response object is serialized with Gson and parsed again so that
                        // fields can be read with optString, which returns an empty string for a
                        // missing key instead of throwing.
                        json = new JSONObject(gson.toJson(data));
                        String url = json.optString("prePayOrderInfo");
                        final String orderNo = json.optString("orderNo");//每个订单最多轮询6次，每次间隔20s
                        String orderPayType = json.optString("orderPayType");
                        JtLocalSaveHelper.getInstance().setJtOrderPayType(orderPayType);
                        JtLog.d("url = " + url);
                        // With no prePayOrderInfo the URL is empty, neither branch runs, and
                        // polling still starts.
                        if (url.startsWith("weixin://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // No availability check is made and the activity is not finished; if
                            // startActivity throws, the catch below also skips the polling call.
                            startActivity(intent);
                        } else if (url.startsWith("http")){
                            if (null != webView && !TextUtils.isEmpty(url)) {
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Referer","http://sdk.paydemo.example");
                                // Pages loaded here go through shouldOverrideUrlLoading, so any
                                // redirect to an app scheme is handled by the rules above.
                                webView.loadUrl(url, extraHeaders);
                            }
                        }
                        getOrderStatus(0, orderNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the tip is shown and the activity closes, leaving the payment
                    // page.
                    JtUtil.showTip(JtPayWebActivity.this, msg);
                    finish();
                    JtLog.d("code = " + code);
                    JtLog.d("msg = " + msg);
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            JtLog.d("js调用了goBack!");
            if(null != webView){
                // WebView methods must run on the UI thread, and this call arrives on the bridge
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView.canGoBack()){
                            webView.goBack();
                        }else{
                            finish();
                        }
                    }
                });
            }
        }

    }

    // count starts at 0 and each failed query recurses with count+1. Counts 0 through 5 each wait
    // 20 s on a new pool thread and then query, so there are at most 6 queries; a failure at count
    // 5 calls with 6, which returns at once. A successful query ends the chain. If the sleep is
    // interrupted, the query is sent early.
    private void getOrderStatus(final int count, final String orderNo) {
        if (count > 5) {
            return;
        }
        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JtSdkApiManager.getInstance().callSdkGetPayResult(JtPayWebActivity.this, orderNo, new JtRequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        JSONObject dataJson = null;
                        try {
                            dataJson = new JSONObject(gson.toJson(data));
                            JtLog.d("data = " + dataJson);
                            int payResult = dataJson.optInt("payResult");
                            // A successful response reports paySuccess through the callback held
                            // by JtLocalSaveHelper and does not schedule another poll.
                            JtLocalSaveHelper.getInstance().getJtCallback().paySuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        JtLog.d("code = " + code);
                        JtLog.d("msg = " + msg);
                        getOrderStatus(count + 1, orderNo);
                    }
                });
            }
        });
    }
}
