/*
 * Shows the exam records for one lesson level and keeps reloading them from a server until a valid
 * reply arrives. initData reads the level index from the launching intent, sets the title,
 * attaches an adapter over dataList and calls loadExams. loadExams posts the curriculum id with
 * the stored access token and passes the reply body to handler as message 1. The handler parses
 * the JSON and refills dataList in place, so the adapter keeps seeing the same list. On a network
 * error, a malformed reply or a status other than 2000, it schedules another load two seconds
 * later.
 */
package com.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alsano.activity.WordsActivity;
import com.alsano.adapter.TestNotesAdapter;
import com.alsano.bean.AuthBean;
import com.alsano.bean.CurriculumBean;
import com.alsano.bean.TestNotesBean;
import com.alsano.device.Logger;
import com.alsano.data.UserDataManager;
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

public class TestNotesActivity extends BaseActivity {

    private final int requestCode = 1;
    private final Context context;
    private final String tag;
    /**
     * Shared with the adapter; after the adapter is built it is only cleared and refilled, never
     * replaced.
     */
    private List<TestNotesBean.DataBean> dataList;
    private TestNotesAdapter adapter;
    /**
     * Position in the user's curriculum list, and also the key for the title; -1 when the intent
     * carries no such extra.
     */
    private int lessonType;
    @BindView(R.id.activity_testnotes_textview_lesson)
    TextView tvLesson;
    @BindView(R.id.activity_testnotes_recyclerview)
    RecyclerView rvTestNotes;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops replies that arrive after the screen is torn down, which also stops the retry
            // loop.
            if (getSupportFragmentManager().isDestroyed()) {
                Logger.debug(tag, "页面已销毁");
                return;
            }
            if (msg.obj == null) {
                // Only the low 16 bits of what are logged, in hex.
                Logger.info(tag, "msg.what=" + Integer.toHexString(msg.what & 0XFFFF));
            } else {
                Logger.info(tag, "msg.what=" + Integer.toHexString(msg.what & 0XFFFF) + "\n" + msg.obj);
            }
            switch (msg.what) {
                case 0X0001:
                    // A null obj comes from a reply without a body or from a scheduled retry, and
                    // either way triggers a load.
                    if (msg.obj == null) {
                        loadExams();
                    } else {
                        TestNotesBean testNotesBean = null;
                        try {
                            testNotesBean = JSON.parseObject(msg.obj.toString(), TestNotesBean.class);
                        } catch (JSONException e) {
                            Logger.error(tag, e);
                        }
                        // A parse error leaves testNotesBean null, so malformed JSON is retried
                        // like a bad status: a status of 4001 sends an empty message 1 after 2000
                        // ms, whose null obj then calls loadExams.
                        if (testNotesBean == null || testNotesBean.status != 2000) {
                            // retry after two seconds on an invalid response
                            handler.sendEmptyMessageDelayed(1, 2000);
                        } else {
                            // Cleared even when data is null, so a valid reply with no data
                            // empties the list.
                            dataList.clear();
                            if (testNotesBean.data != null) {
                                dataList.addAll(testNotesBean.data);
                            }
                            adapter.notifyDataSetChanged();
                            // The list takes focus only when it has rows.
                            rvTestNotes.setFocusable(dataList.size() > 0);
                        }
                    }
                    break;
            }
        }
    };

    public TestNotesActivity() {
        this.context = this;
        this.tag = getClass().getSimpleName();
    }

    private void loadExams() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/personal/listExam");
        // lessonType is used directly as the list position; for example, 1 sends the id of the
        // second curriculum.
        FormBody body = new FormBody.Builder().add("curriculumId", String.valueOf(UserDataManager.getInstance().getCurriculums().get(lessonType).id)).build();
        builder.post(body);
        // The token comes from the AuthBean saved under the Local1_Auth key.
        builder.addHeader("accessToken", getByPreferences("Local1_Auth", AuthBean.class).data.accessToken);
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, so they must
        // not touch views.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Schedules an empty message 1, which reloads after two seconds.
                handler.sendEmptyMessageDelayed(0X0001, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 0X0001;
                ResponseBody body = response.body();
                if (body != null) {
                    // The whole body is read here, off the main thread, so only the text crosses
                    // over to the handler.
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void initData() {
        // Values 0, 1 and 2 each pick one of three titles; any other value leaves the title empty.
        lessonType = getIntent().getIntExtra("Activity_Intent", -1);
        String title = "";
        if (lessonType == 0) {
            title = "小学测试题";
        } else if (lessonType == 1) {
            title = "初中测试题";
        } else if (lessonType == 2) {
            title = "高中测试题";
        }
        tvLesson.setText(title);
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        adapter = new TestNotesAdapter(context, dataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Starts the list at its first row.
        layoutManager.scrollToPositionWithOffset(0, 0);
        rvTestNotes.setLayoutManager(layoutManager);
        rvTestNotes.addItemDecoration(new RecyclerDivider(0, 0, 0, 0));
        rvTestNotes.setAdapter(adapter);
        loadExams();
    }

    @Override
    protected void initWidget() {

    }

    @OnClick(R.id.activity_testnotes_imageview_test)
    public void onClick() {
        Intent intent = new Intent(context, WordsActivity.class);
        // Both extras carry the same curriculum id; the displayed title goes along as
        // Activity_Intent, and this screen closes once the next one is started.
        intent.putExtra("Activity_Params", String.valueOf(UserDataManager.getInstance().getCurriculums().get(lessonType).id));
        intent.putExtra("Activity_Desc", String.valueOf(UserDataManager.getInstance().getCurriculums().get(lessonType).id));
        intent.putExtra("Activity_IsTest", true);
        intent.putExtra("Activity_Intent", tvLesson.getText().toString());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testnotes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; every other key gets the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen fetches the list again.
        loadExams();
    }
}
