/*
 * Shows either a login QR code or, once a user is logged in, their avatar and nickname, and closes
 * the screen two seconds after that logged-in view appears. The first status arrives as JSON in
 * the intent extra "Activity_Intent"; after that, a listener registered with UserSessionManager in
 * onCreate and removed in onDestroy updates loginStatus and calls initData again. initData picks
 * the view to show, the handler carries the delayed finish, and the logout button asks the session
 * manager to log out and then posts an exit-login event.
 */
package com.alsano.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsano.bean.AuthBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.LoginStatus;
import com.alsano.callback.LoginStatusListener;
import com.alsano.device.Logger;
import com.alsano.device.UserSessionManager;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.GlideCircle;
import com.alsano.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.activity_login_layout_login_in) LinearLayout layoutLoginIn;
    @BindView(R.id.activity_login_imageview_login) ImageView ivQR;

    @BindView(R.id.activity_login_layout_login_out) LinearLayout layoutLoginOut;
    @BindView(R.id.activity_login_imageview_head) ImageView ivHead;
    @BindView(R.id.activity_login_textview_nickname) TextView tvNickName;

    /**
     * Status currently shown; null makes initData read it again from the intent extra.
     */
    private LoginStatus loginStatus;
    /**
     * URL of the QR image now loaded, so an unchanged URL is not loaded again.
     */
    private String lastQrCode = "";
    /**
     * Counts passes through the logged-out branch of initData; a changed QR URL is loaded only
     * when the count is a multiple of 3, so a new URL seen at count 1 waits until count 3.
     */
    private int refreshCount = 0;

    private LoginStatusListener loginListener = new LoginStatusListener() {
        @Override
        public void onLoginStatus(LoginStatus loginStatus) {
            // A data loginStatus of -1 shows the QR layout and drops the stored status, so
            // initData re-reads the status from the intent extra instead of using this one.
            if(loginStatus.data.loginStatus==-1) {
                layoutLoginIn.setVisibility(View.VISIBLE);
                layoutLoginOut.setVisibility(View.GONE);
                LoginActivity.this.loginStatus = null;
                initData();
            }else if(loginStatus.status==2000){ // 返回当前登录用户信息
                // Only status 2000 is stored and rendered; any other status code with data
                // loginStatus other than -1 is ignored.
                LoginActivity.this.loginStatus = loginStatus;
                initData();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the fragment manager is destroyed are dropped, so the
            // delayed finish does nothing once the screen is gone.
            if (getSupportFragmentManager().isDestroyed()) {
                Logger.debug(TAG,"页面已销毁");
                return;
            }
            if(msg.obj==null) {
                // Only the low 16 bits of what are logged, in hex.
                Logger.info(TAG,"msg.what="+Integer.toHexString(msg.what&0x0000FFFF));
            }else {
                Logger.info(TAG,"msg.what="+Integer.toHexString(msg.what&0x0000FFFF)+"\n"+msg.obj);
            }
            switch(msg.what) {
                case finishMessageWhat:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private final int finishMessageWhat = 0x00000000;
    private final int secondMessageWhat = 0x00000001;

    @Override
    protected void initWidget() {
    }

    @Override
    protected void initData() {
        // The QR branch is also taken when no status is held yet.
        if(loginStatus==null || loginStatus.data.isLoginOut()) {
            layoutLoginIn.setVisibility(View.VISIBLE);
            layoutLoginOut.setVisibility(View.GONE);
            try {
                if(loginStatus==null) {
                    // Any failure parsing the extra or reading its data below is caught and logged
                    // instead of crashing the screen.
                    loginStatus = JSON.parseObject((getIntent().getStringExtra("Activity_Intent")), LoginStatus.class);
                }
                // A null lastQrCode always loads; otherwise the URL must differ and refreshCount
                // must be a multiple of 3, e.g. counts 0, 3 and 6.
                if(lastQrCode==null || (!lastQrCode.equals(loginStatus.data.qrcode) && refreshCount%3==0)) { // 刷新3次再更新图片
                    lastQrCode = loginStatus.data.qrcode;
                    Glide.with(context).load(loginStatus.data.qrcode).into(ivQR);
                }
                refreshCount++;
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }else {
            layoutLoginIn.setVisibility(View.GONE);
            layoutLoginOut.setVisibility(View.VISIBLE);
            Glide.with(context).load(loginStatus.data.headImg)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_loginout_default)
                            .transform(new GlideCircle(context))) // 圆形转换
                    .into(ivHead);
            tvNickName.setText(loginStatus.data.nickName);
            ToastUtil.show(context, "你离学霸的距离又近了一步!");
            // Finishing goes through the handler after 2000 ms so the avatar and toast stay
            // visible first; the handler drops it if the screen is already destroyed.
            handler.sendEmptyMessageDelayed(finishMessageWhat, 2000);
        }
    }

    @OnClick({R.id.activity_login_imageview_loginout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_imageview_loginout:
                // The access token for logout is read from the AuthBean stored under
                // "Local1_Auth".
                AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
                UserSessionManager.getInstance().logout(authBean.data.accessToken);
                // Posts CMD_ExitLogin on the event bus after asking the session manager to log out.
                EventBus.getDefault().post(new EventBean(EventBean.CMD_ExitLogin));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registering here and removing in onDestroy limits status callbacks to the activity's
        // lifetime.
        UserSessionManager.getInstance().addListener(loginListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserSessionManager.getInstance().removeListener(loginListener);
    }
}
