/*
 * Account screen that hosts the SDK's fragments in the jt_fl_content container, starting with
 * AccountRegisterFragment.
 */
package com.ralrevex.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralrevex.sdk.ui.fragment.AccountRegisterFragment;
import com.ralrevex.sdk.util.ResourceUtil;

public class JtAccountActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "jt_account_layout"));
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    ResourceUtil.getId(this, "jt_fl_content"), new AccountRegisterFragment()).commit();
        }
    }
}
