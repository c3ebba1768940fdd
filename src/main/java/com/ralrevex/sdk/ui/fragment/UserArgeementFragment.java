/*
 * Agreement screen. initView loads the showUrl argument into the wv_user_argeement WebView, so the
 * fragment must be created with arguments holding that key.
 */
package com.ralrevex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralrevex.sdk.util.ResourceUtil;

/**
 * 显示参数showUrl的网页
 */
public class UserArgeementFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jt_user_argeement_layout");
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        WebView webView = contentRootView.findViewById(ResourceUtil.getId(getActivity(), "wv_user_argeement"));
        webView.loadUrl(getArguments().getString("showUrl"));
    }
}
