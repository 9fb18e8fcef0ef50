/*
 * Offers one item for purchase. show fills in the name and both prices, clears the previous QR,
 * opens the dialog and POSTs type, id and token to fetch the pay QR. The answer returns to the
 * handler on the dialog's thread as msgQR. A BuyQRBean with status 2000 and data has its
 * registerQRCode loaded into the image by Glide. Any other answer, and any network failure, is
 * retried every 5 seconds until the dialog closes. Because loadQR reads buyType on every call,
 * setBuyType has to be called before show.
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
import com.alsano.bean.BuyQRBean;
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
 * 套餐购买对话框: name, prices and the pay QR of a course (type 1) or a level (type 2). The
 * purchase happens outside the app; the callers poll for it and dismiss the dialog.
 */
public class BuyDialog extends Dialog {

    private final String TAG = getClass().getSimpleName();

    private TextView tvName;
    private TextView tvCurrentPrice;
    private TextView tvOriginalPrice;
    private ImageView ivQR;

    /**
     * Holds 1 or 2 as set by setBuyType, and stays 0 until it is set. It is sent as the form field
     * type.
     */
    private int buyType;
    private String token;
    private String id;

    /**
     * A null obj asks the handler to load again; a string obj is the response body.
     */
    private final int msgQR = 0x0001;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping messages once the dialog is dismissed ends the retry loop.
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
                case msgQR:
                    if (msg.obj == null) {
                        loadQR();
                    } else {
                        BuyQRBean buyQR = JSON.parseObject(msg.obj.toString(), BuyQRBean.class);
                        if (buyQR != null && buyQR.status == 2000 && buyQR.data != null) {
                            Glide.with(getContext()).load(buyQR.data.registerQRCode).into(ivQR);
                        } else {
                            // Reached for a null parse result, a status other than 2000 or a
                            // missing data block.
                            handler.sendEmptyMessageDelayed(msgQR, 5000);
                        }
                    }
                    break;
            }
        }
    };

    public BuyDialog(Context context, int themeResId) {
        super(context, themeResId);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_buy, new LinearLayout(context), false);
        new LayoutScaler().scaleViewTree(layout);
        setContentView(layout);

        tvName = (TextView) layout.findViewById(R.id.dialog_buy_textview_name);
        tvCurrentPrice = (TextView) layout.findViewById(R.id.dialog_buy_textview_currentprice);
        tvOriginalPrice = (TextView) layout.findViewById(R.id.dialog_buy_textview_originalprice);
        ivQR = (ImageView) layout.findViewById(R.id.dialog_buy_imageview_qr);
    }

    //1 课程 2 关卡
    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public void show(String token, String id, String name, float currentPrice, float originalPrice) {
        this.token = token;
        this.id = id;
        tvName.setText(name);
        // The prices go through float-to-String concatenation, so 29.9f shows as 29.9 and 30f
        // shows as 30.0.
        tvCurrentPrice.setText("现价:¥" + currentPrice);
        tvOriginalPrice.setText("原价:¥" + originalPrice);
        // Clears the previous offer's QR so it is not seen beside the new name while the new one
        // loads.
        ivQR.setImageDrawable(null);
        show();
        // Removes a pending retry for an earlier offer before the new fetch starts.
        handler.removeMessages(msgQR);
        loadQR();
    }

    //获取支付二维码
    private void loadQR() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/pay/buyQR");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("type", String.valueOf(buyType));
        // Together with type, this id from show picks the item the QR is for.
        formBuilder.add("id", id);
        builder.post(formBuilder.build());
        builder.addHeader("accessToken", token);
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessageDelayed(msgQR, 5000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgQR;
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // A missing body leaves obj null, and the handler then reloads at once, with
                    // no delay.
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
