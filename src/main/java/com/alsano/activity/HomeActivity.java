/*
 * Drives the home screen of a remote-controlled learning app, which plays lesson video either in a
 * small framed window or full screen and shows adverts, a scrolling news line and three curriculum
 * tiles. Each network request runs on OkHttp's threads, and its reply is posted to one main-thread
 * Handler keyed by message codes. In that handler, a reply carrying null content is taken as a cue
 * to send the same request again. Startup runs as a chain: the login-status listener loads the
 * curricula, the curriculum reply loads the periods of the selected curriculum, and the period
 * reply starts playSection. Shared state includes playProgress (curriculum and period indexes),
 * curriculums, periods, and the tag on layoutVideoView, which is non-null exactly while the player
 * is full screen. Several message loops reschedule themselves: the progress tick and play tracking
 * every second, the news every 30 seconds, and the buy-dialog curriculum poll every 3 seconds.
 */
package com.alsano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.activity.lesson.PrimaryActivity;
import com.activity.personal.PersonalActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsano.bean.AdvertBean;
import com.alsano.bean.AuthBean;
import com.alsano.bean.CurriculumBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.HomeLessonBean;
import com.alsano.bean.LessonSectionBean;
import com.alsano.bean.LocalPlayBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.NewsBean;
import com.alsano.bean.PeriodBean;
import com.alsano.bean.ResultBean;
import com.alsano.bean.ThemeBean;
import com.alsano.callback.LoginStatusListener;
import com.alsano.data.StatusMessages;
import com.alsano.data.UserDataManager;
import com.alsano.device.DeviceInfo;
import com.alsano.device.LayoutScaler;
import com.alsano.device.Logger;
import com.alsano.device.NetworkSpeedMonitor;
import com.alsano.device.SoundPlayer;
import com.alsano.device.UserSessionManager;
import com.alsano.mail.CrashReporter;
import com.alsano.qisuen.R;
import com.alsano.widget.AutoText;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.BuyDialog;
import com.alsano.widget.ExerciseDialog;
import com.alsano.widget.ExitDialog;
import com.alsano.widget.GlideRound;
import com.alsano.widget.GuideDialog;
import com.alsano.widget.RetryDialog;
import com.alsano.widget.SectionDialog;
import com.alsano.widget.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every handler case, listener and event branch here runs on the main thread, so the fields below
 * are only touched there, apart from the values copied into the OkHttp callbacks.
 */
public class HomeActivity extends BaseActivity{

    //视频布局
    @BindView(R.id.activity_home_layout_videoview)
    RelativeLayout layoutVideoView;
    //视频播放控件
    @BindView(R.id.activity_home_videoview)
    VideoView videoView;
    //默认封面
    @BindView(R.id.activity_home_imageview_defaultcover)
    ImageView ivDefaultCover;
    //默认播放背景
    @BindView(R.id.activity_home_imageview_defaultbg)
    ImageView ivDefaultBg;
    //广告左侧情景图
    @BindView(R.id.activity_home_imageview_advertmenu)
    ImageView ivAdvertMenu;
    //播放器全屏时的名称和网速以及免费试听标识
    @BindView(R.id.activity_home_layout_lessonname)
    LinearLayout layoutLessonName;
    //课程名称
    @BindView(R.id.activity_home_textiview_lessonname)
    TextView tvLessonName;
    //网速布局
    @BindView(R.id.activity_home_layout_netinfo)
    LinearLayout layoutNetInfo;
    //网速文本
    @BindView(R.id.activity_home_textview_netinfo)
    TextView tvNetInfo;
    //免费试听标识
    @BindView(R.id.activity_home_layout_freelesson)
    LinearLayout layoutFreeLesson;
    //展开按钮
    @BindView(R.id.activity_home_imageview_videoexpand)
    ImageView ivExpand;
    //广告标题
    @BindView(R.id.activity_home_imageview_adverttitle)
    ImageView ivAdvertTitle;
    //滚动广告语
    @BindView(R.id.activity_home_textiview_txtadvert)
    AutoText tvTxtAdvert;
    //课程图标
    @BindViews({R.id.activity_home_imageview_thinkingprimary,R.id.activity_home_imageview_thinkingjunior,R.id.activity_home_imageview_thinkingsenior})
    ImageView[] ivLessons;
    //连接网速相关字符串
    @BindArray(R.array.sanetinfo)
    String[] saNetInfo;

    /**
     * Holds -1 when no purchase is pending, the curriculum id while the buy dialog is open for it,
     * and -2 for the single period reload that follows a confirmed purchase.
     */
    private int pendingLessonId = -1;
    /**
     * Set when an exit-login event arrives; the next logged-in status then runs authenticate()
     * once and clears the flag.
     */
    private boolean pendingAuth = false;

    //用户状态监听
    private LoginStatusListener loginListener = new LoginStatusListener() {
        // Called by UserSessionManager with the latest login status; a null status is only stored
        // and triggers nothing else.
        @Override
        public void onLoginStatus(LoginStatus status) {
            // Both branches dereference the stored auth entry without a null check, so a
            // "Local1_Auth" entry must already exist before the first status arrives.
            if(status != null){
                if (!status.data.isLoginOut()){
                    //保存刷新后的token
                    AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
                    authBean.data.accessToken = status.data.accessToken;
                    authBean.data.isLogined = true;
                    saveToPreferences("Local1_Auth", authBean);
                    if (pendingAuth){
                        pendingAuth = false;
                        //重新注册用户
                        authenticate();
                    }
                }else {
                    AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
                    authBean.data.isLogined = false;
                    saveToPreferences("Local1_Auth", authBean);
                    // A logged-out user can only play period 0 of an unbought curriculum, so the
                    // period index is reset to 0 here.
                    playProgress.indexSection = 0;
                }
                // Curricula are reloaded on the first status (no request has been made yet) and
                // whenever the status value differs from the previous one. Purchase flags depend
                // on the account, so a login or logout must refresh them.
                if(curriculumCall == null || (loginStatus != null && loginStatus.data.loginStatus != status.data.loginStatus)) {
                    loadCurriculums();
                    uploadTheme();
                }
            }
            // Stored after the comparison above, so the next callback compares against this
            // status.
            loginStatus = status;

        }
    };
    //网速变化监听
    private NetworkSpeedMonitor.SpeedListener netInfoListener = new NetworkSpeedMonitor.SpeedListener() {
        @Override
        public void onSpeedChanged(String speed) {
            // saNetInfo needs at least two entries, a prefix and a suffix, with the measured speed
            // placed between them.
            String sNetInfo = saNetInfo[0] + speed + saNetInfo[1];
            tvNetInfo.setText(sNetInfo);
        }
    };

    private String currentPeriodId;             //上次课程观看的课时ID
    /**
     * Raised by one on each progress tick while the video plays, so it counts seconds of playback.
     * commitLearnTime subtracts only the amount it has sent.
     */
    private int learnSeconds;                   //课程学习时间
    /**
     * Position sampled on every third tracking tick to detect stalls. After a D-pad seek it is set
     * to 1, so the next check compares against almost zero.
     */
    private long lastPosition;                  //上次播放的位置
    private LoginStatus loginStatus;            //登录状态
    private List<CurriculumBean> curriculums;   //课程集合
    /**
     * Keyed by period id as a string and read by playSection to find the second to resume from.
     * When an id is missing, the period's syllabus value is used instead.
     */
    private Map<String, Integer> periodProgress;//课程及课时对应的进度
    private List<PeriodBean> periods;           //课时列表
    private AdvertBean advert;                  //广告信息
    private LocalPlayBean playProgress;         //已播放的课程和课时
    /**
     * Becomes non-null on the first window focus, so the initial focus request runs only once.
     */
    private String initialFocusTag;             //首次获得窗口焦点的标记
    private SectionDialog sectionDialog;        //课时列表的Dialog
    private Dialog progressDialog;              //播放进度Dialog
    private ImageView progressPlayButton;       //Dialog播放按钮
    private TextView progressLessonName;        //进度对话框的标题
    private TextView progressTimeText;          //当前时间/总时间
    private ProgressBar progressBar;            //进度条
    private GuideDialog guideDialog;            //新手引导对话框
    private BuyDialog buyDialog;                //套餐购买对话框
    private ExerciseDialog exerciseDialog;      //判断题对话框
    private RetryDialog retryDialog;            //重试对话框
    private ExitDialog exitDialog;              //退出对话框
    /**
     * The progress dialog's height and gravity are adjusted only on its first visible show.
     */
    private boolean firstProgressShow = true;   //视频进度Dialog首次展示
    /**
     * Counts tracking ticks; the stall check runs when tickCount % 3 == 2, that is on ticks 2, 5,
     * 8 and so on.
     */
    private int tickCount;                      //每3次滴答刷新一次播放状况
    /**
     * Once true, later period reloads refresh the list without restarting playback. It is cleared
     * when a different curriculum is chosen and set when an exercise pauses the video.
     */
    private boolean sectionLoaded = false;      //课时是否加载完

    /**
     * The latest period and curriculum requests are kept so that starting a new one cancels the
     * one still in flight.
     */
    private Call periodCall;
    private Call curriculumCall;
    /**
     * Set by a full-screen request from a click; the next successful period load then opens the
     * period list and clears it.
     */
    private boolean resumeOnLoad;               //课时加载完成后显示课时列表

    //handler的选项值
    private final int msgAuth = 0x00000011;             //注册用户
    private final int msgCurriculum = 0x00000012;       //获取课程集合
    private final int msgPeriod = 0x00000013;           //获取课时集合
    private final int msgAds = 0x00000014;              //获取广告
    private final int msgFinalLearn = 0x00000015;       //更新进度

    //handler的选项值前部一致,避免冲突
    //handler的选项值
    private final int msgProgressTick = 0xFF02;         //视频播放进度发生改变
    private final int msgSeek = 0xFF04;                 //播放进度与重播放
    private final int msgHideControls = 0xFF05;         //隐藏播放控制层
    private final int msgHideSection = 0xFF06;          //隐藏课时布局
    private final int msgTrackPlay = 0xFF07;            //跟踪播放
    private final int msgNews = 0xFF08;                 //获取滚动新闻
    private final int msgLearnCommitted = 0xFF09;       //提交浏览时间后刷新课时信息
    private final int msgReloadCurriculum = 0xFF10;     //重新加载课程
    private final int msgPrepared = 0xFF11;             //播放器准备完毕
    private final int msgError = 0xFF12;                //播放器播放错误


    /**
     * Built without a Looper argument during activity construction, so the Handler is bound to the
     * main thread's looper. OkHttp callbacks must therefore post here instead of touching views
     * themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Delayed retries and loops can still fire after the activity is destroyed; this check
            // drops them before any view is touched.
            if(getSupportFragmentManager().isDestroyed()){
                Logger.warn(TAG,"页面已销毁");
                return;
            }
            //注册返回的内容含有accessToken,不写入日志
            if(msg.obj == null || msg.what == msgAuth){
                Logger.info(TAG,"msg.what=" + Integer.toHexString(msg.what & 0xFFFF));
            }else{
                Logger.info(TAG,"msg.what=" + Integer.toHexString(msg.what & 0xFFFF) + "\n" + msg.obj);
            }

            switch (msg.what){
                case msgAuth:
                    // A null obj comes from the failure path or from an empty body, so the request
                    // is sent again.
                    if(msg.obj == null){
                        authenticate();
                    }else {
                        AuthBean authBean = JSON.parseObject(msg.obj.toString(), AuthBean.class);
                        // Status 2000 is the accepted reply. The token is stored as registToken
                        // too, pushed into the session manager, and the user state is requested;
                        // the resulting login callback then starts the curriculum load.
                        if (authBean != null && authBean.status == 2000 && authBean.data != null) {
                            authBean.data.registToken = authBean.data.accessToken;
                            saveToPreferences("Local1_Auth", authBean);
                            //更新SessionManager里的accessToken
                            UserSessionManager.getInstance().setAccessToken(authBean.data.accessToken).requestUserState();
                            //添加用户状态监听事件
                            UserSessionManager.getInstance().addListener(loginListener);
                            //检查版本更新
                            int versionCode = new DeviceInfo().getVersionCode(context);
                            // When the server's versionInfo carries a version code newer than the
                            // installed one, UpdateActivity is opened with versionInfo serialized
                            // as JSON.
                            if(authBean.data.versionInfo !=null && versionCode < authBean.data.versionInfo.version){
                                Intent intent = new Intent(context,UpdateActivity.class);
                                intent.putExtra("Activity_Intent",JSON.toJSONString(authBean.data.versionInfo));
                                startActivity(intent);
                            }
                        }else{
                            // On a rejected reply, the status message is shown when there is one,
                            // and registration is retried after 5 s.
                            if(authBean != null)
                                ToastUtil.show(context, StatusMessages.getMessage(authBean.status));
                            handler.sendEmptyMessageDelayed(msgAuth, 5000);
                        }
                    }
                    break;
                case msgCurriculum:
                    if(msg.obj == null){
                        loadCurriculums();
                    }else{
                        HomeLessonBean responseLessons = JSON.parseObject(msg.obj.toString(), HomeLessonBean.class);
                        // The screen has exactly three curriculum tiles and uses indexes 0 to 2
                        // directly, so any other count is treated as bad data and retried after 5
                        // s.
                        if (responseLessons != null && responseLessons.data != null && responseLessons.data.size() == 3) {
                            //查询广告和新闻
                            if(curriculums == null) {
                                loadAds();
                                loadNews();
                            }
                            curriculums = responseLessons.data;
                            //保存数据
                            UserDataManager.getInstance().setCurriculums(curriculums);
                            //设置封面
                            if (!buyDialog.isShowing())
                                Glide.with(context)
                                        .load(curriculums.get(playProgress.indexLesson).image)
                                        .apply(new RequestOptions().transform(new GlideRound(context, 4)))
                                        .into(ivDefaultCover);
                            AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
                            // A logged-out user always sees the not-bought art. When logged in,
                            // isBuy 0 or 1 picks the art, and any other value leaves the tile as
                            // it was.
                            if(!authBean.data.isLogined){
                                ivLessons[0].setImageResource(R.drawable.sl_lesson_nobuy_primary);
                                ivLessons[1].setImageResource(R.drawable.sl_lesson_nobuy_junior);
                                ivLessons[2].setImageResource(R.drawable.sl_lesson_nobuy_senior);
                            }
                            else {
                                //判断购买状态
                                if (curriculums.get(0).isBuy == 0)
                                    ivLessons[0].setImageResource(R.drawable.sl_lesson_nobuy_primary);
                                else if (curriculums.get(0).isBuy == 1)
                                    ivLessons[0].setImageResource(R.drawable.sl_lesson_buy_primary);

                                if (curriculums.get(1).isBuy == 0)
                                    ivLessons[1].setImageResource(R.drawable.sl_lesson_nobuy_junior);
                                else if (curriculums.get(1).isBuy == 1)
                                    ivLessons[1].setImageResource(R.drawable.sl_lesson_buy_junior);

                                if (curriculums.get(2).isBuy == 0)
                                    ivLessons[2].setImageResource(R.drawable.sl_lesson_nobuy_senior);
                                else if (curriculums.get(2).isBuy == 1)
                                    ivLessons[2].setImageResource(R.drawable.sl_lesson_buy_senior);
                            }
                            //待选课程已购买
                            if(pendingLessonId == curriculums.get(playProgress.indexLesson).id && curriculums.get(playProgress.indexLesson).isBuy   == 1
                                    && buyDialog.isShowing()){
                                pendingLessonId = -2;
                                buyDialog.dismiss();
                                //隐藏购买布局
                                layoutLessonName.setVisibility(View.GONE);
                                ToastUtil.show(context, "购买成功");
                            }
                            // Every accepted curriculum reply, including the one injected on
                            // logout, refreshes the periods of the selected curriculum.
                            loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                        }else{
                            Logger.warn(TAG,"课程数据错误");
                            //再次加载
                            handler.sendEmptyMessageDelayed(msgCurriculum, 5000);
                        }
                    }
                    break;
                case msgPeriod:{
                    if (msg.obj == null) {
                        // Triggered by a null-body reply or by a failed request's 5 s retry. It
                        // rebuilds the id from the current selection, so a curriculum change made
                        // since then is respected.
                        loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                    } else {
                        LessonSectionBean responseSection = JSON.parseObject(msg.obj.toString(), LessonSectionBean.class);
                        if (responseSection != null && responseSection.data != null && responseSection.data.size() != 0) {
                            //课时集合
                            periods = responseSection.data;
                            //与VideoView的isPlaying()方法互斥
                            if (!videoView.isPlaying() && pendingLessonId != -2) {
                                //显示播放封面
                                ivDefaultCover.setVisibility(View.VISIBLE);
                            }
                            //设置获取课时的状态为自动切换
                            if (!buyDialog.isShowing())
                                pendingLessonId = -1;
                            //传递信息给播放列表
                            sectionDialog.setData(periods);
                            //设置播放的课程索引和课时索引
                            sectionDialog.setPlayIndex(playProgress.indexLesson, playProgress.indexSection);
                            //与sectionLoaded互斥
                            if (!videoView.isPlaying() && !sectionLoaded) {
                                //播放课时
                                playSection();
                            }
                            sectionLoaded = true;
                            // Only a full-screen request that set resumeOnLoad opens the list, and
                            // only once per request.
                            if (layoutVideoView.getTag() != null && resumeOnLoad) {
                                resumeOnLoad = false;
                                showSectionDialog();
                            }
                        } else {
                            Logger.warn(TAG, "课时数据错误");
                        }
                    }
                    break;
                }
                case  msgAds:
                    //获取广告
                    if(msg.obj == null){
                        loadAds();
                    }else{
                        // A malformed body leaves advert as it was; if that is null, the check
                        // below retries after 5 s.
                        try {
                            advert = JSON.parseObject(msg.obj.toString(), AdvertBean.class);
                        } catch (JSONException e) {
                            Logger.error(TAG, e);
                        }
                        if (advert == null || advert.data == null) {
                            //再次加载
                            handler.sendEmptyMessageDelayed(msgAds, 5000);
                            break;
                        }
                        //保存广告
                        UserDataManager.getInstance().setAdvert(advert.data);

                        // The guide plays only while no "Local_VideoUrl" entry is stored, and
                        // storing it first stops it from showing again. The main video is paused
                        // under the guide and restarted when the guide is dismissed.
                        if (getByPreferences("Local_VideoUrl") == null && advert.data.isValidVideo()) {
                            //保存视频链接
                            saveToPreferences("Local_VideoUrl", advert.data);
                            //播放新手引导
                            guideDialog.show(advert.data.beforeLesson);
                            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    videoView.start();
                                }
                            });
                            // Window attributes are applied after show(), and the guide is sized
                            // to 960x540 dp, the same as the full-screen player.
                            Window window = guideDialog.getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams lp = window.getAttributes();
                                lp.width = new LayoutScaler().dpToPx(960);
                                lp.height = new LayoutScaler().dpToPx(540);
                                window.setGravity(Gravity.BOTTOM);
                                window.setAttributes(lp);
                            }
                            //新手引导开始播放
                            if (videoView.isPlaying())
                                videoView.pause();
                        }
                        //设置广告
                        if (advert.status == 2000 && advert != null) {
                            //可以触发点击事件
                            ivAdvertTitle.setEnabled(true);
                            //广告标题下载
                            Glide.with(context)
                                    .load(advert.data.titleImg)
                                    .apply(new RequestOptions().transform(new GlideRound(context, 4))
                                            .placeholder(R.drawable.rect_home_advert))
                                    .into(ivAdvertTitle);
                        }else{
                            //再次加载
                            handler.sendEmptyMessageDelayed(msgAds, 5000);
                        }
                    }
                    break;
                case msgFinalLearn: {
                    //更新进度返回值
                    if (msg.obj != null) {
                        ResultBean responseResult = JSON.parseObject(msg.obj.toString(), ResultBean.class);

                    }
                    break;
                }
                case msgProgressTick:{
                    // Any queued tick is removed first so that only one one-second chain runs,
                    // even when msgSeek triggers an immediate tick.
                    handler.removeMessages(msgProgressTick);
                    int duration = videoView.getDuration();
                    int currentPosition = videoView.getCurrentPosition();
                    if (duration > 0 && currentPosition > 0) {
                        progressBar.setMax(duration);
                        progressBar.setProgress(currentPosition);
                        //修改时间
                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String text = sdf.format(currentPosition) + " / " + sdf.format(duration);
                        progressTimeText.setText(text);
                        // The progress bar's tag holds the last known position. The D-pad handler
                        // in the progress dialog seeks from this value, not from the live player.
                        progressBar.setTag(currentPosition);
                        //课程时间差
                        int diffTime = (duration - currentPosition);
                        // Within the last 5 s of a video in the small window,
                        // toggleProgressDialog(true) is called. Its show branch acts only in full
                        // screen.
                        if (diffTime < 5000 && layoutVideoView.getTag() == null) {
                            toggleProgressDialog(true);
                        }
                    }
                    if (videoView.isPlaying()) {
                        // A paused or buffering video does not add learning time.
                        learnSeconds++;
                    }
                    //1秒后再次刷新
                    handler.sendEmptyMessageDelayed(msgProgressTick, 1000);
                    break;
                }
                case msgSeek:
                    //显示网速布局
                    layoutNetInfo.setVisibility(View.VISIBLE);
                    //定位进度并播放
                    videoView.seekTo(Integer.parseInt(msg.obj.toString()));
                    videoView.start();
                    //去除用户操作的进度标识与焦点
                    progressBar.setTag(null);
                    //立即更新控件
                    handler.sendEmptyMessage(msgProgressTick);
                    //3秒后自动隐藏Dialog
                    handler.removeMessages(msgHideControls);
                    handler.sendEmptyMessageDelayed(msgHideControls, 3000);
                    break;
                case msgHideControls:
                    //隐藏播放过程控件
                    toggleProgressDialog(false);
                    break;
                case msgHideSection:
                    sectionDialog.dismiss();
                    break;
                case msgTrackPlay:
                    //全屏播放跟踪
                    int duration = videoView.getDuration();
                    int currentPosition = videoView.getCurrentPosition();
                    // Until periods are loaded and the player knows its duration, the loop only
                    // reschedules itself.
                    if(periods == null || duration == 0){
                        handler.sendEmptyMessageDelayed(msgTrackPlay, 1000);
                        break;
                    }
                    boolean matchedTime = false;

                    PeriodBean trackPeriod = periods.get(playProgress.indexSection);
                    List<Integer> trackTime = trackPeriod.getTime();
                    AuthBean authBean = getByPreferences("Local1_Auth",AuthBean.class);
                    // Exercises trigger only in full screen, and only for a bought curriculum or
                    // for the free first period.
                    if (trackTime.size() > 0 && layoutVideoView.getTag() != null
                            && (curriculums.get(playProgress.indexLesson).isBuy == 1 || playProgress.indexSection == 0)) {
                        for (int trackIndex = 0; trackIndex < trackTime.size(); trackIndex++) {
                            Integer trackOffset = trackTime.get(trackIndex);
                            // trackTime holds offsets in whole seconds. With integer division the
                            // test is offset == currentPosition / 1000; for example, position
                            // 42750 ms gives 42 and matches an offset of 42.
                            if (trackOffset >= (currentPosition / 1000) && trackOffset < ((currentPosition / 1000) + 1)) {
                                exerciseDialog.show(authBean.data.accessToken, curriculums.get(playProgress.indexLesson).id, trackIndex, trackPeriod.id, trackPeriod.name);
                                Window window = exerciseDialog.getWindow();
                                if (window != null) {
                                    WindowManager.LayoutParams lp = window.getAttributes();
                                    lp.width = new LayoutScaler().dpToPx(960);
                                    lp.height = new LayoutScaler().dpToPx(540);
                                    window.setAttributes(lp);
                                }

                                // Dismissing the exercise resumes playback and restarts the loop
                                // only after 5 s, by which time the matched second has passed and
                                // will not fire again.
                                exerciseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        videoView.start();
                                        //手动启动,替代隐藏封面布局
                                        ivDefaultCover.setVisibility(View.GONE);
                                        handler.sendEmptyMessageDelayed(msgTrackPlay, 5000);
                                    }
                                });

                                // The loop is not rescheduled while the exercise is open, because
                                // matchedTime suppresses the 1 s repost below.
                                videoView.pause();
                                //锁住课时显示布局
                                sectionLoaded = true;
                                //设置匹配时间
                                matchedTime = true;
                                break;
                            }
                        }
                    }

                    if(!matchedTime)
                        handler.sendEmptyMessageDelayed(msgTrackPlay, 1000);
                    //计数增加
                    tickCount++;
                    //播放卡顿
                    if(tickCount % 3 == 2){
                        if(currentPosition - 2000 < lastPosition && progressPlayButton.getTag() == null)
                            layoutNetInfo.setVisibility(View.VISIBLE);
                        else{
                            layoutNetInfo.setVisibility(View.GONE);
                            //已播放，封面可能未隐藏
                            if(ivDefaultCover.getVisibility() != View.GONE)
                                ivDefaultCover.setVisibility(View.GONE);
                        }
                        lastPosition = currentPosition;
                    }
                    break;
                case msgNews:{
                    //获取广告语
                    if (msg.obj == null) {
                        loadNews();
                    } else {
                        NewsBean responseNews = JSON.parseObject(msg.obj.toString(), NewsBean.class);
                        // Only status 2000 updates the scrolling text, but either way the next
                        // request is scheduled in 30 s. A failed request retries in 5 s through
                        // the null-obj path.
                        if (responseNews.status == 2000) {
                            tvTxtAdvert.setText(responseNews.data.message);
                        }
                        //30秒更新一次
                        handler.sendEmptyMessageDelayed(msgNews, 30000);
                    }
                    break;
                }
                case msgLearnCommitted:{
                    if (msg.obj != null) {
                        ResultBean responseResult = JSON.parseObject(msg.obj.toString(), ResultBean.class);
                    }
                    // Learning time is reset outright here, and the periods are reloaded on the
                    // main thread.
                    learnSeconds = 0;
                    //主线程获取课时,避免重复调用
                    loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                    break;
                }
                case msgReloadCurriculum:
                    // Polls the curricula every 3 s while the buy dialog is open so a purchase
                    // made elsewhere is noticed. The dialog's dismiss listener and onPause stop
                    // the loop.
                    loadCurriculums();
                    //再次请求课程信息
                    handler.sendEmptyMessageDelayed(msgReloadCurriculum, 3000);
                    break;
                case msgPrepared:{
                    int preparedDuration = videoView.getDuration();
                    int preparedPosition = videoView.getCurrentPosition();
                    // Polls every 500 ms until the player reports a duration and has moved past
                    // 500 ms. The cover therefore stays up until frames are actually advancing.
                    if (preparedDuration <= 0 || preparedPosition <= 500) {
                        handler.sendEmptyMessageDelayed(msgPrepared, 500);
                    } else {
                        //视频播放时隐藏封面
                        if (ivDefaultCover.getVisibility() == View.VISIBLE)
                            ivDefaultCover.setVisibility(View.GONE);
                        handler.removeMessages(msgPrepared);
                    }
                    break;
                }
                case msgError:
                    // Two seconds after a playback error, the same period is loaded again from
                    // scratch.
                    playSection();
                    break;
            }
        }
    };

    //上传主题信息
    private void uploadTheme() {
        String uploadTheme = getByPreferences("Local_UploadTheme");
        if(uploadTheme != null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url("https://203.0.113.10/operation/themeChoose");
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("id", String.valueOf(uploadTheme));
            builder.post(formBuilder.build());
            AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
            // Requires a stored auth entry, because its token goes into the accessToken header.
            builder.addHeader("accessToken", authBean.data.accessToken);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if(responseBody != null) {
                        ResultBean resultBean = JSON.parseObject(responseBody.string(), ResultBean.class);
                        if(resultBean.status == 2000) {
                            saveToPreferences("Local_UploadTheme", null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps at most one period request alive: an unfinished previous request is cancelled before
     * the new one is sent.
     */
    private void loadPeriods(String curriculumId){
        if(periodCall != null && !periodCall.isCanceled()){
            periodCall.cancel();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/lesson/listPeriod");
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        builder.addHeader("accessToken", authBean.data.accessToken);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("curriculumId", curriculumId);
        builder.post(formBuilder.build());
        periodCall = okHttpClient.newCall(builder.build());
        periodCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled request has been replaced by a newer one, so only a genuine failure
                // schedules the 5 s retry.
                if (!call.isCanceled())
                    handler.sendEmptyMessageDelayed(msgPeriod, 5000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is always forwarded; an empty body leaves obj null, which makes the
                // handler request the periods again.
                Message msg = new Message();
                msg.what = msgPeriod;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    //设置视频布局
    private void setVideoSize(boolean isSmall){
        //设置布局大小
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        if(isSmall){
            params.width = new LayoutScaler().dpToPx(200);
            params.height = new LayoutScaler().dpToPx(200);
        }else{
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        videoView.setLayoutParams(params);
    }

    //显示课程列表
    private void showSectionDialog() {
        // The list is synced to the current indexes even when it will not be shown.
        sectionDialog.setPlayIndex(playProgress.indexLesson, playProgress.indexSection);
        // The list is not opened over the buy dialog.
        if (!buyDialog.isShowing()) {
            //统一控制在窗口展示内完成
            sectionDialog.show();
            Window window = sectionDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = new LayoutScaler().dpToPx(960);
                lp.height = new LayoutScaler().dpToPx(278);
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(lp);
            }
        }
        // The auto-hide is re-armed for 5 s on every call; list events can extend it further
        // through CMD_CancelLessonDialog.
        handler.removeMessages(msgHideSection);
        handler.sendEmptyMessageDelayed(msgHideSection, 5000);
    }

    //控件布局
    private void toggleProgressDialog(boolean show){
        if(progressDialog == null){
            progressDialog = new Dialog(context, R.style.Dialog_Common_Trans);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            View layout = getLayoutInflater().inflate(R.layout.layout_progress,new LinearLayout(context),false);
            new LayoutScaler().scaleViewTree(layout);
            progressDialog.setContentView(layout);

            progressLessonName = (TextView) layout.findViewById(R.id.layout_progress_textview_lessonname);
            progressPlayButton = (ImageView) layout.findViewById(R.id.layout_progress_imageview_play);
            progressPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag on the play button marks a user pause. The stall check reads it so
                    // that a deliberate pause is not shown as buffering.
                    if(videoView.isPlaying()){
                        progressPlayButton.setTag(TAG);
                        videoView.pause();
                        progressPlayButton.setImageResource(R.drawable.ic_play_start);
                        handler.removeMessages(msgHideControls);
                    }else{
                        videoView.start();
                        progressPlayButton.setImageResource(R.drawable.ic_play_pause);
                        handler.sendEmptyMessageDelayed(msgHideControls, 3000);
                        progressPlayButton.setTag(null);
                    }
                }
            });

            progressBar = (ProgressBar) layout.findViewById(R.id.layout_progress_progressbar);
            progressTimeText = (TextView) layout.findViewById(R.id.layout_progress_textview_time);
            final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean processed = false;
                    // On key down the auto-hide is cancelled so the controls stay up while a D-pad
                    // key is held. On key up it is re-armed for 3 s.
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        handler.removeMessages(msgHideControls);
                        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                            int duration = videoView.getDuration();
                            Object progressTag = progressBar.getTag();
                            // Seeking needs a known position in the bar's tag and a positive
                            // duration; otherwise the key is still consumed and nothing moves.
                            if(progressTag != null && duration > 0) {

                                int progress = Integer.parseInt(progressTag.toString());

                                // Ticks and pending seeks are stopped so the live position cannot
                                // overwrite the tag while presses are adding up. The delayed
                                // msgSeek restarts the tick.
                                handler.removeMessages(msgProgressTick);
                                handler.removeMessages(msgSeek);

                                String text = sdf.format(progress) + " / " + sdf.format(duration);
                                progressTimeText.setText(text);

                                videoView.pause();

                                // Each press moves 5000 ms from the tag value, clamped at 0.
                                // Example: tag 30000 becomes 25000, and a second press within 500
                                // ms gives 20000. The earlier seek is removed, so only 20000 is
                                // applied.
                                progress -= 5000;
                                if(progress < 0) progress = 0;

                                progressBar.setProgress(progress);
                                progressBar.setTag(progress);

                                Message msg = new Message();
                                msg.what = msgSeek;
                                msg.obj = progress;
                                handler.sendMessageDelayed(msg, 500);

                                // Makes the next stall check compare against almost zero, so a
                                // jump backwards is not read as a stall.
                                lastPosition = 1;
                            }
                            processed = true;
                        }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                            int duration = videoView.getDuration();
                            Object progressTag = progressBar.getTag();
                            if(progressTag != null && duration > 0) {

                                int progress = Integer.parseInt(progressTag.toString());

                                handler.removeMessages(msgProgressTick);
                                handler.removeMessages(msgSeek);

                                String text = sdf.format(progress) + " / " + sdf.format(duration);
                                progressTimeText.setText(text);

                                videoView.pause();

                                // Moves forward 5000 ms. Past the end it is pulled back to 5 s
                                // before the end; for example, duration 60000 with tag 58000 gives
                                // 63000, which becomes 55000.
                                progress += 5000;
                                if(progress > duration)
                                    progress = duration - 5000;

                                progressBar.setProgress(progress);
                                progressBar.setTag(progress);

                                Message msg = new Message();
                                msg.what = msgSeek;
                                msg.obj = progress;
                                handler.sendMessageDelayed(msg, 500);

                                // As with left, the baseline is reset so that the jump is not read
                                // as a stall.
                                lastPosition = 1;
                            }
                            processed = true;
                        }
                    }else if (event.getAction() == KeyEvent.ACTION_UP) {
                        handler.sendEmptyMessageDelayed(msgHideControls, 3000);
                    }
                    // Only left and right are consumed; other keys, such as back, fall through to
                    // the dialog's default handling.
                    return processed;
                }
            });
        }else {
            if (show){
                //布局存在,并且处于全屏模式
                if (layoutVideoView.getTag() != null) {
                    progressDialog.show();
                    if (videoView.isPlaying())
                        progressPlayButton.setImageResource(R.drawable.ic_play_pause);
                    else
                        progressPlayButton.setImageResource(R.drawable.ic_play_start);
                    //第一次展示,改变位置
                    if (firstProgressShow) {
                        firstProgressShow = false;
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.height = new LayoutScaler().dpToPx(100);
                            window.setGravity(Gravity.END);
                            window.setAttributes(lp);
                        }
                    }
                    //二次弹框
                    handler.removeMessages(msgHideControls);
                    // Each show keeps the controls up for another 5 s.
                    handler.sendEmptyMessageDelayed(msgHideControls, 5000);
                }
            }else{
                handler.removeMessages(msgHideControls);
                progressDialog.dismiss();
            }
        }
    }

    //显示购买对话框
    private void showBuyDialog(){
        // Requires both the stored auth entry and loaded curricula, since it reads the token and
        // the selected curriculum's price data.
        AuthBean authBean = getByPreferences("Local1_Auth",AuthBean.class);
        CurriculumBean curriculumBean = curriculums.get(playProgress.indexLesson);
        buyDialog.show(authBean.data.accessToken,String.valueOf(curriculumBean.id),curriculumBean.name,curriculumBean.currentPrice,curriculumBean.originalPrice);
        videoView.pause();
        Window buyWindow = buyDialog.getWindow();
        if(buyWindow != null) {
            WindowManager.LayoutParams buyParams = buyWindow.getAttributes();
            buyParams.width = new LayoutScaler().dpToPx(960);
            buyParams.height = new LayoutScaler().dpToPx(540);
            buyWindow.setAttributes(buyParams);
        }
        // Records which curriculum is being bought, so the curriculum reply can match a confirmed
        // purchase against it.
        pendingLessonId = curriculums.get(playProgress.indexLesson).id;
        // The listener is set again on each call. On dismiss it ends the purchase polling by
        // cancelling the request and the reload loop, then resumes the video.
        buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(curriculumCall != null && !curriculumCall.isCanceled()){
                    curriculumCall.cancel();
                }
                handler.removeMessages(msgReloadCurriculum);
                //可能套餐已购买
                videoView.start();
            }
        });
        // Starts the 3 s curriculum poll that watches for the purchase.
        handler.sendEmptyMessageDelayed(msgReloadCurriculum, 3000);
        //未登录状态打开登录界面
        if(!authBean.data.isLogined) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("Activity_Intent", JSON.toJSONString(loginStatus));
            startActivity(intent);
        }
    }

    /**
     * 切换播放器全屏与小窗口
     * @param fullScreen 是否全屏
     */
    private void setPlayerLayout(boolean fullScreen){
        if(fullScreen) {
            layoutVideoView.setTag(TAG);
            // In full screen the frame is not focusable and the VideoView takes focus, so remote
            // keys reach onKeyDown instead of moving focus between tiles.
            layoutVideoView.setFocusable(false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutVideoView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.width = new LayoutScaler().dpToPx(960);
            layoutParams.height = new LayoutScaler().dpToPx(540);
            layoutVideoView.setLayoutParams(layoutParams);

            layoutVideoView.setPadding(0, 0, 0, 0);
            //获取焦点,监听遥控器
            videoView.requestFocus();
            //未购买时显示课程名称和免费试听
            if (curriculums.get(playProgress.indexLesson).isBuy == 0) {
                layoutLessonName.setVisibility(View.VISIBLE);
                layoutFreeLesson.setVisibility(View.VISIBLE);
                ivExpand.setVisibility(View.GONE);
            }else{
                layoutFreeLesson.setVisibility(View.GONE);
                layoutLessonName.setVisibility(View.GONE);
            }
            ivDefaultBg.setBackgroundResource(R.drawable.rect_home_defaultbg1);
        }else{
            layoutVideoView.setTag(null);
            // The small window sits 255 dp from the left and 100 dp from the top, at 665x378 dp,
            // with 4 dp padding that acts as a border. It becomes focusable so the D-pad can move
            // between it and the tiles.
            layoutVideoView.setFocusable(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutVideoView.getLayoutParams();
            layoutParams.leftMargin = new LayoutScaler().dpToPx(255);
            layoutParams.topMargin = new LayoutScaler().dpToPx(100);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.width = new LayoutScaler().dpToPx(665);
            layoutParams.height = new LayoutScaler().dpToPx(378);
            layoutVideoView.setLayoutParams(layoutParams);

            //边框
            int paddingsize = new LayoutScaler().dpToPx(4);
            layoutVideoView.setPadding(paddingsize, paddingsize,paddingsize,paddingsize);
            //获取焦点,移动遥控器
            layoutVideoView.requestFocus();
            // The expand hint and the name are always shown in the small window; the trial badge
            // appears only in full screen.
            layoutLessonName.setVisibility(View.VISIBLE);
            layoutFreeLesson.setVisibility(View.GONE);
            ivExpand.setVisibility(View.VISIBLE);
            ivDefaultBg.setBackgroundResource(R.drawable.rect_home_defaultbg);
        }
    }

    //注册用户
    private void authenticate(){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/login/auth");
        //生成参数
        DeviceInfo deviceInfo = new DeviceInfo();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("imei", deviceInfo.getDeviceId(context));
        formBuilder.add("imsi", deviceInfo.getDeviceImsi(context));
        formBuilder.add("name", android.os.Build.BRAND);
        formBuilder.add("type", "0");
        formBuilder.add("brand", android.os.Build.BRAND);
        formBuilder.add("model", android.os.Build.MODEL);
        formBuilder.add("systemVersion", android.os.Build.VERSION.RELEASE);
        formBuilder.add("model", android.os.Build.MODEL);
        formBuilder.add("mac", deviceInfo.getMacAddress(getApplication()));
        formBuilder.add("resolution", deviceInfo.getScreenSize(context));
        formBuilder.add("operator", deviceInfo.getChannelName(context));
        formBuilder.add("version", deviceInfo.getVersionInfo(context)[0]);
        builder.post(formBuilder.build());
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessageDelayed(msgAuth, 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                ResponseBody responseBody = response.body();
                msg.what = msgAuth;
                if(responseBody != null) {
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    //查询课程
    private void loadCurriculums(){
        if(curriculumCall != null && !curriculumCall.isCanceled()){
            curriculumCall.cancel();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/lesson/listCurriculum");
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        // The token decides the purchase flags in the reply, so a stored auth entry is required.
        builder.addHeader("accessToken", authBean.data.accessToken);
        FormBody.Builder formBuilder = new FormBody.Builder();
        builder.post(formBuilder.build());
        curriculumCall = okHttpClient.newCall(builder.build());
        curriculumCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessageDelayed(msgCurriculum, 5000);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgCurriculum;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    //查询广告
    private void loadAds(){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder= new Request.Builder();
        builder.url("https://203.0.113.10/operation/getAds");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("location", "0");
        builder.post(formBuilder.build());
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessageDelayed(msgAds, 5000);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgAds;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    //查询新闻
    private void loadNews(){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/operation/getNews");
        FormBody.Builder formBuilder = new FormBody.Builder();
        builder.post(formBuilder.build());
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessageDelayed(msgNews, 5000);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgNews;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    //播放单个课时
    private void playSection(){
        //初始化课程与课时索引对应的进度
        if(periodProgress == null)
            periodProgress = new HashMap<>();
        //先提交数据:有可能出现播放错误,更改了播放位置,造成播放时间错误
        commitLearnTime();
        //学习进度每次也提交一次
        commitFinalLearn();
        //更新课时数据
        String settingPlayIndex = null;
        // The period index is stored separately for curricula 0, 1 and 2, so picking a curriculum
        // tile later resumes at its last period.
        if(playProgress.indexLesson == 0)
            settingPlayIndex = "Local1_Progress_Primary";
        else if(playProgress.indexLesson == 1)
            settingPlayIndex = "Local1_Progress_Junior";
        else if(playProgress.indexLesson == 2)
            settingPlayIndex = "Local1_Progress_Senior";
        if(settingPlayIndex != null)
            saveToPreferences(settingPlayIndex,String.valueOf(playProgress.indexSection));
        //视频暂停&&封面显示
        videoView.pause();
        // The cover hides the switch and stays until msgPrepared or the stall check sees playback
        // advancing.
        ivDefaultCover.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(curriculums.get(playProgress.indexLesson).image)
                .apply(new RequestOptions().placeholder(R.drawable.rect_home_advert))
                .into(ivDefaultCover);

        layoutNetInfo.setVisibility(View.VISIBLE);
        //设置课程信息
        PeriodBean section = periods.get(playProgress.indexSection);
        tvLessonName.setText(section.name);//小窗口模式课程名称
        // progressLessonName only exists after toggleProgressDialog's first call, which initWidget
        // makes.
        progressLessonName.setText(section.name);//全屏模式课程名称
        //设置播放位置
        try {
            videoView.setVideoURI(Uri.parse(section.videoUrl));
            // While the first-run guide is playing, the lesson video is loaded but held paused;
            // the guide's dismiss listener starts it.
            if(guideDialog.isShowing()){
                videoView.pause();
            }else {
                videoView.start();
            }
        }catch (Exception e){
            Logger.error(TAG,e);
        }

        // Stored progress is in seconds, and the period's syllabus value is used when nothing is
        // stored. For example, 75 seeks to 75000 ms.
        Integer progress = periodProgress.get(String.valueOf(section.id));
        if(progress != null){
            videoView.seekTo(progress * 1000);
        }else{
            videoView.seekTo(section.syllabus * 1000);
        }

        // Assigned only after the commits above, so they report on the period that just ended.
        currentPeriodId = String.valueOf(section.id);
        //全屏模式下未购买则显示免费试听
        if(layoutVideoView.getTag() != null && curriculums.get(playProgress.indexLesson).isBuy != 1)
            layoutFreeLesson.setVisibility(View.VISIBLE);
        else
            layoutFreeLesson.setVisibility(View.GONE);
        //更新播放进度
        saveToPreferences("Local1_PlayProgress", playProgress);
    }

    //提交浏览时间
    private void commitLearnTime() {
        //5秒以上上传时间
        if (learnSeconds >= 5 && currentPeriodId != null) {
            // The amount sent is captured, so seconds gained while the request is in flight are
            // kept. Example: 12 s sent and 3 s added meanwhile leaves 15 - 12 = 3.
            final int sentSeconds = learnSeconds;
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url("https://203.0.113.10/data/learnTimeData");
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("periodId", currentPeriodId);
            formBuilder.add("time", String.valueOf(learnSeconds));//前边已经判断不小于5
            builder.post(formBuilder.build());
            AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
            builder.addHeader("accessToken", authBean.data.accessToken);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        //在主线程减去已提交的时间,等待下一次提交
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                learnSeconds -= sentSeconds;
                            }
                        });
                        Logger.debug(TAG, "commitOnlineTime" + responseBody.string());
                    }
                }
            });
        }
    }

    //更新播放进度
    private void commitFinalLearn() {
        int position = videoView.getCurrentPosition();//进度不大于0则不更新进度
        if (position > 0 && currentPeriodId != null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url("https://203.0.113.10/data/finalLearnData");
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("periodId", currentPeriodId);
            formBuilder.add("time", String.valueOf(position / 1000));
            builder.post(formBuilder.build());
            AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
            builder.addHeader("accessToken", authBean.data.accessToken);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Both failure and success post msgFinalLearn, and the handler ignores a
                    // missing body.
                    handler.sendEmptyMessage(msgFinalLearn);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = msgFinalLearn;
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        msg.obj = responseBody.string();
                    }
                    handler.sendMessage(msg);
                }
            });
        } else {
            Logger.debug(TAG, "commitLastWatchNotes", "进度时间错误");
        }
    }

    /**
     * Requires stored "Local_Theme" and "Local1_Auth" entries, since both are dereferenced without
     * checks. When there is no saved progress, playback starts from a default LocalPlayBean.
     */
    @Override
    protected void initData(){
        //显示封面或者广告(如果存在)
        ThemeBean local_theme = getByPreferences("Local_Theme",ThemeBean.class);
        //左侧广告图片
        Glide.with(context)
                .load(local_theme.data.litimg)
                .apply(new RequestOptions().placeholder(R.drawable.rect_cover)
                        .transform(new GlideRound(context, 2.5f)))
                .into(ivAdvertMenu);
        playProgress = getByPreferences("Local1_PlayProgress",LocalPlayBean.class);
        if (playProgress == null) playProgress = new LocalPlayBean();
        //设置DialogContext
        UserSessionManager.getInstance().setDialogContext(context);
        //广告标题
        Glide.with(context)
                .load(R.drawable.ic_advert_hometitle_placeholder)
                .apply(new RequestOptions().transform(new GlideRound(context, 4)))
                .into(ivAdvertTitle);
        //默认封面
        Glide.with(context)
                .load(R.drawable.rect_home_advert)
                .into(ivDefaultCover);
        //NetInfo
        NetworkSpeedMonitor.getInstance().startSampling().addListener(netInfoListener);
        //控制显示
        handler.removeMessages(msgProgressTick);
        // Starts the one-second progress loop, which runs for the whole life of the activity.
        handler.sendEmptyMessage(msgProgressTick);

        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        //更新SessionManager里的accessToken
        UserSessionManager.getInstance().setAccessToken(authBean.data.accessToken).requestUserState();
        //添加用户状态监听事件
        UserSessionManager.getInstance().addListener(loginListener);
    }

    @Override
    protected void initWidget(){
        //控制显示
        toggleProgressDialog(true);
        //标题广告
        ivAdvertTitle.setEnabled(false);
        //课程列表
        sectionDialog = new SectionDialog(context, R.style.Dialog_Common_Trans);
        //重试
        retryDialog = new RetryDialog(context, R.style.Dialog_Common);
        //新手引导
        guideDialog = new GuideDialog(context, R.style.Dialog_Common_Trans);
        //退出
        exitDialog = new ExitDialog(context, R.style.Dialog_Common);
        exitDialog.setText("不想成为学霸了吗?", "先玩会儿", "继续学习");
        //习题
        exerciseDialog = new ExerciseDialog(context,R.style.Dialog_Common);
        //购买
        buyDialog = new BuyDialog(context,R.style.Dialog_Common);
        buyDialog.setBuyType(1);

        videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus landing on the VideoView is passed to its frame, which is the element that
                // shows the focus border in the small window.
                if (hasFocus) {
                    layoutVideoView.requestFocus();
                }
            }
        });
        // Prepared is not yet playing. Hiding the cover is left to the msgPrepared poll, which
        // waits until the position has passed 500 ms.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //视频铺满布局
                setVideoSize(false);
                if (layoutNetInfo.getVisibility() != View.GONE)
                    layoutNetInfo.setVisibility(View.GONE);
                // In the small window the lesson name is brought back if it was hidden.
                if (layoutLessonName.getVisibility() != View.VISIBLE && layoutVideoView.getTag() == null)
                    layoutLessonName.setVisibility(View.VISIBLE);
                //播放后去除封面布局
                handler.sendEmptyMessageDelayed(msgPrepared, 500);
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. The cover and network overlay go up, and the period is reloaded 2 s later.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //显示封面
                ivDefaultCover.setVisibility(View.VISIBLE);
                //显示网速
                layoutNetInfo.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(msgError, 2000);
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                toggleProgressDialog(false);
                // An unbought curriculum rewinds its free period and asks for a purchase instead
                // of going on.
                if(curriculums.get(playProgress.indexLesson).isBuy == 0){
                    //是否处于小窗口模式
                    if (layoutVideoView.getTag() == null){
                        //小窗口显示课程名称
                        layoutLessonName.setVisibility(View.VISIBLE);
                    }
                    //未购买课程,重置进度
                    videoView.seekTo(0);
                    showBuyDialog();
                }else{
                    PeriodBean section = periods.get(playProgress.indexSection);
                    // A score of 60 or more moves to the next period, wrapping to 0 after the
                    // last. A lower score opens WordsActivity for this period instead of moving
                    // on.
                    if (section.score >= 60) {
                        //播放下一个课时
                        int newIndex = playProgress.indexSection + 1;
                        if (newIndex >= periods.size())
                            newIndex = 0;
                        playProgress.indexSection = newIndex;
                        playSection();
                    } else {
                        Intent intent = new Intent(context, WordsActivity.class);
                        intent.putExtra("Activity_Intent", JSON.toJSONString(section));
                        intent.putExtra("Activity_Index", playProgress.indexSection);
                        intent.putExtra("Activity_Desc", String.valueOf(curriculums.get(playProgress.indexLesson).id));
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Handles the advert title, the video frame and the buy badge.
     */
    @OnClick({R.id.activity_home_layout_videoview,R.id.activity_home_imageview_adverttitle,R.id.activity_home_imageview_oktobuy})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.activity_home_imageview_adverttitle:
                //广告点击
                if (advert.data.type == 0) {
                    //NoAction

                } else if (advert.data.type == 1) {//课程列表
                    //课程列表
                    Intent intent = new Intent(context, AdvertActivity.class);
                    startActivity(intent);

                } else if (advert.data.type == 2) {//网站
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("Activity_Intent", advert.data.content);
                    startActivity(intent);

                } else if (advert.data.type == 3) {//指定课程播放
                    // The match sets curriculum and period 0 and moves focus to that tile. With no
                    // match, the current selection is kept and still reloaded full screen below.
                    for (int index = 0; index < curriculums.size(); index++) {
                        //匹配上,播放
                        if (String.valueOf(curriculums.get(index).id).equals(advert.data.content)) {
                            playProgress.indexLesson = index;
                            playProgress.indexSection = 0;
                            ivLessons[index].requestFocus();
                            sectionDialog.setPlayIndex(index, playProgress.indexSection);
                            break;
                        }
                    }
                    //开始播放该课程
                    videoView.pause();
                    // Clearing sectionLoaded lets the coming period reply start playback of the
                    // new selection.
                    sectionLoaded = false;
                    loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                    //设置为全屏
                    setPlayerLayout(true);
                }
                break;
            case R.id.activity_home_layout_videoview:
                //视频展开
                if(layoutVideoView.getTag() == null && layoutNetInfo.getVisibility() == View.GONE) {
                    setPlayerLayout(true);
                    resumeOnLoad = true;
                    loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                }
                break;
            case R.id.activity_home_imageview_oktobuy:
                showBuyDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //上传崩溃日志
        new Thread(new Runnable() {
            @Override
            public void run() {
                CrashReporter crashReporter = new CrashReporter(context);
                crashReporter.sendReport();
            }
        }).start();
        //初始化事件
        setEventBus();
    }

    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Dialogs and shared singletons are released here. Delayed handler messages may still
        // arrive, and the destroyed check in handleMessage drops them.
        sectionDialog.close();

        SoundPlayer.getInstance().release();

        UserSessionManager.getInstance().removeListener(loginListener);
        //清除静态成员中的Dialog关联的Context
        UserSessionManager.getInstance().release();
        //停止网络监听
        NetworkSpeedMonitor.getInstance().stopSampling().removeListener(netInfoListener);
    }

    //总线事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        // Forwards the event's code to the handler with an empty-string obj, so the case is not
        // treated as a null "retry" message.
        if (event.cmd == EventBean.CMD_ConnectionStatus) {
            //转发消息给handler
            Message msg = new Message();
            msg.what = event.iMsg;
            msg.obj = "";
            handler.sendMessage(msg);
        } else if (event.cmd == EventBean.CMD_CancelLessonDialog){
            //保持显示
          handler.removeMessages(msgHideSection);
          handler.sendEmptyMessageDelayed(msgHideSection, 5000);
        } else if (event.cmd == EventBean.CMD_SelectPractice) {
            //判断题
            AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
            // event.type is the period index and event.iMsg the curriculum index. A logged-out
            // user is sent to login only when no status is known or the status says logged out.
            if (authBean.data.isLogined) {
                Intent intent = new Intent(context, WordsActivity.class);
                PeriodBean section = periods.get(event.type);
                intent.putExtra("Activity_Intent", JSON.toJSONString(section));
                intent.putExtra("Activity_Desc", String.valueOf(curriculums.get(event.iMsg).id));
                intent.putExtra("Activity_Index", event.type);
                startActivity(intent);
            } else {
                if (loginStatus == null || loginStatus.data.isLoginOut()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("Activity_Intent", JSON.toJSONString(loginStatus));
                    startActivity(intent);
                }
            }
        } else if (event.cmd == EventBean.CMD_WatchVideo) {
            // A bought curriculum, or period 0 of an unbought one, is played. Any other period of
            // an unbought curriculum opens the buy dialog instead.
            if (curriculums.get(playProgress.indexLesson).isBuy == 0 && event.type != 0) {
                //限免课程
                showBuyDialog();
                videoView.pause();
            }else {
                // sMsg holds "curriculum,period" indexes; for example, "1,3" selects curriculum 1,
                // period 3. The tile gains focus and the period plays full screen.
                String[] playIndexes = event.sMsg.split(",");
                playProgress.indexLesson = Integer.parseInt(playIndexes[0]);
                ivLessons[playProgress.indexLesson].requestFocus();
                playProgress.indexSection = Integer.parseInt(playIndexes[1]);
                sectionDialog.setPlayIndex(playProgress.indexLesson, playProgress.indexSection);
                //开始播放该课程
                playSection();
                setPlayerLayout(true);
            }
        }else if(event.cmd == EventBean.CMD_NotPrimaryNextSection){
            //播放完毕
            if(event.iMsg == 0){
                playProgress.indexSection = event.type;
                //播放自身
                playSection();
                videoView.seekTo(0);
            }else {
                playProgress.indexSection = event.type + 1;
                if (periods.size() <= playProgress.indexSection)
                    playProgress.indexSection = 0;
                if(curriculums.get(playProgress.indexLesson).isBuy == 0){
                    showBuyDialog();
                    videoView.pause();
                }else {
                    playSection();
                    setPlayerLayout(true);
                    //为了获取刷新时间
                    loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                }
            }
        }else if(event.cmd == EventBean.CMD_RetryLearn){
            // iMsg -1 only resumes. iMsg 0 or less restarts the period. A positive iMsg replays
            // from one second after exercise iMsg - 1; for example, an offset of 42 seeks to 43000
            // ms, past the second that msgTrackPlay matches.
            if(event.iMsg == -1)
                videoView.start();
            else {
                PeriodBean section = periods.get(playProgress.indexSection);
                if(event.iMsg <= 0)
                    videoView.seekTo(0);
                else {
                    Integer time = section.getTime().get(event.iMsg - 1);
                    videoView.seekTo((time + 1) * 1000);
                }
                videoView.start();
            }
        }else if(event.cmd == EventBean.CMD_SelectSection){
            //隐藏课程列表
            sectionDialog.dismiss();
            // For an unbought curriculum, only period 0 can be chosen, and choosing another opens
            // the buy dialog. type 1 means play the chosen period, and anything else pauses.
            // Playback restarts only when the selection really changed, and the player always goes
            // full screen.
            if(curriculums.get(event.indexLesson).isBuy == 0){
                if (event.indexSection != 0){
                    showBuyDialog();
                }else if (event.type == 1){
                    if (event.indexLesson != playProgress.indexLesson || event.indexSection != playProgress.indexSection) {
                        //课时改变
                        playProgress.indexLesson = event.indexLesson;
                        playProgress.indexSection = event.indexSection;
                        playSection();
                    }
                }else {
                    videoView.pause();
                }
            }else if(event.type == 1) {
                if (event.indexLesson != playProgress.indexLesson || event.indexSection != playProgress.indexSection) {
                    //课时改变
                    playProgress.indexLesson = event.indexLesson;
                    playProgress.indexSection = event.indexSection;
                    playSection();
                }
            }else {
                videoView.pause();
            }
            setPlayerLayout(true);
        } else if (event.cmd == EventBean.CMD_SelectSectionRemind) {
            // iMsg 0 resumes the current video. Otherwise the first period scoring below 60 is
            // opened in WordsActivity.
            if (event.iMsg == 0) {
                //来自课时
                videoView.start();
            } else {
                //错误的课时
                for (int periodIndex = 0; periodIndex < periods.size(); periodIndex++) {
                    if (periods.get(periodIndex).score < 60) {
                        Intent intent = new Intent(context, WordsActivity.class);
                        intent.putExtra("Activity_Intent", JSON.toJSONString(periods.get(periodIndex)));
                        intent.putExtra("Activity_Desc", String.valueOf(curriculums.get(playProgress.indexLesson).id));
                        startActivity(intent);
                        return;
                    }
                }
            }
        } else if (event.cmd == EventBean.CMD_ExitLogin) {
            // After logout, every curriculum is marked unbought, and a made-up curriculum reply
            // goes through the normal msgCurriculum path to reset the tiles, cover and periods.
            // pendingAuth makes the next login re-register.
            pendingAuth = true;
            for(int index =0; index<curriculums.size(); index++){
                curriculums.get(index).isBuy = 0;
            }
            HomeLessonBean responseLessons = new HomeLessonBean();
            responseLessons.data = curriculums;
            Message msg = new Message();
            msg.what = msgCurriculum;
            msg.obj = JSON.toJSONString(responseLessons);
            handler.sendMessage(msg);
        } else if (event.cmd == EventBean.CMD_ExercisResult) {
            // The period list is reloaded to pick up the data changed by the exercise.
            loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
        }
    }

    @OnClick({R.id.activity_home_imageview_advertmenu,R.id.activity_home_imageview_personalcenter})
    public void onFuncionClick(ImageView imageView){
        // Both entries need stored auth; until registration has saved it, the user only gets a
        // toast.
        AuthBean authBean = getByPreferences("Local1_Auth",AuthBean.class);
        if(authBean == null){
            ToastUtil.show(context, "正在获取数据");
            return;
        }
        switch (imageView.getId()){
            case R.id.activity_home_imageview_advertmenu:
                Intent intentAdvert = new Intent(context, AdvertActivity.class);
                intentAdvert.putExtra("Activity_Intent", getByPreferences("Local_WelcomeCover1"));
                startActivity(intentAdvert);
                break;
            case R.id.activity_home_imageview_personalcenter:
                // The personal centre needs loaded curricula and a known logged-in status, and
                // gets the curricula as JSON. Any other status sends the user to login.
                if(curriculums ==  null){
                    ToastUtil.show(context,"正在获取课程数据,请稍后");
                    return;
                }
                if (loginStatus == null || loginStatus.data.isLoginOut()){
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("Activity_Intent",JSON.toJSONString(loginStatus));
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context,PersonalActivity.class);
                intent.putExtra("Activity_Intent",JSON.toJSONString(curriculums));
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Back first leaves full screen. In the small window it toggles an exit dialog sized to
        // the whole display.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //视频在全屏播放时
            if(layoutVideoView.getTag() != null){
                setPlayerLayout(false);
            }else{
                if(exitDialog.isShowing()){
                    exitDialog.dismiss();
                }else{
                    exitDialog.show();
                    Display display = getWindowManager().getDefaultDisplay();
                    Window window = exitDialog.getWindow();
                    if(window != null){
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.width = display.getWidth();
                        params.height = display.getHeight();
                        window.setAttributes(params);
                    }
                }
            }
            processed = true;
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
            // Centre or Enter in full screen shows the controls for a bought curriculum and the
            // buy dialog otherwise. In the small window the key falls through to the default
            // handling.
            if(layoutVideoView.getTag() != null){
                if(curriculums.get(playProgress.indexLesson).isBuy == 1) {
                    toggleProgressDialog(true);
                } else {
                    showBuyDialog();
                }
                processed = true;
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            // Up, Down, Menu and Settings open the period list, but only in full screen.
            if(layoutVideoView.getTag() != null){
                showSectionDialog();
                processed = true;
            }
        }else if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SETTINGS){
            if(layoutVideoView.getTag() != null){
                showSectionDialog();
                processed = true;
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            // Left or Right first opens the controls, but only in full screen, for a bought
            // curriculum with its video visible. Later presses go to the dialog's own key
            // listener, which does the seeking.
            if(layoutVideoView.getTag() != null && curriculums != null && curriculums.get(playProgress.indexLesson).isBuy == 1 && ivDefaultCover.getVisibility() != View.VISIBLE){
                toggleProgressDialog(true);
                return true;
            }
        }
        if(!processed)
            processed = super.onKeyDown(keyCode, event);
        return processed;
    }

    @OnClick({R.id.activity_home_imageview_thinkingprimary,R.id.activity_home_imageview_thinkingjunior,R.id.activity_home_imageview_thinkingsenior})
    public void onLessonClick(ImageView imageView){
        // Ignores tile clicks until the curricula have loaded.
        if(curriculums == null || curriculums.size() == 0)
            return;
        int indexlesson = 0;
        switch (imageView.getId()){
            // The first tile always opens PrimaryActivity with curriculum 0 and the login status,
            // and never plays here.
            case R.id.activity_home_imageview_thinkingprimary:
                Intent intentprimary = new Intent(context, PrimaryActivity.class);
                intentprimary.putExtra("Activity_Intent", JSON.toJSONString(curriculums.get(0)));
                intentprimary.putExtra("Activity_Desc", JSON.toJSONString(loginStatus));
                startActivity(intentprimary);
                return;
            case R.id.activity_home_imageview_thinkingjunior:
                indexlesson = 1;
                break;
            case R.id.activity_home_imageview_thinkingsenior:
                indexlesson = 2;
                break;
        }
        if(curriculums != null && curriculums.size() != 0) {
            // Clicking the tile that is already selected only goes full screen, without reloading.
            if(playProgress.indexLesson == indexlesson){
                setPlayerLayout(true);
            }else{
                playProgress.indexLesson = indexlesson;
                //选择课程后,保证课程新
                ivDefaultCover.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(curriculums.get(playProgress.indexLesson).image)
                        .apply(new RequestOptions().placeholder(R.drawable.rect_home_advert))
                        .into(ivDefaultCover);
                layoutNetInfo.setVisibility(View.VISIBLE);
                //免费课程播放第零课时
                if(curriculums.get(indexlesson).isBuy == 0){
                    playProgress.indexSection = 0;
                }else{
                    String settingPlayIndex = null;
                    if(playProgress.indexLesson == 0)
                        settingPlayIndex = "Local1_Progress_Primary";
                    else if(playProgress.indexLesson == 1)
                        settingPlayIndex = "Local1_Progress_Junior";
                    else if(playProgress.indexLesson == 2)
                        settingPlayIndex = "Local1_Progress_Senior";
                    AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
                    if(authBean == null || !authBean.data.isLogined){
                        playProgress.indexSection = 0;
                    }else {
                        if (settingPlayIndex != null) {
                            String sIndexSection = getByPreferences(settingPlayIndex);
                            if(sIndexSection != null && sIndexSection.length() > 0)
                                playProgress.indexSection = Integer.parseInt(sIndexSection);
                        }
                    }
                }
                // The list opens and playback starts when the periods arrive, because
                // sectionLoaded was cleared.
                resumeOnLoad = true;
                videoView.pause();
                sectionLoaded = false;
                loadPeriods(String.valueOf(curriculums.get(playProgress.indexLesson).id));
                setPlayerLayout(true);
            }
        }else{
            ToastUtil.show(context, "暂无课程信息");
        }
    }
    @OnFocusChange({R.id.activity_home_imageview_thinkingprimary,R.id.activity_home_imageview_thinkingjunior,R.id.activity_home_imageview_thinkingsenior,R.id.activity_home_imageview_advertmenu,R.id.activity_home_imageview_personalcenter})
    public void onLessonFocusChanged(ImageView imageView,boolean hasFocus){
        // Focused tiles scale up and unfocused ones scale back down.
        if(hasFocus){
            imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_tobig));
        }else{
            imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_tosmall));
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Purchase polling and queued curriculum retries stop while the activity is hidden.
        // onResume restarts the polling if the buy dialog is still open.
        if(curriculumCall != null && !curriculumCall.isCanceled()){
            curriculumCall.cancel();
        }
        handler.removeMessages(msgReloadCurriculum);
        handler.removeMessages(msgCurriculum);
        ToastUtil.close();
        //学习时间
        commitLearnTime();
        //提交学习进度
        commitFinalLearn();
        videoView.pause();
        // Stops play tracking; onResume restarts it.
        handler.removeMessages(msgTrackPlay);
    }
    @Override
    protected void onResume(){
        super.onResume();
        //显示封面,也是为了隐藏其他不必要的信息
        ivDefaultCover.setVisibility(View.VISIBLE);
        layoutNetInfo.setVisibility(View.VISIBLE);
        videoView.start();

        handler.sendEmptyMessage(msgTrackPlay);

        AuthBean authBean = getByPreferences("Local1_Auth",AuthBean.class);
        if(authBean != null) {
            //添加用户状态监听事件
            UserSessionManager.getInstance().addListener(loginListener);
            // The buy dialog survives a trip to the login screen. Once logged in, it is shown
            // again with the new token and polling restarts; a user still logged out gets a toast
            // and the dialog closes.
            if (buyDialog.isShowing()) {
                if(authBean.data.isLogined) {
                    CurriculumBean curriculumBean = curriculums.get(playProgress.indexLesson);
                    buyDialog.show(authBean.data.accessToken, String.valueOf(curriculumBean.id), curriculumBean.name, curriculumBean.currentPrice, curriculumBean.originalPrice);
                    handler.sendEmptyMessageDelayed(msgReloadCurriculum, 3000);
                }else{
                    ToastUtil.show(context,"不想成为学霸了吗?");
                    buyDialog.dismiss();
                }
            }
        }
    }

    //布局完成以后
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Focus goes to the video frame after the first layout only; later focus changes keep
        // whatever the user selected.
        if(initialFocusTag == null && hasFocus){
            initialFocusTag = TAG;
            layoutVideoView.requestFocus();
        }
    }
}
