/*
 * Shows the per-question details of one exam in a vertical list. initData reads the exam id and
 * title from the launching Intent, sets up the RecyclerView over dataList, and calls loadDetail,
 * which posts the id with the stored access token over OkHttp. The network callback passes the raw
 * body to handler as a what 0 message. On the thread that built the activity, handleMessage then
 * parses it, refills dataList and refreshes the adapter, or requests again when no body came.
 */
package com.activity.exercise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alsano.adapter.TestDetailAdapter;
import com.alsano.bean.AuthBean;
import com.alsano.bean.TestDetailBean;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.RecyclerDivider;
import com.alsano.widget.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

public class ListDetailActivity extends BaseActivity {

    /**
     * The only message code; responses, empty bodies and the delayed retry after a failure all
     * arrive as 0.
     */
    private final int defaultWhat = 0x0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * view updates triggered by OkHttp's background callbacks run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the fragment manager is destroyed, so a late response neither
            // touches views nor starts another request, which also ends the retry cycle.
            if (ListDetailActivity.this.getSupportFragmentManager().isDestroyed()){
                Logger.debug(className, "页面已销毁");
                return;}
            if (msg.obj == null){
                // Logs only the low 16 bits of what, in hex.
                Logger.info(className, "msg.what=" + Integer.toHexString(msg.what & 0x0000ffff));}
            else{
                Logger.info(className, "msg.what=" + Integer.toHexString(msg.what & 0x0000ffff) + "\n" + msg.obj);}
            switch (msg.what){
                case defaultWhat:{
                    // obj is null both for onFailure's delayed empty message and for a response
                    // without a body.
                    if (msg.obj == null){
                        // no response body: request again
                        loadDetail(examId);
                    } else{
                        // Any status other than 2000 shows a toast and leaves the current list
                        // untouched.
                        TestDetailBean testBean = JSON.parseObject(msg.obj.toString(), TestDetailBean.class);
                        if (testBean.status != 2000){
                            ToastUtil.show(context, "服务器似乎发生了一些故障"); } else {
                            // Clearing and refilling keeps dataList the same instance the adapter
                            // was built with, so notifyDataSetChanged sees the new rows.
                            dataList.clear();
                            dataList.addAll(testBean.data);
                            adapter.notifyDataSetChanged();
                        }
                    } break;}
            }
        }
    };

    @BindView(R.id.activity_exercisedetail_textview_title)
    TextView tvTitle;
    @BindView(R.id.activity_exercisedetail_recyclerview)
    RecyclerView recyclerView;

    private String examId;
    private TestDetailAdapter adapter;
    private List<TestDetailBean.DataBean> dataList;

    /**
     * Builds a new OkHttpClient per call and posts examId as a form field, with the accessToken
     * header taken from the stored "Local1_Auth" entry.
     */
    private void loadDetail(String examId){
        OkHttpClient httpClient = new OkHttpClient();
        String url = "https://203.0.113.10/personal/examDetails";
        Request.Builder reBuilder = new Request.Builder().url(url);
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        reBuilder.addHeader("accessToken", authBean.data.accessToken);
        reBuilder.post(new FormBody.Builder().add("examId", examId).build());
        Call call = httpClient.newCall(reBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Waits 5000 ms, then the empty message reaches handleMessage's null branch and
                // calls loadDetail again.
                handler.sendEmptyMessageDelayed(defaultWhat, 5000); }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = defaultWhat;
                ResponseBody body = response.body();
                if (body != null){
                // string() reads the whole body on the callback thread, so only a String crosses
                // to handler.
                message.obj = body.string();}
                handler.sendMessage(message); }
        });
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {
        // The adapter is given this same list and shows whatever it holds.
        dataList = new ArrayList<>();
        adapter = new TestDetailAdapter(context, dataList);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.scrollToPositionWithOffset(0, 0);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerDivider(0, 0, 0, 0));
        recyclerView.setAdapter(adapter);

        // Reads the extras "Activity_Intent" and "Activity_Params", which ResultActivity fills
        // when it opens this screen.
        examId = getIntent().getStringExtra("Activity_Intent");
        tvTitle.setText(getIntent().getStringExtra("Activity_Params"));
        loadDetail(examId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercisedetail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private final Context context;
    private final String className;
    public ListDetailActivity() {
        context = this;
        className = this.getClass().getSimpleName();
    }
}
