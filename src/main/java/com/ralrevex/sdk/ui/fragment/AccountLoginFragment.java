/*
 * Account-login screen; it only picks its layout, and BaseFragment does the rest.
 */
package com.ralrevex.sdk.ui.fragment;

import android.os.Bundle;

public class AccountLoginFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jt_account_login_layout");
    }
}
