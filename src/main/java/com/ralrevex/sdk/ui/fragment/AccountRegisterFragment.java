/*
 * Account-registration screen. View ids are resolved by name, views are bound, and one click
 * listener and one check listener handle all controls. Registering requires the stored agreement
 * flag, then non-empty fields of at least 6 characters after trimming. It calls the register API
 * and, on success, logs in with the same credentials, records the login info and saves the account
 * to the local database. The other entries swap in fragments on the back stack. The agreement
 * checkbox and the flag in JtLocalSaveHelper are kept in step in both directions.
 */
package com.ralrevex.sdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevex.sdk.callback.JtRequestCallback;
import com.ralrevex.sdk.db.JtSdkDBHelper;
import com.ralrevex.sdk.helper.JtLocalSaveHelper;
import com.ralrevex.sdk.http.JtSdkApiManager;
import com.ralrevex.sdk.util.JtUtil;
import com.ralrevex.sdk.util.ResourceUtil;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class AccountRegisterFragment extends BaseFragment {

    /**
     * Filled by initViewId and compared with view.getId() in the listeners, so they must be set
     * before any click or check event.
     */
    private int edt_username_id;
    private int edt_password_id;
    private int cb_password_id;
    private int cb_hook_id;
    private int btn_register_id;
    private int ll_mobile_register_id;
    private int ll_contact_service_id;
    private int ll_userlogin_id;
    private int tv_title_id;

    private EditText edt_username,edt_password;
    private CheckBox cb_password,cb_hook;
    private Button btn_register;
    private LinearLayout ll_mobile_register,ll_contact_service,ll_userlogin;
    private TextView tv_title;
    private TextView tv_privacy_policy,tv_user_agreement;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes the layout name to BaseFragment's two-argument onCreate.
        super.onCreate(savedInstanceState,"jt_account_register_layout");
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        // Must run before the findViewById calls below, which read these ids.
        initViewId();
        edt_username = contentRootView.findViewById(edt_username_id);
        edt_password = contentRootView.findViewById(edt_password_id);
        cb_password = contentRootView.findViewById(cb_password_id);
        cb_hook = contentRootView.findViewById(cb_hook_id);
        // The checkbox is set before its listener is attached further down, so this initial sync
        // does not write back to the helper.
        if(JtLocalSaveHelper.getInstance().getUserArgeement()){
            cb_hook.setChecked(true);
        }else{
            cb_hook.setChecked(false);
        }
        btn_register = contentRootView.findViewById(btn_register_id);
        ll_userlogin = contentRootView.findViewById(ll_userlogin_id);
        ll_contact_service = contentRootView.findViewById(ll_contact_service_id);
        ll_mobile_register = contentRootView.findViewById(ll_mobile_register_id);

        tv_title = contentRootView.findViewById(tv_title_id);

        // These two views get no id fields; the click listener compares against their own getId().
        tv_privacy_policy = contentRootView.findViewById(ResourceUtil.getId(getActivity(), "tv_privacy_policy"));
        tv_user_agreement = contentRootView.findViewById(ResourceUtil.getId(getActivity(), "tv_user_agreement"));
        tv_privacy_policy.setOnClickListener(mOnClickListener);
        tv_user_agreement.setOnClickListener(mOnClickListener);

        btn_register.setOnClickListener(mOnClickListener);
        ll_contact_service.setOnClickListener(mOnClickListener);
        ll_mobile_register.setOnClickListener(mOnClickListener);
        ll_userlogin.setOnClickListener(mOnClickListener);

        cb_password.setOnCheckedChangeListener(mOnCheckChangeListener);
        cb_hook.setOnCheckedChangeListener(mOnCheckChangeListener);
    }

    /**
     * The target URL goes to the agreement fragment under the key "showUrl".
     */
    private void doUserArgeement(String url){
        FrameLayout content = getContentLayout();
        UserArgeementFragment userArgeementFragment = new UserArgeementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("showUrl", url);
        userArgeementFragment.setArguments(bundle);
        // addToBackStack(null) lets Back return to this screen, where onResume re-syncs the
        // checkbox.
        getActivity().getSupportFragmentManager().beginTransaction().replace(content.getId(), userArgeementFragment).addToBackStack(null).commit();
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(compoundButton.getId() == cb_hook_id){
                if(isChecked){
                    // The stored flag, not the checkbox state, is what doRegister checks.
                    JtLocalSaveHelper.getInstance().setUserArgeement(true);
                }else{
                    JtLocalSaveHelper.getInstance().setUserArgeement(false);
                }
            }else if(compoundButton.getId() == cb_password_id){
                if(isChecked){
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod masks it again.
                    edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view.getId() == btn_register_id){
                // Input is trimmed, so surrounding spaces do not count toward the length rule; for
                // example, "  abc  " becomes "abc", which has length 3 and fails.
                String account = edt_username.getText().toString().trim();
                String pwd = edt_password.getText().toString().trim();
                doRegister(account,pwd);
            }else if(view.getId() == ll_mobile_register_id){
                doMobileRegister();
            }else if(view.getId() == ll_contact_service_id){
                doContactService();
            }else if(view.getId() == ll_userlogin_id){
                doUserLogin();
            }else if(view.getId() == tv_privacy_policy.getId()){
                doUserArgeement("http://agreement.example/PrivacyProtocol.html");
            }else if(view.getId() == tv_user_agreement.getId()){
                doUserArgeement("http://agreement.example/userRegister.html");
            }
        }
    };

    /**
     * The checks run in order: agreement first, then empty fields, then length. For example,
     * "abcdef" with "12345" passes the first two but fails the length check, and no request is
     * sent.
     */
    private void doRegister(final String account, final String pwd){
        if(!JtLocalSaveHelper.getInstance().getUserArgeement()){
            JtUtil.showTip(getActivity(),"请同意<<用户服务注册协议及隐私政策>>!");
            return;
        }
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)){
            if(account.length() >= 6 && pwd.length() >= 6){
                JtSdkApiManager.getInstance().callSdkRegisterUser(getActivity(), account, pwd, new JtRequestCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        // The register response data is ignored; a successful register just leads
                        // to a login with the same credentials.
                        callSdkUserLogin(account,pwd);
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        showFailure(code,msg);
                    }
                });
            }else{
                JtUtil.showTip(getActivity(),"账号和密码长度不能低于6位!");
            }
        }else{
            JtUtil.showTip(getActivity(),"账号和密码不能为空!");
        }
    }

    /**
     * 用户登录账号
     */
    private void callSdkUserLogin(final String userName,final String password) {
        // Shared by the register flow, this logs in and, on success, stores the login info, the
        // credentials and a database record.
        JtSdkApiManager.getInstance().callSdkUserLogin(getActivity(), userName, password, new JtRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                try{
                    // Every step sits in one try, so if an earlier step throws, the later ones are
                    // skipped; for example, a failing setLoginSuccessInfo means the account is not
                    // saved to the database.
                    JSONObject jsonObject = new JSONObject(gson.toJson(data));
                    setLoginSuccessInfo(jsonObject);
                    setAccountPwd(userName,password);
                    JtSdkDBHelper.getInstance().insertOrUpdateDB(getActivity(),userName,password,0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                // Reached when registration succeeded but the follow-up login failed.
                showFailure(code,msg);
            }
        });
    }

    /**
     * 切换手机注册界面
     */
    private void doMobileRegister(){
        FrameLayout content = getContentLayout();
        // Each switch creates a new fragment instance and replaces the content layout, keeping
        // this screen on the back stack.
        getActivity().getSupportFragmentManager().beginTransaction().replace(
                content.getId(), new MobileRegisterFragment()).addToBackStack(null).commit();
    }

    /**
     * 切换联系客服界面
     */
    private void doContactService(){
        FrameLayout content = getContentLayout();
        getActivity().getSupportFragmentManager().beginTransaction().replace(
                content.getId(), new ContactServiceFragment()).addToBackStack(null).commit();
    }

    /**
     * 切换账号登录界面
     */
    private void doUserLogin(){
        FrameLayout content = getContentLayout();
        getActivity().getSupportFragmentManager().beginTransaction().replace(
                content.getId(), new AccountLoginFragment()).addToBackStack(null).commit();
    }

    private void initViewId() {
        // Ids are resolved by resource name through ResourceUtil rather than through compile-time
        // R constants.
        edt_username_id = ResourceUtil.getId(getActivity(), "edt_username");
        edt_password_id = ResourceUtil.getId(getActivity(), "edt_password");
        cb_hook_id = ResourceUtil.getId(getActivity(), "cb_hook");
        cb_password_id = ResourceUtil.getId(getActivity(), "cb_password");
        btn_register_id = ResourceUtil.getId(getActivity(), "btn_register");
        ll_mobile_register_id = ResourceUtil.getId(getActivity(), "ll_mobile_register");
        ll_contact_service_id = ResourceUtil.getId(getActivity(), "ll_contact_service");
        ll_userlogin_id = ResourceUtil.getId(getActivity(), "ll_userlogin");
        tv_title_id = ResourceUtil.getId(getActivity(), "tv_title");
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked only notifies the listener when the state actually changes, and any such call
        // writes back the same value that was just read.
        if(JtLocalSaveHelper.getInstance().getUserArgeement()){
            cb_hook.setChecked(true);
        }else{
            cb_hook.setChecked(false);
        }
    }
}
