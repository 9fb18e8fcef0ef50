/*
 * Shows the outcome of one exam as a star image, score and remark, next to the signed-in user's
 * avatar and nickname. initData registers a login listener, reads the exam id from the Intent and
 * calls loadOverview. The OkHttp callback hands the body to handler, whose what 0 branch parses it
 * and calls showResult on the main thread, or requests again when no body came. showResult stores
 * curriculumId, which the detail button needs before it opens ListDetailActivity; the exit button
 * finishes the screen.
 */
package com.activity.exercise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsano.bean.AuthBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.TestResultBean;
import com.alsano.callback.LoginStatusListener;
import com.alsano.data.UserDataManager;
import com.alsano.device.Logger;
import com.alsano.device.UserSessionManager;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.GlideCircle;
import com.alsano.widget.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

public class ResultActivity extends BaseActivity {

    /**
     * Single message code; a response, an empty body and the delayed retry after a failure all
     * arrive as 0.
     */
    private final int defaultWhat = 0x0;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so view updates from
     * network results run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ignores messages once the fragment manager is destroyed, so late responses and
            // pending retries neither touch views nor request again.
            if (ResultActivity.this.getSupportFragmentManager().isDestroyed()){
                Logger.debug(className, "页面已销毁");
                return;}
            switch (msg.what){
                case defaultWhat:{
                    // obj is null both for onFailure's delayed empty message and for a response
                    // without a body.
                    if (msg.obj == null){
                        // no response body: request again
                        loadOverview(examId);
                    } else{
                        // Only status 2000 reaches showResult; any other status shows a toast and
                        // leaves the views unchanged.
                        TestResultBean testBean = JSON.parseObject(msg.obj.toString(), TestResultBean.class);
                        if (testBean.status != 2000){
                            ToastUtil.show(context, "服务器似乎发生了一些故障"); } else {
                            showResult(testBean.data);
                        }
                    } break;}
            }
        }
    };

    @BindView(R.id.activity_erciseresult_imageview_head)
    ImageView ivHead;
    @BindView(R.id.activity_erciseresult_textview_nickname)
    TextView tvNikeName;
    @BindView(R.id.activity_erciseresult_imageview_star)
    ImageView ivStar;
    @BindView(R.id.activity_erciseresult_layout_colourbar)
    RelativeLayout layoutbar;
    @BindView(R.id.activity_erciseresult_textview_score)
    TextView tvScore;
    @BindView(R.id.activity_erciseresult_textview_remark)
    TextView tvRemark;
    @BindView(R.id.activity_erciseresult_layout_remark)
    RelativeLayout layoutRemark;
    @BindView(R.id.activity_erciseresult_textview_detail)
    TextView tvDetail;

    /**
     * Stays at the int default 0 until showResult runs, which onClick treats as the overview not
     * having arrived.
     */
    private int curriculumId;
    private String examId;
    /**
     * Last status seen by loginListener; null until its first callback.
     */
    private LoginStatus loginStatus;

    private LoginStatusListener loginListener = new LoginStatusListener() {
        @Override
        public void onLoginStatus(LoginStatus status) {
            // A loginStatus of -1 closes this screen.
            if (status.data.loginStatus == -1){
                ResultActivity.this.finish();
            } else {
                // Avatar, made round through GlideCircle, and nickname are set only on the first
                // status; later statuses only replace loginStatus.
                if (loginStatus == null){
                    Glide.with(context).load(status.data.headImg).apply(new RequestOptions().transform(new GlideCircle(context))).into(ivHead);
                    tvNikeName.setText(status.data.nickName);} loginStatus = status;
            }
        }
    };

    @OnClick({R.id.activity_erciseresult_textview_detail, R.id.activity_erciseresult_textview_exit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_erciseresult_textview_detail: {
                if (curriculumId == 0) break; // the overview has not come yet
                Intent intent = new Intent(context, ListDetailActivity.class);
                // These extra keys are the ones ListDetailActivity.initData reads.
                intent.putExtra("Activity_Intent", examId);
                // curriculumId is treated as 1-based against the cached curriculum list, so id 3
                // reads entry 2; the title is that name followed by a fixed suffix.
                intent.putExtra("Activity_Params", UserDataManager.getInstance().getCurriculums().get(curriculumId - 1).name + "模拟测试");
                startActivity(intent);
                break;
            }
            case R.id.activity_erciseresult_textview_exit: {
                finish();
                break;
            }
        }
    }

    /**
     * The star image steps down once per 10 points: 85 takes the >= 80 branch and shows
     * ic_star_70, and anything below 10 shows ic_star_00. The colour bar is made visible only at
     * 100 or more.
     */
    private void showResult(TestResultBean.DataBean data){
        curriculumId = data.curriculumId;
        int score = data.score;
        if (score >= 100){
            layoutbar.setVisibility(View.VISIBLE);
            ivStar.setImageResource(R.drawable.ic_star_90);
        } else if (score >= 90){
            ivStar.setImageResource(R.drawable.ic_star_80);
        } else if (score >= 80){
            ivStar.setImageResource(R.drawable.ic_star_70);
        } else if (score >= 70){
            ivStar.setImageResource(R.drawable.ic_star_60);
        } else if (score >= 60){
            ivStar.setImageResource(R.drawable.ic_star_50);
        } else if (score >= 50){
            ivStar.setImageResource(R.drawable.ic_star_40);
        } else if (score >= 40){
            ivStar.setImageResource(R.drawable.ic_star_30);
        } else if (score >= 30){
            ivStar.setImageResource(R.drawable.ic_star_20);
        } else if (score >= 20){
            ivStar.setImageResource(R.drawable.ic_star_10);
        } else if (score >= 10){
            ivStar.setImageResource(R.drawable.ic_star_0);
        } else {
            ivStar.setImageResource(R.drawable.ic_star_00);
        }
        tvScore.setText(String.valueOf(score));

        // The remark style switches at 60: 60 and above gets bg_remark_1 with dark text, lower
        // scores get bg_remark_0 with white text.
        if (score >= 60){
            layoutRemark.setBackgroundResource(R.drawable.bg_remark_1);
            tvRemark.setTextColor(Color.parseColor("#342E07"));} else {
            layoutRemark.setBackgroundResource(R.drawable.bg_remark_0);
            tvRemark.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // The remark layout becomes visible only once a result has been shown.
        layoutRemark.setVisibility(View.VISIBLE);
        tvRemark.setText(data.suggest);
    }
    /**
     * Builds a new OkHttpClient per call and posts examId as a form field, with the accessToken
     * header from the stored "Local1_Auth" entry.
     */
    private void loadOverview(String examId){
        OkHttpClient httpClient = new OkHttpClient();
        String url = "https://203.0.113.10/personal/examOverview";
        Request.Builder reBuilder = new Request.Builder().url(url);
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        reBuilder.addHeader("accessToken", authBean.data.accessToken);
        reBuilder.post(new FormBody.Builder().add("examId", examId).build());
        Call call = httpClient.newCall(reBuilder.build());

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Waits 5000 ms, then the empty message reaches handleMessage's null branch, which
                // calls loadOverview again.
                handler.sendEmptyMessageDelayed(defaultWhat, 5000); }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = defaultWhat;
                ResponseBody body = response.body();
                if (body != null){
                // The body is read fully on the callback thread so that only a String is passed to
                // handler.
                message.obj = body.string();}
                handler.sendMessage(message); }
        });
    }

    @Override
    protected void initWidget() {}

    @Override
    protected void initData() {
        // Registered before the request and removed in onDestroy, so the session manager stops
        // calling this screen once it is gone.
        UserSessionManager.getInstance().addListener(loginListener); examId = getIntent().getStringExtra("Activity_Intent");
        loadOverview(examId);
        // Gives the detail button initial focus.
        tvDetail.requestFocus();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exerciseresult); }

    @Override
    protected void onDestroy() { super.onDestroy();
        UserSessionManager.getInstance().removeListener(loginListener);}
    @Override
    protected void onPause() { super.onPause(); }
    @Override
    protected void onRestart() { super.onRestart(); }
    @Override
    protected void onResume() { super.onResume(); }
    /**
     * Set in the constructor: context is the activity itself, and className, its simple name, is
     * the log tag.
     */
    private final Context context;
    private final String className;
    public ResultActivity() {
        context = this;
        className = this.getClass().getSimpleName();
    }
}
