/*
 * Mobile-registration screen; it supplies only its layout name to BaseFragment.
 */
package com.ralrevex.sdk.ui.fragment;

import android.os.Bundle;

public class MobileRegisterFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jt_mobile_register_layout");
    }
}
