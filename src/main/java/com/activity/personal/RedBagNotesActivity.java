/*
 * Shows a wallet amount passed in the intent and a list of red packet records loaded from the
 * server. initData sets up the list with an adapter over dataList and calls loadNotes, which posts
 * an authenticated request. The OkHttp callback runs off the main thread and only hands the result
 * to handler as a 0X0001 message. The handler parses the JSON, replaces the list contents and
 * refreshes the adapter, or starts another load. Failed, empty and rejected answers each lead to a
 * new request, so loading repeats until a status 2000 answer arrives or the page is gone.
 */
package com.activity.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alsano.adapter.RedBagNotesAdapter;
import com.alsano.bean.AuthBean;
import com.alsano.bean.RedBagNotesBean;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.RecyclerDivider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 红包记录: the wallet amount and the red packet records.
 */
public class RedBagNotesActivity extends BaseActivity {

    /**
     * The same list object the adapter was given, so the handler edits it in place and then
     * notifies the adapter.
     */
    private List<RedBagNotesBean.DataBean> dataList;
    private RedBagNotesAdapter adapter;
    @BindView(R.id.activity_redbagnotes_textview_money)
    TextView tvMoney;
    @BindView(R.id.activity_redbagnotes_recyclerview)
    RecyclerView rvRedBagNotes;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A response or a delayed retry can arrive after the activity is destroyed; such a
            // message is dropped here.
            if (getSupportFragmentManager().isDestroyed()) {
                Logger.debug(TAG, "页面已销毁");
                return;
            }
            if (msg.obj == null) {
                // Logs msg.what as hex of its low 16 bits, e.g. 0X0001 logs as "1".
                Logger.info(TAG, "msg.what=" + Integer.toHexString(msg.what & 0XFFFF));
            } else {
                Logger.info(TAG, "msg.what=" + Integer.toHexString(msg.what & 0XFFFF) + "\n" + msg.obj);
            }
            switch (msg.what) {
                case 0X0001:
                    // A null obj comes from a timed retry or from a response with no body; both
                    // start a fresh request.
                    if (msg.obj == null) {
                        loadNotes();
                    } else {
                        RedBagNotesBean notesBean = JSON.parseObject(msg.obj.toString(), RedBagNotesBean.class);
                        // Any status other than 2000, or JSON that parses to null, counts as a
                        // failed load and is retried after two seconds.
                        if (notesBean == null || notesBean.status != 2000) {
                            // retry after two seconds on an invalid response
                            handler.sendEmptyMessageDelayed(0X0001, 2000);
                        } else {
                            // The list is emptied even when data is null, so an answer with no
                            // records shows an empty list rather than the old ones.
                            dataList.clear();
                            if (notesBean.data != null) {
                                dataList.addAll(notesBean.data);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Each call builds a new OkHttpClient and sends one POST with an empty form body.
     */
    private void loadNotes() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/personal/redPacketNotes");
        builder.post(new FormBody.Builder().build());
        // The access token is read from the auth bean stored under "Local1_Auth".
        builder.addHeader("accessToken", getByPreferences("Local1_Auth", AuthBean.class).data.accessToken);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, an empty message is sent after two seconds, and the
                // handler turns it into a new loadNotes.
                handler.sendEmptyMessageDelayed(0X0001, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, because body.string() blocks. The
                // HTTP status code is not looked at; the JSON status decides.
                Message msg = new Message();
                msg.what = 0X0001;
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void initData() {
        // Shows the amount exactly as given in the "Activity_Intent" extra; a missing extra shows
        // as "¥null".
        tvMoney.setText("¥" + getIntent().getStringExtra("Activity_Intent"));
        dataList = new ArrayList<>();
        adapter = new RedBagNotesAdapter(context, dataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRedBagNotes.setLayoutManager(layoutManager);
        rvRedBagNotes.addItemDecoration(new RecyclerDivider(0, 0, 0, 0));
        rvRedBagNotes.setAdapter(adapter);
        // The first load; later loads come only from the retry paths.
        loadNotes();
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbagnotes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
