/*
 * Robolectric tests that drive the SDK the way a game would. Each test starts a local HTTP server
 * from JtServerStub on the port of jt_server_url and installs a recording JtCallback. It then
 * builds the real activities, fills and clicks their views, and waits on background requests by
 * polling while draining the main looper. JtExample reuses the static helpers.
 */
package com.ralrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevex.sdk.callback.JtCallback;
import com.ralrevex.sdk.helper.JtLocalSaveHelper;
import com.ralrevex.sdk.ui.JtAccountActivity;
import com.ralrevex.sdk.ui.JtPayWebActivity;
import com.ralrevex.sdk.ui.ShowTipsActivity;
import com.ralrevex.stub.JtServerStub;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JtSdkTest {
    /**
     * The sandbox application; started services and activities are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of game callback calls in order, replaced by setUp before each test.
     */
    private List<String> calls;

    /** 启动服务器替身，传入记录并打印每次调用的游戏回调 */
    static List<String> start() throws Exception {
        // The port comes from the configured server URL, so the SDK's requests reach this server.
        // JtServerStub.start returns at once if its server already exists.
        JtServerStub.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.jt_server_url)).getPort());
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements JtCallback. Each call records the method name plus its first
        // argument, so loginSuccess(uid, token) is recorded as "loginSuccess " followed by the
        // uid, and the token is dropped.
        JtLocalSaveHelper.getInstance().setJtCallback((JtCallback) Proxy.newProxyInstance(JtCallback.class.getClassLoader(),
                new Class<?>[]{JtCallback.class}, (proxy, method, args) -> {
                    String call = method.getName() + (args == null ? "" : " " + args[0]);
                    System.out.println("JtCallback." + call);
                    calls.add(call);
                    // Returning null is fine because all three JtCallback methods return void.
                    return null;
                }));
        return calls;
    }

    @Before
    public void setUp() throws Exception {
        // A fresh calls list per test, wired into a new callback in JtLocalSaveHelper.
        calls = start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 600 times at 50 ms, about 30 seconds, running queued main-looper tasks after
        // each sleep. That delivers the callbacks posted from request's worker threads. On timeout
        // it returns silently and leaves the caller's assertion to fail.
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
    }

    static JtAccountActivity openAccount(boolean agreed) {
        // Set before the activity is built, because the tests expect the register screen's
        // checkbox to start from this value.
        JtLocalSaveHelper.getInstance().setUserArgeement(agreed);
        // setup runs create, start, postCreate, resume and visible, so views are ready on return.
        return buildActivity(JtAccountActivity.class).setup().get();
    }

    static void register(JtAccountActivity activity, String account, String pwd) throws Exception {
        ((EditText) activity.findViewById(R.id.edt_username)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(pwd);
        // Resetting toasts lets the wait below end only on a toast from this click: the activity
        // finishing means success, a toast means refusal.
        ShadowToast.reset();
        click(activity, R.id.btn_register);
        await(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
    }

    private static void login() throws Exception {
        // nanoTime gives a new account name on every call, so the server never refuses it as
        // already registered. A successful register leaves the user logged in.
        register(openAccount(true), "user" + System.nanoTime(), "123456");
    }

    static JtPayWebActivity openPay(String payInfo) {
        // Must be stored before the activity is built; the page reads it back through initPay.
        JtLocalSaveHelper.getInstance().setInitPayJson(payInfo);
        return buildActivity(JtPayWebActivity.class).setup().get();
    }

    static ShadowWebView webView(JtPayWebActivity activity) {
        // The WebView is taken as the first child of the content frame, so this relies on it being
        // the activity's whole content view.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** 像pay.html一样调用页面的Jtsdk接口 */
    static Object js(JtPayWebActivity activity, String name, Object... args) throws Exception {
        // Fetches the object registered under the JavaScript name Jtsdk. The signature is chosen
        // from the argument count, either none or a single int, so js(a, "createPayOrder", 1)
        // calls createPayOrder(int).
        Object bridge = webView(activity).getJavascriptInterface("Jtsdk");
        Method method = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{int.class});
        // Lets reflection invoke the method even when the bridge's class is not public.
        method.setAccessible(true);
        return method.invoke(bridge, args);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A successful register must finish the activity, report loginSuccess with the server-assigned
     * uid, and start JtService. The password is read straight from the jtsdk.db file that
     * JtSdkDBHelper writes.
     */
    @Test
    public void registerLogsInAndTellsTheGame() throws Exception {
        JtAccountActivity activity = openAccount(true);
        register(activity, "player01", "123456");
        assertTrue(activity.isFinishing());
        // The server's accounts map holds {password, uid} per account, so index 1 is the uid the
        // callback received.
        assertEquals("loginSuccess " + JtServerStub.accounts.get("player01")[1], calls.get(0));
        assertEquals(JtService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("123456", DatabaseUtils.stringForQuery(app.openOrCreateDatabase("jtsdk.db", 0, null),
                "SELECT pwd FROM jt_account WHERE account = ?", new String[]{"player01"}));
    }

    /**
     * Refusals are checked in order: unchecked agreement, empty account, a 5-character account,
     * then an account put straight into the server's map, so register gets code 101.
     */
    @Test
    public void registerRefusalsShowTheirTips() throws Exception {
        JtAccountActivity activity = openAccount(false);
        register(activity, "player02", "123456");
        assertEquals("请同意<<用户服务注册协议及隐私政策>>!", getTextOfLatestToast());
        // With cb_hook checked from here on, the later refusals come from the input checks and the
        // server.
        click(activity, R.id.cb_hook);
        register(activity, "", "123456");
        assertEquals("账号和密码不能为空!", getTextOfLatestToast());
        register(activity, "12345", "123456");
        assertEquals("账号和密码长度不能低于6位!", getTextOfLatestToast());
        JtServerStub.accounts.put("taken01", new String[]{"654321", "1"});
        register(activity, "taken01", "123456");
        assertEquals("该账号已被注册", getTextOfLatestToast());
    }

    /**
     * The checkbox toggles the field between plain text and PasswordTransformationMethod.
     * Comparing by identity works because getInstance returns a shared instance.
     */
    @Test
    public void passwordCheckboxShowsAndHidesPassword() {
        JtAccountActivity activity = openAccount(true);
        EditText password = activity.findViewById(R.id.edt_password);
        click(activity, R.id.cb_password);
        assertTrue(password.getTransformationMethod() != PasswordTransformationMethod.getInstance());
        click(activity, R.id.cb_password);
        assertTrue(password.getTransformationMethod() == PasswordTransformationMethod.getInstance());
    }

    @Test
    public void agreementIsRemembered() {
        JtLocalSaveHelper.getInstance().setUserArgeement(false);
        // Starts from a stored false, so the check below passes only if the click is still in
        // effect after resume.
        ActivityController<JtAccountActivity> controller = buildActivity(JtAccountActivity.class).setup();
        CheckBox hook = controller.get().findViewById(R.id.cb_hook);
        assertFalse(hook.isChecked());
        hook.performClick();
        controller.pause().resume();
        assertTrue(hook.isChecked());
    }

    @Test
    public void linksShowTheirScreensAndBackReturns() {
        JtAccountActivity activity = openAccount(true);
        int[] links = {R.id.tv_privacy_policy, R.id.tv_user_agreement, R.id.ll_mobile_register, R.id.ll_contact_service, R.id.ll_userlogin};
        String[] shown = {"http://agreement.example/PrivacyProtocol.html", "http://agreement.example/userRegister.html", "手机注册", "联系客服", "账号登录"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            idleMainLooper();
            // Looked up on every pass because the view exists only while the agreement fragment is
            // shown; the conditional dereferences it only for the first two links.
            WebView webView = activity.findViewById(R.id.wv_user_argeement);
            assertEquals(shown[i], i < 2 ? shadowOf(webView).getLastLoadedUrl() : text(activity, R.id.tv_title));
            activity.onBackPressed();
            idleMainLooper();
            assertEquals("账号注册", text(activity, R.id.tv_title));
        }
    }

    /**
     * After login the pay page loads pay.html from assets and returns the stored pay info through
     * initPay. An order of type 1 must send the WebView to the server's http pay URL with a
     * Referer header, and paying that order must lead to paySuccess.
     */
    @Test
    public void payPageShowsPayInfoAndPaidAlipayOrderTellsTheGame() throws Exception {
        login();
        JtPayWebActivity activity = openPay("{\"amount\":6}");
        assertEquals("file:///android_asset/pay.html", webView(activity).getLastLoadedUrl());
        assertEquals("{\"amount\":6}", js(activity, "initPay"));
        js(activity, "createPayOrder", 1);
        await(() -> webView(activity).getLastLoadedUrl().startsWith("http"));
        assertEquals("http://sdk.paydemo.example", webView(activity).getLastAdditionalHttpHeaders().get("Referer"));
        // The orderNo is read from the URL the WebView was sent to, then marked paid on the
        // server.
        JtServerStub.markPaid(Uri.parse(webView(activity).getLastLoadedUrl()).getQueryParameter("orderNo"));
        await(() -> calls.contains("paySuccess"));
        assertTrue(calls.contains("paySuccess"));
    }

    @Test
    public void weixinOrderGoesOut() throws Exception {
        login();
        JtPayWebActivity activity = openPay("{\"amount\":6}");
        js(activity, "createPayOrder", 2);
        // peek leaves the intent queued for the get call below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("weixin://wap/pay?orderNo="));
    }

    @Test
    public void refusedOrderShowsMessageAndCloses() throws Exception {
        // Clears uid and token, so createPayOrder goes out without a token.
        JtSdk.getInstance().logout(app);
        JtPayWebActivity activity = openPay("{\"amount\":6}");
        js(activity, "createPayOrder", 1);
        await(activity::isFinishing);
        assertEquals("请先登录", getTextOfLatestToast());
        login();
        JtPayWebActivity limited = openPay("{\"amount\":648}");
        js(limited, "createPayOrder", 1);
        await(limited::isFinishing);
        // Read from the application's shadow because request starts the tips screen from the
        // application context.
        Intent tips = shadowOf(app).getNextStartedActivity();
        assertEquals(".ui.ShowTipsActivity", tips.getComponent().getShortClassName());
        assertEquals(1, tips.getIntExtra("type", 0));
        assertEquals(310, tips.getIntExtra("code", 0));
    }

    @Test
    public void payBackGoesBackThenCloses() throws Exception {
        JtPayWebActivity activity = openPay("{}");
        webView(activity).pushEntryToHistory("file:///android_asset/pay.html");
        webView(activity).pushEntryToHistory("https://pay.example/cashier");
        js(activity, "goBack");
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        js(activity, "goBack");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payLinksStayOrGoOut() {
        JtPayWebActivity activity = openPay("{}");
        WebViewClient client = webView(activity).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(null, "https://pay.example/cashier"));
        assertTrue(client.shouldOverrideUrlLoading(null, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // A new activity, because the previous one has finished.
        activity = openPay("{}");
        client = webView(activity).getWebViewClient();
        client.shouldOverrideUrlLoading(null, "weixin://wap/pay");
        assertEquals("请先安装微信!", getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Makes JtUtil.isWeChatAvilible's getPackageInfo succeed.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        client.shouldOverrideUrlLoading(null, "weixin://wap/pay");
        assertEquals("weixin://wap/pay", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payLimitTipsShowEachRuleAndCloseAndNoTypeClosesAtOnce() {
        int[] rules = {R.string.jt_no16_pay50_limit, R.string.jt_no16_pay200_limit,
                R.string.jt_no18_pay100_limit, R.string.jt_no18_pay400_limit};
        for (int i = 0; i < rules.length; i++) {
            ShowTipsActivity activity = buildActivity(ShowTipsActivity.class,
                    new Intent().putExtra("type", 1).putExtra("code", 310 + i)).setup().get();
            assertEquals(app.getString(rules[i]), text(activity, R.id.jt_tv_info_tips));
            assertEquals("退出支付", text(activity, R.id.btn_exit));
            // Only code 310 uses btn_exit; the other codes check img_back.
            click(activity, i == 0 ? R.id.btn_exit : R.id.img_back);
            assertTrue(activity.isFinishing());
        }
        assertTrue(buildActivity(ShowTipsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void onlineLimitForcesOffline() throws Exception {
        login();
        JtServerStub.onlineLimit = 0;
        // Creating the service schedules the first report a minute ahead, and idling the looper by
        // one minute runs it.
        Robolectric.buildService(JtService.class).create();
        idleMainLooper(1, TimeUnit.MINUTES);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The refusal has already arrived, so the 90-minute default is put back for later reports.
        JtServerStub.onlineLimit = 90 * 60 * 1000;
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(227, intent.getIntExtra("code", 0));
        ShowTipsActivity activity = buildActivity(ShowTipsActivity.class, intent).setup().get();
        // Expected as soon as the type-2 screen is set up, before any logout.
        assertEquals(JtService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.jt_no18_offline), text(activity, R.id.jt_tv_info_tips));
        assertEquals(View.GONE, activity.findViewById(R.id.img_back).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_back1).getVisibility());
        // true from onKeyDown means the back key was consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        click(activity, R.id.btn_exit);
        assertEquals("logout", calls.get(calls.size() - 1));
        assertTrue(activity.isFinishing());
    }
}
