/*
 * Shows a learner's personal page: statistics, a seven-day chart, a top-five ranking, and actions
 * for mistake practice, test and wallet records, a guide, parent binding and logout. The
 * curriculums arrive as JSON in the launching intent, and tabIndex picks one of them.
 * requestPersonalData posts that curriculum's id with the stored access token over OkHttp, and the
 * callback hands the result to handler as message 0. The handler parses it on its own thread and
 * either renders it through showPersonalData or retries. Tab clicks, tab focus, onRestart and
 * closing the binding dialog all send the same request for the current tab.
 */
package com.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsano.activity.WordsActivity;
import com.alsano.adapter.RankAdapter;
import com.alsano.bean.AuthBean;
import com.alsano.bean.CurriculumBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.PeriodBean;
import com.alsano.bean.PersonalDataBean;
import com.alsano.bean.RankBean;
import com.alsano.bean.SituationBean;
import com.alsano.bean.ThemeBean;
import com.alsano.callback.LoginStatusListener;
import com.alsano.device.DeviceInfo;
import com.alsano.device.LayoutScaler;
import com.alsano.device.Logger;
import com.alsano.device.UserSessionManager;
import com.alsano.data.UserDataManager;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.BindDialog;
import com.alsano.widget.FormView;
import com.alsano.widget.GlideCircle;
import com.alsano.widget.GuideDialog;
import com.alsano.widget.RecyclerDivider;
import com.alsano.widget.TestDialog;
import com.alsano.widget.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心页
 */
public class PersonalActivity extends BaseActivity {

    private final Context context;
    @BindView(R.id.activity_personal_layout_errorwords)
    LinearLayout layoutErrorWords;
    /**
     * Seven date labels under the chart; showPersonalData passes at most seven entries, which
     * matches this array's length.
     */
    @BindViews({R.id.activity_personal_textview_date1, R.id.activity_personal_textview_date2, R.id.activity_personal_textview_date3, R.id.activity_personal_textview_date4, R.id.activity_personal_textview_date5, R.id.activity_personal_textview_date6, R.id.activity_personal_textview_date7})
    TextView[] tvDates;
    @BindView(R.id.activity_personal_textview_parentcontrol)
    TextView tvParentControl;
    @BindView(R.id.activity_personal_imageview_background)
    ImageView ivBackground;
    @BindView(R.id.activity_personal_textview_time)
    TextView tvTime;
    /**
     * Tab labels whose order matches tabIndex 0, 1 and 2 as set in onTabClick and
     * onTabFocusChange.
     */
    @BindViews({R.id.activity_personal_textview_primary, R.id.activity_personal_textview_junior, R.id.activity_personal_textview_senior})
    TextView[] tvTitleTabs;
    @BindView(R.id.activity_personal_textview_exit)
    TextView tvExit;
    @BindView(R.id.activity_personal_textview_score)
    TextView tvScore;
    @BindView(R.id.activity_personal_textview_rank)
    TextView tvRank;
    @BindView(R.id.activity_personal_textview_redbag)
    TextView tvRedBag;
    @BindView(R.id.activity_personal_textview_handword)
    TextView tvHandWord;
    @BindView(R.id.activity_personal_textview_errorword)
    TextView tvErrorWord;
    @BindView(R.id.activity_personal_textview_name)
    TextView tvNikeName;
    @BindView(R.id.activity_personal_textview_testscore)
    TextView tvTestScore;//测试平均分
    @BindView(R.id.activity_personal_layout_score)
    LinearLayout layoutScore;
    @BindView(R.id.activity_personal_layout_test)
    LinearLayout layoutTest;
    @BindView(R.id.activity_personal_layout_form)
    LinearLayout layoutForm;
    @BindView(R.id.activity_personal_recyclerview)
    RecyclerView rvRank;
    @BindView(R.id.activity_personal_textview_version)
    TextView tvVersion;
    /**
     * The request currently in flight; requestPersonalData and onDestroy cancel it so that only
     * the latest response reaches handler.
     */
    private Call call;
    @BindView(R.id.activity_personal_imageview_head)
    ImageView ivHead;
    /**
     * Null until the first response with status 2000 is shown; onClick refuses every action while
     * it is null.
     */
    private PersonalDataBean personalData;
    private final String simpleName;
    private final int defaultTab = 0;
    private TextView selectedTab;
    /**
     * Index into curriculums for the selected tab; it starts at 0, so initData loads the first
     * curriculum. curriculums must hold at least tabIndex + 1 entries, or get throws
     * IndexOutOfBoundsException.
     */
    private int tabIndex;
    private List<CurriculumBean> curriculums;
    private BindDialog bindDialog;
    private TestDialog testDialog;
    /**
     * Receives results posted from OkHttp callback threads and runs them on the thread that
     * created the activity. Message 0 with a null obj means request again now; with a string obj
     * it carries a body to parse.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after the activity is destroyed, such as a delayed retry
            // still queued.
            if (getSupportFragmentManager().isDestroyed()) {
                Logger.debug(simpleName, "页面已销毁");
                return;
            }
            // Masks to the low 16 bits for the log; for what 0 the log reads msg.what=0.
            String hex = Integer.toHexString(msg.what & 0xFFFF);
            if (msg.obj == null) {
                Logger.info(simpleName, "msg.what=" + hex);
            } else {
                Logger.info(simpleName, "msg.what=" + hex + "\n" + msg.obj);
            }
            switch (msg.what) {
                case 0:
                    if (msg.obj == null) {
                        // A failed or bodiless response reissues the request at once for whatever
                        // tab is current now.
                        requestPersonalData(String.valueOf(curriculums.get(tabIndex).id));
                    } else {
                        PersonalDataBean personalData = null;
                        // A body that is not valid JSON for PersonalDataBean leaves personalData
                        // null and falls into the retry branch below.
                        try {
                            personalData = JSON.parseObject(msg.obj.toString(), PersonalDataBean.class);
                        } catch (JSONException e) {
                            Logger.error(simpleName, e);
                        }
                        if (personalData != null && personalData.status == 2000) {
                            showPersonalData(personalData);
                        } else {
                            // Any other status, or a parse failure, posts an empty message 0 after
                            // 5000 ms, which then re-requests.
                            handler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                    break;
            }
        }
    };
    private GuideDialog guideDialog;
    private LoginStatus loginStatus;
    /**
     * loginStatus -1 closes the page. Avatar and nickname are loaded only for the first other
     * result, since the field is null only until that result is stored.
     */
    private LoginStatusListener loginStatusListener = new LoginStatusListener() {
        @Override
        public void onLoginStatus(LoginStatus result) {
            if (result.data.loginStatus == -1) {
                finish();
            } else {
                if (loginStatus == null) {
                    Glide.with(context).load(result.data.headImg).apply(new RequestOptions().transform(new GlideCircle(context))).into(ivHead);
                    tvNikeName.setText(result.data.nickName);
                }
                PersonalActivity.this.loginStatus = result;
            }
        }
    };

    /**
     * context is the activity itself, and simpleName is the log tag used by handler.
     */
    public PersonalActivity() {
        context = this;
        simpleName = this.getClass().getSimpleName();
    }

    /**
     * Renders one response: stores it for onClick, fills the text stats, rebuilds the chart in
     * layoutForm and replaces the rank list. It touches views, so it relies on handler to call it
     * on the activity's thread.
     */
    private void showPersonalData(PersonalDataBean personalData) {
        this.personalData = personalData;
        PersonalDataBean.DataBean data = personalData.data;
        tvRedBag.setText("¥" + data.walletMoney);
        tvHandWord.setText(String.valueOf(data.masterWord));
        tvErrorWord.setText(String.valueOf(data.mistakeWord));
        tvScore.setText(String.valueOf(data.avgScore));
        tvRank.setText(String.valueOf(data.currentRank));
        // Seconds become milliseconds formatted in GMT so no local offset is added; avgTestTime
        // 125 gives 125000 ms and shows 02:05, and only the minutes and seconds within the hour
        // are displayed.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = format.format(data.avgTestTime * 1000);
        tvTime.setText(time);
        // Clearing first keeps a single chart when this runs again after a tab switch or retry.
        layoutForm.removeAllViews();
        layoutTest.setVisibility(View.VISIBLE);
        layoutScore.setVisibility(View.GONE);
        FormView formView = new FormView(context);
        List<SituationBean> all = data.situation;
        if (all == null) {
            all = new ArrayList<>();
        }
        // Caps the chart at seven days to fit tvDates, so nine entries keep indices 0 to 6. An
        // empty list is filled with seven default SituationBean entries so the chart still gets
        // seven items.
        if (all.size() > 7) {
            all = all.subList(0, 7);
        } else if (all.size() == 0) {
            for (int i = 0; i < 7; i++) {
                all.add(new SituationBean());
            }
        }
        // Labels are set only for entries present; with three entries, tvDates[3] to [6] keep
        // their previous text.
        for (int i = 0; i < all.size(); i++) {
            tvDates[i].setText(all.get(i).date);
        }
        formView.setData(all);
        layoutForm.addView(formView);
        // Only the first five ranks are shown; a null list becomes empty, so the adapter gets zero
        // rows.
        List<RankBean> rank = data.rank;
        if (rank == null) {
            rank = new ArrayList<>();
        } else if (rank.size() > 5) {
            rank = rank.subList(0, 5);
        }
        int[] rankRes = {R.drawable.ic_rank_1, R.drawable.ic_rank_2, R.drawable.ic_rank_3, R.drawable.ic_rank_4, R.drawable.ic_rank_5};
        for (int i = 0; i < rank.size(); i++) {
            RankBean rankBean = rank.get(i);
            // sort is 1-based: sort 3 gets ic_rank_3, while sort 0 or 6 leaves res as it was.
            if (rankBean.sort > 0 && rankBean.sort <= rankRes.length) {
                rankBean.res = rankRes[rankBean.sort - 1];
            }
        }
        // Each call sets a new layout manager and adapter, replacing the previous rank rows.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.scrollToPositionWithOffset(0, 0);
        rvRank.setLayoutManager(manager);
        rvRank.addItemDecoration(new RecyclerDivider(0, 0, 0, 0));
        rvRank.setAdapter(new RankAdapter(context, rank));
    }

    /**
     * Cancels any earlier request so a stale response for another tab cannot overwrite this one.
     * It then posts curriculumId as a form field with the stored access token as a header.
     */
    private void requestPersonalData(String curriculumId) {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/personal/home");
        // authData and its data must be non-null, or reading accessToken below throws
        // NullPointerException.
        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        builder.post(new FormBody.Builder().add("curriculumId", curriculumId).build())
                .addHeader("accessToken", authData.data.accessToken);
        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also reports failure; skipping it avoids a retry for a request
                // that was replaced, while other failures post an empty message 0 that re-requests
                // at once.
                if (!call.isCanceled()) {
                    handler.sendEmptyMessage(0);
                }
            }

            // Runs on an OkHttp thread, so it only reads the body and hands it to handler. The
            // HTTP status code is not checked, and a null body leaves obj null, which leads to a
            // fresh request.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 0;
                ResponseBody body = response.body();
                if (body != null) {
                    message.obj = body.string();
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Loads the theme background and the version label, parses the curriculum list from the
     * launching intent, and requests data for the current tab.
     */
    @Override
    protected void initData() {
        ThemeBean themeData = getByPreferences("Local_Theme", ThemeBean.class);
        Glide.with(context).load(themeData.data.background).into(ivBackground);
        tvVersion.setText("V:" + new DeviceInfo().getVersionCode(context));
        // The extra must hold a JSON array with at least tabIndex + 1 curriculums for the get call
        // below to succeed.
        curriculums = JSON.parseArray(getIntent().getStringExtra("Activity_Intent"), CurriculumBean.class);
        requestPersonalData(String.valueOf(curriculums.get(tabIndex).id));
    }

    /**
     * Creates the three dialogs and registers loginStatusListener, which onDestroy removes again.
     */
    @Override
    protected void initWidget() {
        guideDialog = new GuideDialog(context, R.style.Dialog_Common_Trans);
        testDialog = new TestDialog(context, R.style.Dialog_Common);
        bindDialog = new BindDialog(context, R.style.Dialog_Common);
        UserSessionManager.getInstance().addListener(loginStatusListener);
        // Closing the binding dialog re-runs initWidget and initData, rebuilding the dialogs and
        // reloading the theme and data for the current tab.
        bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                initWidget();
                initData();
            }
        });
    }

    @OnClick({R.id.activity_personal_layout_test, R.id.activity_personal_textview_parentcontrol, R.id.activity_personal_layout_errorwords, R.id.activity_personal_layout_redbag, R.id.activity_personal_layout_guide, R.id.activity_personal_textview_exit})
    public void onClick(View v) {
        // Every action waits for the first successful load; until then only a toast is shown.
        if (personalData == null) {
            ToastUtil.show(context, "正在获取数据");
            return;
        }
        switch (v.getId()) {
            case R.id.activity_personal_layout_errorwords://错题练习
                // Opens WordsActivity only when mistakeWord is non-zero. It passes the curriculum
                // name inside the title, the curriculum id as text and an error-mode flag.
                if (personalData != null && personalData.data.mistakeWord != 0) {
                    Intent intent = new Intent(context, WordsActivity.class);
                    PeriodBean periodData = new PeriodBean();
                    periodData.name = "错题练习" + ":" + curriculums.get(tabIndex).name;
                    intent.putExtra("Activity_Intent", JSON.toJSONString(periodData));
                    intent.putExtra("Activity_Desc", String.valueOf(curriculums.get(tabIndex).id));
                    intent.putExtra("Activity_Error", true);
                    startActivity(intent);
                } else {
                    ToastUtil.show(context, "暂无错题");
                }
                break;
            case R.id.activity_personal_layout_test://测试记录
                Intent intent = new Intent(context, TestNotesActivity.class);
                // Passes tabIndex as an int, not the curriculum id.
                intent.putExtra("Activity_Intent", tabIndex);
                startActivity(intent);
                break;
            case R.id.activity_personal_layout_redbag://红包记录
                if (personalData != null && personalData.data != null) {
                    Intent intentRed = new Intent(context, RedBagNotesActivity.class);
                    // The wallet balance is passed on as text.
                    intentRed.putExtra("Activity_Intent", String.valueOf(personalData.data.walletMoney));
                    startActivity(intentRed);
                }
                break;
            case R.id.activity_personal_layout_guide:
                String learnGuide = UserDataManager.getInstance().getConfig().learnGuide;
                guideDialog.show(learnGuide);
                // Size and gravity are applied after show, once the dialog window exists; the
                // guide is 960 by 540 dp and anchored to the bottom.
                Window guideWindow = guideDialog.getWindow();
                if (guideWindow != null) {
                    WindowManager.LayoutParams lp = guideWindow.getAttributes();
                    lp.width = new LayoutScaler().dpToPx(960.0F);
                    lp.height = new LayoutScaler().dpToPx(540.0F);
                    guideWindow.setGravity(Gravity.BOTTOM);
                    guideWindow.setAttributes(lp);
                }
                break;
            case R.id.activity_personal_textview_parentcontrol:
                AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
                // The binding dialog receives the stored access token; closing it reloads the page
                // through the dismiss listener set in initWidget.
                bindDialog.show(authData.data.accessToken);
                Window bindWindow = bindDialog.getWindow();
                if (bindWindow != null) {
                    WindowManager.LayoutParams lp = bindWindow.getAttributes();
                    lp.width = new LayoutScaler().dpToPx(960.0F);
                    lp.height = new LayoutScaler().dpToPx(540.0F);
                    bindWindow.setGravity(Gravity.CENTER);
                    bindWindow.setAttributes(lp);
                }
                break;
            case R.id.activity_personal_textview_exit:
                ToastUtil.show(context, "正在退出登录,请稍后");
                AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
                // Requests logout with the stored token and tells other subscribers through
                // CMD_ExitLogin; this method does not finish the page itself.
                UserSessionManager.getInstance().logout(authBean.data.accessToken);
                EventBus.getDefault().post(new EventBean(EventBean.CMD_ExitLogin));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEventBus();
        setContentView(R.layout.activity_personal);
    }

    /**
     * Cancelling stops a late response from posting to handler, and removing the listener means
     * UserSessionManager no longer holds this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        UserSessionManager.getInstance().removeListener(loginStatusListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean eventBean) {
        switch (eventBean.cmd) {
            case EventBean.CMD_ExercisDetail:

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the page and consumes the key; other keys get the default handling.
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

    /**
     * Refreshes the current tab each time the page comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        requestPersonalData(String.valueOf(curriculums.get(tabIndex).id));
    }

    /**
     * Moves the selected state to the clicked tab, maps its id to tabIndex and requests that
     * curriculum. The focus handler below does the same, so moving focus onto a tab also switches
     * tabs.
     */
    @OnClick({R.id.activity_personal_textview_primary, R.id.activity_personal_textview_junior, R.id.activity_personal_textview_senior})
    public void onTabClick(TextView tvTab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tvTab;
        selectedTab.setSelected(true);
        switch (tvTab.getId()) {
            case R.id.activity_personal_textview_primary:
                tabIndex = 0;
                break;
            case R.id.activity_personal_textview_junior:
                tabIndex = 1;
                break;
            case R.id.activity_personal_textview_senior:
                tabIndex = 2;
                break;
        }
        requestPersonalData(String.valueOf(curriculums.get(tabIndex).id));
    }

    @OnFocusChange({R.id.activity_personal_textview_primary, R.id.activity_personal_textview_junior, R.id.activity_personal_textview_senior})
    public void onTabFocusChange(TextView tvTab, boolean hasFocus) {
        // Losing focus is ignored, so one focus move triggers a single request, for the tab that
        // gains focus.
        if (!hasFocus) {
            return;
        }
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tvTab;
        selectedTab.setSelected(true);
        switch (tvTab.getId()) {
            case R.id.activity_personal_textview_primary:
                tabIndex = 0;
                break;
            case R.id.activity_personal_textview_junior:
                tabIndex = 1;
                break;
            case R.id.activity_personal_textview_senior:
                tabIndex = 2;
                break;
        }
        requestPersonalData(String.valueOf(curriculums.get(tabIndex).id));
    }
}
