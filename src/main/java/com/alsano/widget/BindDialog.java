/*
 * Shows whether a parent is bound for the given token. show(token) opens the dialog and starts a
 * POST. Its answer comes back to the handler on the dialog's thread as msgBind. The handler parses
 * it into BindBean and shows either the QR image, loaded by Glide, or the message text. A network
 * failure or an unusable answer schedules another msgBind 5 seconds later, so the dialog keeps
 * asking until it gets a usable answer. Once the dialog is closed, messages are dropped and the
 * loop ends.
 */
package com.alsano.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.alsano.bean.BindBean;
import com.alsano.device.LayoutScaler;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 家长监控对话框: while the parent's WeChat is not bound (isBinding 0) it shows the QR to scan;
 * once bound it shows the message.
 */
public class BindDialog extends Dialog {

    private final String TAG = getClass().getSimpleName();

    private ImageView ivQR;
    private TextView tvMessage;

    private String token;

    /**
     * This is the only message kind. A null obj means query again; a string obj is the response
     * body.
     */
    private final int msgBind = 0x0001;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returning here without a reload is what stops the polling once the dialog is
            // dismissed.
            if (!isShowing()) {
                Logger.warn(TAG, "对话框已关闭");
                return;
            }
            if (msg.obj == null) {
                Logger.info(TAG, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF));
            } else {
                Logger.info(TAG, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF) + "\n" + msg.obj);
            }
            switch (msg.what) {
                case msgBind:
                    if (msg.obj == null) {
                        loadBindState();
                    } else {
                        BindBean bind = JSON.parseObject(msg.obj.toString(), BindBean.class);
                        // A null parse result, a status other than 2000 or missing data all count
                        // as not ready and are asked again after 5 seconds.
                        if (bind != null && bind.status == 2000 && bind.data != null) {
                            if (bind.data.isBinding == 0) {
                                //未绑定,显示二维码
                                ivQR.setVisibility(View.VISIBLE);
                                tvMessage.setVisibility(View.GONE);
                                Glide.with(getContext()).load(bind.data.getQR()).into(ivQR);
                            } else {
                                ivQR.setVisibility(View.GONE);
                                tvMessage.setVisibility(View.VISIBLE);
                                tvMessage.setText(bind.data.message);
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(msgBind, 5000);
                        }
                    }
                    break;
            }
        }
    };

    public BindDialog(Context context, int themeResId) {
        super(context, themeResId);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_bind, new LinearLayout(context), false);
        new LayoutScaler().scaleViewTree(layout);
        setContentView(layout);

        ivQR = (ImageView) layout.findViewById(R.id.dialog_bind_imageview_qr);
        tvMessage = (TextView) layout.findViewById(R.id.dialog_bind_textview_message);
    }

    public void show(String token) {
        this.token = token;
        show();
        // Drops a retry left over from an earlier showing, so only one chain of queries runs at a
        // time.
        handler.removeMessages(msgBind);
        loadBindState();
    }

    //查询绑定状态
    private void loadBindState() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/operation/getNews");
        FormBody.Builder formBuilder = new FormBody.Builder();
        builder.post(formBuilder.build());
        // The token passed to show travels as a header, and the form body is empty.
        builder.addHeader("accessToken", token);
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessageDelayed(msgBind, 5000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgBind;
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // A response without a body leaves obj null, and the handler then queries
                    // again at once, with no 5-second wait.
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
