/*
 * In-memory singleton for state shared across the SDK: the game's callback, pending pay info and
 * pay type, login uid and token, account and password, and the agreement checkbox state. Nothing
 * here is written to storage, so all of it is gone when the process dies. The token acts as the
 * logged-in flag: JtService stops when it is null, and the order and online-time requests send it.
 */
package com.ralrevex.sdk.helper;

import com.ralrevex.sdk.callback.JtCallback;

/**
 * 游戏传入的回调和支付信息，登录信息，用户协议勾选状态
 */
public class JtLocalSaveHelper {
    private static JtLocalSaveHelper instance;
    private JtCallback jtCallback;
    private String initPayJson, jtOrderPayType, uid, token, account, password;
    private int payType;
    private boolean userArgeement;

    public static synchronized JtLocalSaveHelper getInstance() {
        if (instance == null) {
            instance = new JtLocalSaveHelper();
        }
        return instance;
    }

    public JtCallback getJtCallback() {
        return jtCallback;
    }

    public void setJtCallback(JtCallback jtCallback) {
        this.jtCallback = jtCallback;
    }

    public String getInitPayJson() {
        return initPayJson;
    }

    public void setInitPayJson(String initPayJson) {
        this.initPayJson = initPayJson;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setJtOrderPayType(String jtOrderPayType) {
        this.jtOrderPayType = jtOrderPayType;
    }

    public String getToken() {
        return token;
    }

    /**
     * Passing nulls, as JtSdk.logout does, marks the user as logged out.
     */
    public void setLoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public void setAccountPwd(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public boolean getUserArgeement() {
        return userArgeement;
    }

    public void setUserArgeement(boolean userArgeement) {
        this.userArgeement = userArgeement;
    }
}
