/*
 * Contact-service screen; its own code only names its layout for BaseFragment.
 */
package com.ralrevex.sdk.ui.fragment;

import android.os.Bundle;

public class ContactServiceFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jt_contact_service_layout");
    }
}
