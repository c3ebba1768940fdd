/*
 * Shows a full-screen notice whose title, text and button label come from the intent extras "type"
 * and "code". Type 1 is a payment-limit notice, and its exit button simply closes the screen. Type
 * 2 is a forced logout: it stops the SDK service, hides the back images and blocks the Back key,
 * so the exit button, which logs out through JtSdk, is the only way out. Type 0, which is also the
 * value when the extra is missing, closes immediately; any other type shows the layout unchanged.
 */
package com.ralrevex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevex.sdk.JtSdk;
import com.ralrevex.sdk.util.JtUtil;
import com.ralrevex.sdk.util.ResourceUtil;

public class ShowTipsActivity extends Activity
{
    private ImageView img_back,img_back1;
    private Button btn_exit;
    private TextView jt_tv_info_tips,jt_tv_title_tips;
    /**
     * Read once in onCreate, then used by the click listener and by the Back-key handler.
     */
    private int type;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == img_back.getId()) {
                finish();
            } else if (v.getId() == btn_exit.getId()) {
                // Logout only happens for type 2; for every type the button then closes the
                // screen.
                if (type == 2) {
                    JtSdk.getInstance().logout(ShowTipsActivity.this);
                }
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the type branches below set their text.
        initView();
        Intent intent = getIntent();
        type = intent.getIntExtra("type",0);
        if(type == 1){
            //充值限制
            btn_exit.setText("退出支付");
            jt_tv_title_tips.setText("很遗憾，您不能进行充值了!");
            // Codes 310 to 313 each pick a string resource looked up by name; any other code keeps
            // the layout's default info text.
            int code = intent.getIntExtra("code",0);
            if(code == 310){
                jt_tv_info_tips.setText(ResourceUtil.getStringId(this,"jt_no16_pay50_limit"));
            }else if(code == 311){
                jt_tv_info_tips.setText(ResourceUtil.getStringId(this,"jt_no16_pay200_limit"));
            }else if(code == 312){
                jt_tv_info_tips.setText(ResourceUtil.getStringId(this,"jt_no18_pay100_limit"));
            }else if(code == 313){
                jt_tv_info_tips.setText( ResourceUtil.getStringId(this,"jt_no18_pay400_limit"));
            }
        }else if(type == 2){
            //强制下线
            JtUtil.stopJtService(this);
            // Both back images are hidden because type 2 must not offer a plain close; the back
            // key is blocked as well, in onKeyDown.
            img_back1.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            btn_exit.setText("退出登录");
            int code = intent.getIntExtra("code",0);
            jt_tv_title_tips.setText("很遗憾，您该下线啦!");
            // Codes 223, 227 and 228 each select a different string resource; any other code keeps
            // the default text.
            if(code == 223){
                jt_tv_info_tips.setText( ResourceUtil.getStringId(this,"jt_no18_22_offline"));
            }else if(code == 227){
                jt_tv_info_tips.setText( ResourceUtil.getStringId(this,"jt_no18_offline"));
            }else if(code == 228){
                jt_tv_info_tips.setText( ResourceUtil.getStringId(this,"jt_no18_holiday_offline"));
            }
        }else if(type == 0){
            finish();
        }
    }

    private void initView() {
        // The layout is looked up by name at runtime; because it is inflated with a null parent,
        // the root's layout_* attributes are not applied.
        int contentViewId = ResourceUtil.getLayoutId(this,"jt_show_tips_layout");
        View rootView = LayoutInflater.from(this).inflate(contentViewId, null);
        setContentView(rootView);

        img_back = rootView.findViewById(ResourceUtil.getId(this,"img_back"));
        img_back1 = rootView.findViewById(ResourceUtil.getId(this,"img_back1"));
        jt_tv_info_tips = rootView.findViewById(ResourceUtil.getId(this,"jt_tv_info_tips"));
        jt_tv_title_tips = rootView.findViewById(ResourceUtil.getId(this,"jt_tv_title_tips"));
        btn_exit = rootView.findViewById(ResourceUtil.getId(this,"btn_exit"));
        // Only img_back and btn_exit get the listener; img_back1 is never clickable here, only
        // hidden for type 2.
        img_back.setOnClickListener(mOnClickListener);
        btn_exit.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截物理按键的返回按键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Returning true consumes Back for type 2, so the screen can only be left through the
            // exit button.
            if(type == 2){
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
