/*
 * Runs an in-process HTTP server on localhost that reads each request body as form-encoded pairs,
 * routes on the path after the leading slash, and replies with a JSON object holding code and msg.
 * Accounts, login tokens and orders live in static maps shared across requests; start must run
 * before any request, and getPayResult reports success only after markPaid has flagged the order.
 */
package com.ralrevex.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK服务器（登录与计费服务）的替身，供测试和示例在本机运行：真正的服务器无法获得。
 * 账号、登录和订单保存在内存中；作为计费替身，订单都是“未支付”，只有测试代码可以用markPaid标为已支付。
 */
public class JtServerStub {
    /** 单笔支付上限（元），超出时回答310 */
    public static double payLimit = 500;
    /** 在线时长上限（毫秒），超出时回答227 */
    public static long onlineLimit = 90 * 60 * 1000;
    /** 账号 -> {密码, uid} */
    public static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Long> loginTimes = new HashMap<>();
    private static final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], URLDecoder.decode(keyValue[keyValue.length - 1], UTF_8));
            }
            byte[] answer = new Gson().toJson(answer(exchange.getRequestURI().getPath().substring(1), params))
                    .getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public static void markPaid(String orderNo) {
        orders.put(orderNo, true);
    }

    private static Map<String, Object> answer(String path, Map<String, String> params) {
        String[] user = accounts.get(params.getOrDefault("account", ""));
        Long loginTime = loginTimes.get(params.get("token"));
        if (path.equals("register")) {
            if (user != null) {
                return result(101, "该账号已被注册");
            }
            accounts.put(params.get("account"), new String[]{params.get("pwd"), String.valueOf(10001 + accounts.size())});
            return result(0, "注册成功");
        } else if (path.equals("login")) {
            if (user == null || !user[0].equals(params.get("pwd"))) {
                return result(102, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString();
            loginTimes.put(token, System.currentTimeMillis());
            return Map.of("code", 0, "msg", "登录成功", "data", Map.of("uid", user[1], "token", token));
        } else if (path.equals("getPayResult")) {
            if (!orders.getOrDefault(params.get("orderNo"), false)) {
                return result(105, "未支付");
            }
            return Map.of("code", 0, "msg", "支付成功", "data", Map.of("payResult", 1));
        } else if (loginTime == null) {
            return result(103, "请先登录");
        } else if (path.equals("createPayOrder")) {
            Map<?, ?> payInfo = new Gson().fromJson(params.get("payInfo"), Map.class);
            if (((Number) payInfo.get("amount")).doubleValue() > payLimit) {
                return result(310, "超出单笔支付限额");
            }
            String orderNo = UUID.randomUUID().toString();
            orders.put(orderNo, false);
            boolean alipay = params.get("payType").equals("1");
            String url = alipay ? "http://localhost:" + server.getAddress().getPort() + "/alipay?orderNo=" : "weixin://wap/pay?orderNo=";
            return Map.of("code", 0, "msg", "下单成功", "data", Map.of("orderNo", orderNo, "prePayOrderInfo", url + orderNo,
                    "orderPayType", alipay ? "alipay" : "weixin"));
        } else if (System.currentTimeMillis() - loginTime > onlineLimit) {
            return result(227, "今日在线时长已达上限");
        }
        return result(0, "上报成功");
    }

    private static Map<String, Object> result(int code, String msg) {
        return Map.of("code", code, "msg", msg);
    }
}
