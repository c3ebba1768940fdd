/*
 * Common base for the SDK's fragments. A subclass passes a layout name from its onCreate;
 * onCreateView inflates that layout by name and hands the view to initView for subclass wiring.
 * Shared helpers finish a login in four steps: store uid and token, start the reporting service,
 * tell the game, and close the activity.
 */
package com.ralrevex.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.ralrevex.sdk.helper.JtLocalSaveHelper;
import com.ralrevex.sdk.util.JtUtil;
import com.ralrevex.sdk.util.ResourceUtil;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    protected Gson gson = new Gson();
    private String layoutName;

    /**
     * This is an overload, not an override. Subclasses must call it from their onCreate, or
     * layoutName is still null when onCreateView inflates.
     */
    public void onCreate(Bundle savedInstanceState, String layoutName) {
        super.onCreate(savedInstanceState);
        this.layoutName = layoutName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentRootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), layoutName), container, false);
        initView(contentRootView);
        return contentRootView;
    }

    public void initView(View contentRootView) {
    }

    public FrameLayout getContentLayout() {
        return getActivity().findViewById(ResourceUtil.getId(getActivity(), "jt_fl_content"));
    }

    public void setLoginSuccessInfo(JSONObject jsonObject) {
        String uid = jsonObject.optString("uid");
        String token = jsonObject.optString("token");
        JtLocalSaveHelper.getInstance().setLoginInfo(uid, token);
        JtUtil.startJtService(getActivity());
        // The game's callback must already be set in JtLocalSaveHelper. finish closes the hosting
        // account activity.
        JtLocalSaveHelper.getInstance().getJtCallback().loginSuccess(uid, token);
        getActivity().finish();
    }

    public void setAccountPwd(String account, String pwd) {
        JtLocalSaveHelper.getInstance().setAccountPwd(account, pwd);
    }

    /**
     * Shows only the message as a toast; code is left for overriding subclasses.
     */
    public void showFailure(int code, String msg) {
        JtUtil.showTip(getActivity(), msg);
    }
}
