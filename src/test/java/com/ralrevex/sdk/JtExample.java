/*
 * Runs the SDK as a game would under Robolectric, reusing JtSdkTest's helpers. It registers with
 * the account and password system properties, opens the pay page with the pay property, orders
 * with type 1, and prints the toasts and page URLs.
 */
package com.ralrevex.sdk;

import static com.ralrevex.sdk.JtSdkTest.*;

import com.ralrevex.sdk.ui.JtPayWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 示例：以游戏的身份注册并下单（这是启动，不是测试），命令见README
 */
@RunWith(RobolectricTestRunner.class)
public class JtExample {

    @Test
    public void play() throws Exception {
        start();
        register(openAccount(true), System.getProperty("account"), System.getProperty("password"));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        JtPayWebActivity pay = openPay(System.getProperty("pay"));
        System.out.println("页面: " + webView(pay).getLastLoadedUrl());
        // Cleared so that the last print shows only a toast raised by the order.
        ShadowToast.reset();
        js(pay, "createPayOrder", 1);
        // Waits until the page closes or moves on to an http pay URL.
        await(() -> pay.isFinishing() || webView(pay).getLastLoadedUrl().startsWith("http"));
        System.out.println("页面: " + webView(pay).getLastLoadedUrl());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
