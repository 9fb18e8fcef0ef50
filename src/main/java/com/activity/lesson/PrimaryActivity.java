/*
 * Plays the lesson videos of one curriculum, arranged as levels that each hold a list of periods,
 * and handles buying locked content, watch and learn-time reporting, and remote-style key control.
 * Level and period lists come from the server through OkHttp callbacks that post their raw bodies
 * to the handler, so every list change and view update runs on the main thread. The handler also
 * runs the timed loops: a one-second progress update that counts learned seconds, a one-second
 * tick that checks for stalled playback, delayed seeks and auto-hide of the controls. EventBus
 * events from the list adapters select periods and levels, open word practice or ask for a
 * purchase, and they share the levels, periods and index fields with the handler.
 */
package com.activity.lesson;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.alsano.activity.LoginActivity;
import com.alsano.activity.WordsActivity;
import com.alsano.adapter.LevelAdapter;
import com.alsano.adapter.PrimaryAdapter;
import com.alsano.bean.AuthBean;
import com.alsano.bean.CurriculumBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.HomeLessonBean;
import com.alsano.bean.LessonSectionBean;
import com.alsano.bean.LevelBean;
import com.alsano.bean.LevelsBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.PeriodBean;
import com.alsano.bean.ResultBean;
import com.alsano.bean.ThemeBean;
import com.alsano.data.UserDataManager;
import com.alsano.device.LayoutScaler;
import com.alsano.device.Logger;
import com.alsano.device.NetworkSpeedMonitor;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.BuyDialog;
import com.alsano.widget.RecyclerDivider;
import com.alsano.widget.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
 * 小学
 */
public class PrimaryActivity extends BaseActivity {
	@BindView(R.id.activity_primary_imageview_defaultcover)
	ImageView ivDefaultCover;
	@BindView(R.id.activity_primary_imageview_background)
	ImageView ivBackground;
	@BindView(R.id.activity_primary_layout_lessonname)
	LinearLayout layoutLessonName;
	@BindView(R.id.activity_primary_textiview_lessonname)
	TextView tvLessonName;
	@BindView(R.id.activity_primary_layout_netinfo)
	LinearLayout layoutNetInfo;
	@BindView(R.id.activity_primary_textview_netinfo)
	TextView tvNetInfo;
	@BindView(R.id.activity_primary_videoview)
	VideoView videoView;
	@BindView(R.id.activity_primary_hscrollview_lesson)
	HorizontalScrollView hsvWord;
	@BindView(R.id.activity_primary_hscrollview_background)
	HorizontalScrollView hsvBackground;
	@BindView(R.id.activity_primary_recyclerview_word)
	RecyclerView rvLesson;
	@BindView(R.id.activity_primary_imageview_bg_1)
	ImageView ivBg1;
	@BindView(R.id.activity_primary_imageview_bg_2)
	ImageView ivBg2;
	@BindView(R.id.activity_personal_layout_level)
	RelativeLayout layoutLevel;
	@BindView(R.id.activity_primary_recyclerview_level)
	RecyclerView rvLevel;
	/**
	 * Two-part template for the speed notice: entry 0 goes before the speed text and entry 1 after
	 * it.
	 */
	@BindArray(R.array.sanetinfo)
	String[] saNetInfo;

	private final Context context;
	private Dialog progressDialog;
	private BuyDialog buyDialog;
	private ProgressBar progressBar;
	private ImageView ivProgressPlay;
	private TextView tvProgressLessonName;
	private TextView tvProgressTime;
	private final String tag;
	/**
	 * Scroll range of the background strip in pixels, split evenly over the periods when a period
	 * gains focus.
	 */
	private int backgroundScrollWidth = new LayoutScaler().dpToPx(1496);
	/**
	 * Seconds of actual playback, raised once per progress tick while the video plays; reset to 0
	 * only when a learn-time upload answers with status 2000.
	 */
	private int learnedSeconds;
	private CurriculumBean curriculum;
	/**
	 * Index of the period to select on the next periods result, or -1 for none; that result
	 * consumes it and sets it back to -1.
	 */
	private int pendingPeriodIndex = -1;
	private LoginStatus loginStatus;
	/**
	 * True until the first periods result has chosen the selection; while true, level selection
	 * events do not load periods and an already finished level may jump to the next bought one.
	 */
	private boolean firstLoad=true;
	/**
	 * Lets only one MSG_SCROLL_START act, because nothing here sets it back to true once the first
	 * scroll clears it.
	 */
	private boolean scrollPending=true;
	/**
	 * In-flight level request, kept so a new load or the dismissal of the buy dialog can cancel
	 * it.
	 */
	private Call levelsCall;
	private Call periodsCall;
	/**
	 * Id of the level the buy dialog was opened for from CMD_Primary_BuyLevel; each levels result
	 * checks whether that level is now bought.
	 */
	private int pendingLevelId;
	/**
	 * Id of the period now playing, as a string, set by playPeriod; while it is null, neither
	 * progress nor learn time is uploaded.
	 */
	private String periodId;
	/**
	 * Playback position seen at the previous stall check; a keyboard seek sets it to 1 so the next
	 * check compares against the start.
	 */
	private int lastPlayPosition;
	private int tickCount;
	private LevelAdapter levelAdapter;
	private List<LevelBean> levels;
	private PrimaryAdapter lessonAdapter;
	private int selectedPeriodId;
	/**
	 * Background per level, indexed by levelIndex, so level selection expects an index from 0 to
	 * 4.
	 */
	private int[] levelBackgrounds = {
			R.drawable.bg_primary_level_1,R.drawable.bg_primary_level_2,
			R.drawable.bg_primary_level_3,R.drawable.bg_primary_level_4,R.drawable.bg_primary_level_5
	};
	/**
	 * When true, onResume skips reapplying the period selection; onPause clears it, so only a
	 * value set while the activity is in the background affects the next resume.
	 */
	private boolean suppressRefresh;
	private String levelId;
	private int levelIndex;
	private int periodIndex;

	/**
	 * The context field aliases the activity for dialogs and intents, and tag is the simple class
	 * name used in every log line.
	 */
	public PrimaryActivity() {
		context = this;
		tag = this.getClass().getSimpleName();
	}

	/**
	 * Needs a non-empty levels list and the dialog from initWidget; levelIndex picks the level
	 * that is offered.
	 */
	private void showBuyDialog(){
		// Muting both adapters keeps their focus from moving while the dialog is up; the dismiss
		// listener unmutes them.
		levelAdapter.muted=true;
		lessonAdapter.muted=true;
		AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
		LevelBean levelBean = levels.get(levelIndex);
		buyDialog.show(
				authBean.data.accessToken, 
				String.valueOf(levelBean.id), 
				curriculum.name+"\t"+levelBean.name, 
				levelBean.currentPrice, 
				levelBean.originalPrice
				);
		videoView.pause();
		// The window is resized only when one exists, to 960 by 540 dp scaled to pixels.
		Window dialogWindow = buyDialog.getWindow();
		if(dialogWindow != null){
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = new LayoutScaler().dpToPx(960);
			params.height = new LayoutScaler().dpToPx(540);
			dialogWindow.setAttributes(params);
		}
		// On dismissal, the pending level request and the purchase polling stop, and the video
		// resumes only if the level panel is hidden, that is, if the user was watching.
		buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				//解锁焦点
				levelAdapter.muted=false;
				lessonAdapter.muted=false;
				if (levelsCall!=null&&!levelsCall.isCanceled())levelsCall.cancel();
				handler.removeMessages(MSG_RELOAD_LEVELS);
				if(layoutLevel.getVisibility()!=View.VISIBLE){
					videoView.start();
				}
			}
		});
		// Starts purchase polling: MSG_RELOAD_LEVELS reloads the levels and schedules itself every
		// 3 seconds until the dismiss listener removes it.
		handler.sendEmptyMessageDelayed(MSG_RELOAD_LEVELS, 3000);
		// A user who is not logged in gets the login screen on top, and the buy dialog stays open
		// beneath it.
		if (!authBean.data.isLogined) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			loginIntent.putExtra("Activity_Intent", JSON.toJSONString(loginStatus));
			startActivity(loginIntent);
		}
	}

	private NetworkSpeedMonitor.SpeedListener netInfoListener = new NetworkSpeedMonitor.SpeedListener(){
		@Override
		public void onSpeedChanged(String sSpeed) {
			String sMsg = saNetInfo[0]+ sSpeed + saNetInfo[1];
			tvNetInfo.setText(sMsg);
		}
	};

	/**
	 * Any earlier level request is cancelled first, so only the latest result is delivered.
	 */
	private void loadLevels(String curriculumId){
		if(levelsCall != null&&!levelsCall.isCanceled()){
			levelsCall.cancel();
		}
		OkHttpClient client = new OkHttpClient();
		Request.Builder builder = new Request.Builder()
				.url("https://203.0.113.10/lesson/listLevel");
		AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
		builder.addHeader("accessToken", authBean.data.accessToken);
		FormBody.Builder params = new FormBody.Builder()
				.add("curriculumId", curriculumId)
				;
		builder.post(params.build());
		levelsCall = client.newCall(builder.build());
		levelsCall.enqueue(new Callback() {
			// A null payload after 5 seconds tells the handler to retry. OkHttp also reports a
			// cancelled call here, so a cancellation schedules this retry too.
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				handler.sendEmptyMessageDelayed(MSG_LEVELS_LOADED, 5*1000);
			}
			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				// The raw body goes to the handler, and parsing happens on the main thread; a
				// response without a body arrives as null and triggers an immediate retry.
				Message msg = new Message();
				msg.what = MSG_LEVELS_LOADED;
				ResponseBody body = response.body();
				if (body != null) {
					msg.obj = body.string();
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * The first call only builds the dialog and its listeners and does not show it, even with
	 * visible true; later calls show it, with a 5 second auto-hide, or dismiss it.
	 */
	private void showProgressDialog(boolean visible){
		if(progressDialog == null){
			progressDialog = new Dialog(context, R.style.Dialog_Common_Trans);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			View layout = getLayoutInflater().inflate(R.layout.layout_progress, new LinearLayout(context), false);
			new LayoutScaler().scaleViewTree(layout);
			progressDialog.setContentView(layout);
			tvProgressLessonName = (TextView) layout.findViewById(R.id.layout_progress_textview_lessonname);
			ivProgressPlay = (ImageView) layout.findViewById(R.id.layout_progress_imageview_play);
			ivProgressPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-null tag on the play icon marks a pause made by the user, so the stall
					// check in MSG_TICK does not report it as a slow network.
					if(videoView.isPlaying()){
						ivProgressPlay.setTag(tag);
						videoView.pause();
						ivProgressPlay.setImageResource(R.drawable.ic_play_start);
						handler.removeMessages(MSG_HIDE_CONTROLS);
					}else {
						videoView.start();
						ivProgressPlay.setImageResource(R.drawable.ic_play_pause);
						handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3*1000);
						ivProgressPlay.setTag(null);
					}
				}
			});
			progressBar = (ProgressBar) layout.findViewById(R.id.layout_progress_progressbar);
			tvProgressTime = (TextView) layout.findViewById(R.id.layout_progress_textview_time);
			// GMT keeps the millisecond count from being shifted by the local zone, so 65000 ms
			// formats as 01:05; with only mm, times past an hour wrap, so 3725000 ms shows as
			// 02:05.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Left and right step 5 seconds from the position stored in the progress bar tag. The
			// real seek is delayed 500 ms and any pending one is removed, so rapid presses add up
			// and only the last target is applied.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean isKeyHandled = false;
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						handler.removeMessages(MSG_HIDE_CONTROLS);
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							isKeyHandled = true;
							int duration = videoView.getDuration();
							Object tag = progressBar.getTag();
							// The tag is set by each progress update and cleared by MSG_SEEK, so
							// the step needs a known duration and a stored position.
							if(tag != null && duration > 0){
								int seek = Integer.parseInt(tag.toString());
								handler.removeMessages(MSG_UPDATE_PROGRESS);
								handler.removeMessages(MSG_SEEK);
								seek -= 5*1000;
								// Clamped at the start: from a tag of 3000 ms a left press gives
								// -2000 and then 0.
								seek = seek < 0 ? 0 : seek;
								StringBuilder builder = new StringBuilder();
								builder.append(dateFormat.format(seek));
								builder.append(" / ");
								builder.append(dateFormat.format(duration));
								tvProgressTime.setText(builder.toString());
								videoView.pause();
								progressBar.setProgress(seek);
								progressBar.setTag(seek);
								Message msg = new Message();
								msg.what = MSG_SEEK;
								msg.obj = seek;
								handler.sendMessageDelayed(msg, 500);
								// A value of 1 makes the next stall check compare against the
								// start, because the position has just been moved.
								lastPlayPosition = 1;
							}
						}else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							isKeyHandled = true;
							int duration = videoView.getDuration();
							Object tag = progressBar.getTag();
							if(tag != null && duration > 0){
								int seek = Integer.parseInt(tag.toString());
								handler.removeMessages(MSG_UPDATE_PROGRESS);
								handler.removeMessages(MSG_SEEK);
								seek += 5*1000;
								// Past the end, the target becomes 5 seconds before it: with a
								// 60000 ms duration and a tag of 58000, 63000 becomes 55000.
								seek = seek > duration ? duration - 5*1000 : seek;

								StringBuilder builder = new StringBuilder();
								builder.append(dateFormat.format(seek));
								builder.append(" / ");
								builder.append(dateFormat.format(duration));
								tvProgressTime.setText(builder.toString());
								videoView.pause();
								progressBar.setProgress(seek);
								progressBar.setTag(seek);
								Message msg = new Message();
								msg.what = MSG_SEEK;
								msg.obj = seek;
								handler.sendMessageDelayed(msg, 500);
								lastPlayPosition = 1;
							}
						}
					}else if (event.getAction() == KeyEvent.ACTION_UP) {
						handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3*1000);
					}
					return isKeyHandled;
				}
			});
		}else if(visible){
			progressDialog.show();
			if(videoView.isPlaying()){
				ivProgressPlay.setImageResource(R.drawable.ic_play_pause);
			}else {
				ivProgressPlay.setImageResource(R.drawable.ic_play_start);
			}
			handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5*1000);
		}else {
			handler.removeMessages(MSG_HIDE_CONTROLS);
			progressDialog.dismiss();
		}
	}

	/**
	 * Every path ends in MSG_COMMIT_PROGRESS, and each of its branches reloads the current level's
	 * periods so their completion marks refresh.
	 */
	private void commitWatchProgress() {
		int position = videoView.getCurrentPosition();
		// With no position yet or no period playing, nothing is uploaded and the null payload goes
		// straight to the handler.
		if (position <= 0 || periodId == null) {
			Logger.error(tag,"commitLastWatchNotes", "进度时间错误");
			Message msg = new Message();
			msg.what = MSG_COMMIT_PROGRESS;
			msg.arg1 = 1;
			handler.sendMessage(msg);
			return;
		}
		OkHttpClient client = new OkHttpClient();
		Request.Builder builder = new Request.Builder()
				.url("https://203.0.113.10/data/finalLearnData");
		FormBody.Builder paramsBuilder = new FormBody.Builder();
		paramsBuilder.add("periodId", periodId);
		// The position is sent in whole seconds, truncated: 65432 ms is sent as 65.
		paramsBuilder.add("time", String.valueOf(position/1000));
		builder.post(paramsBuilder.build());
		AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
		builder.addHeader("accessToken", authBean.data.accessToken);
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				handler.sendEmptyMessage(MSG_COMMIT_PROGRESS);
			}
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Message msg = new Message();
				msg.what = MSG_COMMIT_PROGRESS;
				ResponseBody body = response.body();
				if (body != null) {
					msg.obj = body.string();
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Stores levelId first, so the failure retry and later reloads use the same level.
	 */
	private void loadPeriods(String levelId){
		this.levelId = levelId;
		if(periodsCall != null && !periodsCall.isCanceled()){
			periodsCall.cancel();
		}
		OkHttpClient client = new OkHttpClient();
		Request.Builder builder = new Request.Builder()
				.url("https://203.0.113.10/lesson/periodByLevel");
		AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
		builder.addHeader("accessToken", authBean.data.accessToken);
		FormBody.Builder params = new FormBody.Builder()
				.add("levelId", levelId)
				;
		builder.post(params.build());
		periodsCall = client.newCall(builder.build());
		periodsCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				// A null payload after 5 seconds makes the handler call loadPeriods again with the
				// stored level.
				handler.sendEmptyMessageDelayed(MSG_PERIODS_LOADED, 5*1000);
			}
			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				Message msg = new Message();
				msg.what = MSG_PERIODS_LOADED;
				ResponseBody body = response.body();
				if (body != null) {
					msg.obj = body.string();
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Under 5 counted seconds, or no period, nothing is sent and the count carries over to the
	 * next call.
	 */
	private void commitLearnTime(){
		if(learnedSeconds < 5 || periodId == null){
			return;
		}
		OkHttpClient client = new OkHttpClient();
		Request.Builder builder = new Request.Builder()
				.url("https://203.0.113.10/data/learnTimeData");
		FormBody.Builder paramsBuilder = new FormBody.Builder();
		paramsBuilder.add("periodId", periodId);
		paramsBuilder.add("time", String.valueOf(learnedSeconds));
		builder.post(paramsBuilder.build());
		AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
		builder.addHeader("accessToken", authBean.data.accessToken);
		// A failure is ignored, and learnedSeconds keeps its value for the next attempt.
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
			}
			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				//如果没有异常上传成功要重置记录的在线时间
				Message msg = new Message();
				msg.what = MSG_LEARN_TIME_COMMITTED;
				ResponseBody body = response.body();
				if (body != null) {
					msg.obj = body.string();
					Logger.info(tag,"commitOnlineTime" + msg.obj);
				}
				handler.sendMessage(msg);
			}
		});
	}

	private List<PeriodBean>periods;
	/**
	 * Message codes for the handler. Debug logging masks them to 16 bits, and 0 and 1 are the two
	 * list results.
	 */
	private final int MSG_LEVELS_LOADED=0;
	private final int MSG_PERIODS_LOADED=1;
	private final int MSG_CHECK_PLAYBACK =0xFF00;
	private final int MSG_TICK = 0xFF01;
	private final int MSG_HIDE_CONTROLS = 0xFF02;
	private final int MSG_SEEK = 0xFF03;
	private final int MSG_UPDATE_PROGRESS = 0xFF04;
	private final int MSG_LEARN_TIME_COMMITTED = 0xFF05;
	private final int MSG_RELOAD_LEVELS = 0xFF06;
	private final int MSG_CURRICULUM_BOUGHT = 0xFF07;
	private final int MSG_SCROLL_START = 0xFF08;
	private final int MSG_COMMIT_PROGRESS = 0xFF09;
	private final int MSG_SCROLL_STEP=0xFF10;
	private final int MSG_SHOW_LEVELS=0xFF11;
	private boolean levelSwitching=false;
	/**
	 * Bound to the thread that creates the activity; all network callbacks post here, so lists and
	 * views are changed only on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are not removed in onDestroy, so this check ends the self-repeating loops
			// and drops late network results once the activity is gone.
			if (getSupportFragmentManager().isDestroyed()) {
				Logger.warn(tag, "页面已销毁");
				return;
			}else {
				if(msg.obj == null){
					Logger.debug(tag, "msg.what="+Integer.toHexString(msg.what&0xFFFF));
				}else {
					Logger.debug(tag, "msg.what="+Integer.toHexString(msg.what&0xFFFF)+"\n"+msg.obj);
				}
			}
			// Most cases return. Only MSG_LEARN_TIME_COMMITTED, and MSG_UPDATE_PROGRESS falling
			// into it, leave by break to the result check after the switch.
			switch (msg.what) {
				case MSG_SHOW_LEVELS:
					layoutLevel.setVisibility(View.VISIBLE);
					return;
				case MSG_LEVELS_LOADED:{
					// A null payload means failure or an empty body, so the levels are requested
					// again.
					if(msg.obj==null){
						loadLevels(String.valueOf(curriculum.id));
						return;
					}
					String result = msg.obj.toString();
					LevelsBean levelsBean = JSON.parseObject(result, LevelsBean.class);
					// An empty or missing list only shows a toast and is not retried.
					if(levelsBean.data==null||levelsBean.data.size()==0){
						ToastUtil.show(context, "这里似乎发生了一些故障");
						return;
					}
					// Detects the purchase started from CMD_Primary_BuyLevel: once that level
					// reports isBuy 1, the dialog closes, which also stops the polling, and focus
					// moves to the next level.
					for(int i=0;i<levelsBean.data.size();i++){
						if(levelsBean.data.get(i).id==pendingLevelId){
							if(levelsBean.data.get(i).isBuy==1){
								buyDialog.dismiss();
								levelIndex = levelAdapter.selectedPosition+1;
								levelAdapter.requestFocusAt(levelAdapter.selectedPosition+1);
								ToastUtil.show(context,"购买成功");
							}
						}
					}
					// Only the first non-empty result loads periods, always for the first level;
					// later results just refresh the list and focus levelIndex.
					boolean isFirstLoad=levels.size()==0;
					levels.clear();
					levels.addAll(levelsBean.data);
					levelAdapter.notifyDataSetChanged();
					levelAdapter.requestFocusAt(levelIndex);
					if(isFirstLoad){
						loadPeriods(String.valueOf(levels.get(0).id));
					}
				}
					return;
				case MSG_PERIODS_LOADED: {
					if(msg.obj==null){
						loadPeriods(levelId);
						return;
					}
					LessonSectionBean sectionBean = JSON.parseObject(msg.obj.toString(), LessonSectionBean.class);
					if(sectionBean==null||sectionBean.data==null||sectionBean.data.size()==0){
						ToastUtil.show(context,"课时数据好像不太对哦");
						return;
					}
					periods.clear();
					periods.addAll(sectionBean.data);
					int findIndex=-1;
					for(int i=0;i<periods.size();i++){
						// The first period with score 0 and syllabus 0 is treated as the one to
						// continue; -1 means none qualifies.
						if(periods.get(i).score==0&&periods.get(i).syllabus==0){
							findIndex=i;
							break;
						}
					}
					// A closing tile with id -100 goes after the real periods. Its text names the
					// next level, or reads as a completion message when the selected level is the
					// last.
					PeriodBean levelUp=new PeriodBean();
					levelUp.id=-100;
					periods.add(levelUp);
					levelUp.isLevelUp=true;
					if(levelAdapter.selectedPosition<levels.size()-1){
						levelUp.isLevelOver=false;
						levelUp.name="升级到\n"+levels.get(levelAdapter.selectedPosition+1).name;
					}else {
						levelUp.isLevelOver=true;
						levelUp.name="恭喜\n通关";
					}
					// With no period left to continue, nothing is marked playing and findIndex
					// points past the list. On the first load, if the next level exists and is
					// bought, that level is focused and loaded instead.
					if(findIndex==-1){
						lessonAdapter.playingId=-1;
						levelUp.isTestOver=true;
						findIndex=periods.size();
						if(levelIndex+1<levels.size()){
							if(!firstLoad){
							}else if(levels.get(levelIndex+1).isBuy==1){
								levelAdapter.requestFocusAt(levelIndex+1);
								loadPeriods(String.valueOf(levels.get(levelIndex+1).id));
								return;
							}
						}
					}else {
						lessonAdapter.playingId=periods.get(findIndex).id;
						levelUp.isTestOver=false;
					}
					periods.set(periods.size() - 1, levelUp);
					// Level 0 is never locked; any other level is locked while its isBuy is 0.
					boolean firstLocked=levelIndex == 0?false:levels.get(levelIndex).isBuy==0;
					if(pendingPeriodIndex!=-1){
						findIndex=pendingPeriodIndex;
						pendingPeriodIndex=-1;
					}
					// On the first load, the selection comes from findIndex, pulled back from past
					// the end. With 8 periods plus the tile (size 9), a finished level gives 9,
					// which becomes 8, the tile itself; later loads keep selectedPeriodId.
					if(firstLoad){
						firstLoad=false;
						if(findIndex>=periods.size()-1){
							findIndex--;
						}
						selectedPeriodId=periods.get(findIndex).id;
						lessonAdapter.setSelection(selectedPeriodId,firstLocked);
					}else{
						lessonAdapter.setSelection(selectedPeriodId,firstLocked);
					}
					// Any scroll still pending is replaced, so only the newest periods result
					// scrolls, 1 second later.
					handler.removeMessages(MSG_SCROLL_START);
					Message smoothScrollMsg=new Message();
					smoothScrollMsg.what=MSG_SCROLL_START;
					smoothScrollMsg.arg1=findIndex;
					handler.sendMessageDelayed(smoothScrollMsg,1000);
				}
				return;
				// The horizontal scroll view is first scrolled so that a few earlier periods stay
				// visible, and the list's own scroll to the exact index follows 1 second later.
				case MSG_SCROLL_START:
					if(scrollPending){
						Message smoothScrollMsg=new Message();
						smoothScrollMsg.arg1=msg.arg1;
						smoothScrollMsg.what=MSG_SCROLL_STEP;
						handler.sendMessageDelayed(smoothScrollMsg,1000);
						// Indexes of 5 or more step back two and indexes below 2 go to 0; the step
						// message already holds the unchanged index.
						if(msg.arg1>=5){
							msg.arg1=msg.arg1-2;
						}else if(msg.arg1<2){
							msg.arg1=0;
						}
						// Integer arithmetic: a width of 2000 px with 10 periods and index 7,
						// shifted to 5, gives 200 * 5 = 1000.
						int scrollX=rvLesson.getWidth()/periods.size()*msg.arg1;
						hsvWord.smoothScrollTo(scrollX, 0);
						scrollPending=false;
					}
					return;
				case MSG_SCROLL_STEP:
					rvLesson.smoothScrollToPosition(msg.arg1);
					return;
				// Polls every 500 ms after preparation until the duration is known and playback
				// has passed 500 ms, then hides the cover image and stops.
				case MSG_CHECK_PLAYBACK: {
					int duration = videoView.getDuration();
					int position = videoView.getCurrentPosition();
					if(duration > 0 && position > 500){
						if(ivDefaultCover.getVisibility() == View.VISIBLE){
							ivDefaultCover.setVisibility(View.GONE);
						}
						handler.removeMessages(MSG_CHECK_PLAYBACK);
					}else {
						handler.sendEmptyMessageDelayed(MSG_CHECK_PLAYBACK, 500);
					}
				}
				return;
				case MSG_TICK:
				{
					// Rescheduled first, so the one-second loop runs until onPause removes it.
					handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
					int duration = videoView.getDuration();
					int position = videoView.getCurrentPosition();
					if(!(periods == null || periods.size() == 0 || duration == 0)){
						tickCount++;
						// Checks every third tick (2, 5, 8 and so on). From 10000 to 11500 ms,
						// 11500 - 2000 < 10000 shows the slow-network notice, unless the user
						// paused.
						if(tickCount%3 == 2){
							if(position - 2000 < lastPlayPosition && ivProgressPlay.getTag() == null){//网差
								layoutNetInfo.setVisibility(View.VISIBLE);
							}else {
								layoutNetInfo.setVisibility(View.GONE);
								if(ivDefaultCover.getVisibility() != View.GONE){
									ivDefaultCover.setVisibility(View.GONE);
								}
							}
							lastPlayPosition = position;
						}
					}
				}
				return;
				case MSG_HIDE_CONTROLS:
					showProgressDialog(false);
					return;
				// Applies the delayed keyboard seek, shows the network notice until playback is
				// seen to move again, clears the stored position, and restarts progress updates
				// and the 3 second auto-hide.
				case MSG_SEEK: {
					layoutNetInfo.setVisibility(View.VISIBLE);
					videoView.seekTo(Integer.parseInt(msg.obj.toString()));
					videoView.start();
					progressBar.setTag(null);
					handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
					handler.removeMessages(MSG_HIDE_CONTROLS);
					handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3*1000);
				}
				return;
				case MSG_UPDATE_PROGRESS: {
					// Removing pending copies first keeps a single one-second chain, even when
					// seeks restart it.
					handler.removeMessages(MSG_UPDATE_PROGRESS);
					int duration = videoView.getDuration();
					int position = videoView.getCurrentPosition();
					if(duration > 0 && position > 0){
						progressBar.setMax(duration);
						progressBar.setProgress(position);
						SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
						StringBuilder builder = new StringBuilder();
						builder.append(dateFormat.format(position));
						builder.append(" / ");
						builder.append(dateFormat.format(duration));
						tvProgressTime.setText(builder.toString());
						// The stored position is the base for the next left or right step in the
						// controls dialog.
						progressBar.setTag(position);
					}
					// One count per one-second update while playing, so learnedSeconds
					// approximates seconds watched.
					if(videoView.isPlaying()){
						learnedSeconds++;
					}
					handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
				}
				// MSG_UPDATE_PROGRESS also arrives here. Its payload is null, so the check after
				// the switch does nothing for it.
				case MSG_LEARN_TIME_COMMITTED: {
					break;
				}
				case MSG_RELOAD_LEVELS:
					// A polling step while the buy dialog is open; the dismiss listener removes
					// the next scheduled message.
					loadLevels(String.valueOf(curriculum.id));
					handler.sendEmptyMessageDelayed(MSG_RELOAD_LEVELS, 3000);
					return;
				case MSG_COMMIT_PROGRESS:{
					// No position, a failure and a server answer all end in a reload of the
					// current level's periods.
					if(msg.obj==null){
						loadPeriods(levelId);
						return;
					}
					String string = msg.obj.toString();
					ResultBean resultBean = JSON.parseObject(string, ResultBean.class);
					loadPeriods(String.valueOf(levelId));
					return;
				}
				case MSG_CURRICULUM_BOUGHT:
					// Closes the buy dialog once this curriculum shows isBuy 1 in the returned
					// list.
					HomeLessonBean homeLessonBean = JSON.parseObject(msg.obj.toString(), HomeLessonBean.class);
					if(homeLessonBean.data == null){
						return;
					}
					for(CurriculumBean curriculumBean : homeLessonBean.data){
						if(curriculum.id == curriculumBean.id && curriculumBean.isBuy == 1){
							buyDialog.dismiss();
							ToastUtil.show(context, "购买成功");
							return;
						}
					}
					return;
				default:
					return;
			}
			// Reached only by the learn-time response: status 2000 resets the counter, and any
			// other status keeps it so the seconds are sent again next time.
			if (msg.obj != null) {
				String sResult = msg.obj.toString();
				ResultBean resultBean = JSON.parseObject(sResult, ResultBean.class);
				if (resultBean.status != 2000) {
					return;
				}
				learnedSeconds = 0;
			}
		}
	};

	/**
	 * The adapters receive the same periods and levels lists the handler later clears and refills,
	 * so notifying the adapter is enough to redraw. The load ends by starting the level request
	 * and the progress loop.
	 */
	@Override
	protected void initData(){
		ThemeBean themeBean = getByPreferences("Local_Theme", ThemeBean.class);
		Glide.with(context)
				.load(themeBean.data.lessonImg)
				.into(ivBackground);
		NetworkSpeedMonitor.getInstance().startSampling().addListener(netInfoListener);
		Intent intent = getIntent();
		// The curriculum and login status arrive as JSON strings in the intent extras.
		curriculum = JSON.parseObject(intent.getStringExtra("Activity_Intent"), CurriculumBean.class);
		loginStatus = JSON.parseObject(intent.getStringExtra("Activity_Desc"), LoginStatus.class);
		Glide.with(context)
				.load(curriculum.image)
				.into(ivDefaultCover);
		periods=new ArrayList<>();
		lessonAdapter = new PrimaryAdapter(context,periods);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		linearLayoutManager.scrollToPositionWithOffset(0, 0);
		rvLesson.setLayoutManager(linearLayoutManager);
		rvLesson.addItemDecoration(new RecyclerDivider(
				new LayoutScaler().dpToPx(35), 0,
				new LayoutScaler().dpToPx(35), 0
		));
		rvLesson.setAdapter(lessonAdapter);
		LinearLayoutManager linearLayoutManagerLevel = new LinearLayoutManager(context);
		linearLayoutManagerLevel.setOrientation(LinearLayoutManager.HORIZONTAL);
		linearLayoutManagerLevel.scrollToPositionWithOffset(0, 0);
		rvLevel.setLayoutManager(linearLayoutManagerLevel);
		rvLevel.addItemDecoration(new RecyclerDivider(
				0, 0,
				new LayoutScaler().dpToPx(26),0
		));
		levels=new ArrayList<>();
		levelAdapter=new LevelAdapter(context,levels);
		rvLevel.setAdapter(levelAdapter);
		loadLevels(String.valueOf(curriculum.id));
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
	}
	/**
	 * The first showProgressDialog call only builds the controls dialog, so its views exist before
	 * playPeriod sets the lesson name in them.
	 */
	@Override
	protected void initWidget(){
		showProgressDialog(true);
		buyDialog = new BuyDialog(context,R.style.Dialog_Common);
		buyDialog.setBuyType(2);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (layoutNetInfo.getVisibility() != View.GONE) {
					layoutNetInfo.setVisibility(View.GONE);
				}
				handler.sendEmptyMessageDelayed(MSG_CHECK_PLAYBACK, 500);
			}
		});
		// On a playback error, the cover and network notice show again and the same period is
		// loaded anew; returning true marks the error as handled, so MediaPlayer does not also
		// report completion.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				ivDefaultCover.setVisibility(View.VISIBLE);
				layoutNetInfo.setVisibility(View.VISIBLE);
				playPeriod();
				return true;
			}
		});
		// Unbought content stops at the end of the free video: the position is uploaded, the video
		// rewinds and the buy dialog opens. Otherwise word practice for the period opens and the
		// level panel returns 1 second later.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (curriculum.isBuy == 0) {
					LevelBean levelBean = levels.get(levelIndex);
					if(levelBean.isBuy==0){
						commitWatchProgress();
						videoView.seekTo(0);
						showBuyDialog();
						return;
					}
				}
				PeriodBean periodBean = periods.get(periodIndex);
				Intent intent = new Intent(context, WordsActivity.class);
				intent.putExtra("Activity_Intent", JSON.toJSONString(periodBean));
				intent.putExtra("Activity_Desc",String.valueOf(curriculum.id));
				intent.putExtra("Activity_Index", periodIndex);
				startActivity(intent);
				handler.sendEmptyMessageDelayed(MSG_SHOW_LEVELS,1000);
			}
		});
	}
	@OnClick({ R.id.activity_primary_imageview_oktobuy })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_primary_imageview_oktobuy:
			{
				showBuyDialog();
			}
			break;
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEventBus();
		setContentView(R.layout.activity_primary);
	}
	/**
	 * Stops speed sampling and detaches the listener, so the monitor no longer calls into this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (levelAdapter!=null){
			levelAdapter.unregister();
		}
		NetworkSpeedMonitor.getInstance().stopSampling().removeListener(netInfoListener);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBean eventBean) {
		if(eventBean.cmd == EventBean.CMD_PrimaryScroll){
			// scroll the background along with the focused period
			int scrollX=(backgroundScrollWidth/periods.size())*eventBean.iMsg;
			hsvBackground.smoothScrollTo(scrollX, 0);
		}else if (eventBean.cmd == EventBean.CMD_PrimaryClick) {
			// play the chosen period
			lessonAdapter.notifyDataSetChanged();
			// In an unbought curriculum only index 0 plays; any other index opens the buy dialog.
			if (curriculum.isBuy != 1&&eventBean.iMsg!=0) {
				showBuyDialog();
			}else {
				layoutLevel.setVisibility(View.GONE);
				periodIndex = eventBean.iMsg;
				playPeriod();
			}
			// When the buy dialog opened, periodIndex is unchanged, so the selection stays on the
			// period already playing.
			selectedPeriodId = periods.get(periodIndex).id;
		}else if (eventBean.cmd == EventBean.CMD_PrimaryExercise) {
			// open the word practice of the chosen period
			AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
			if (!authBean.data.isLogined) {
				Intent loginIntent = new Intent(context, LoginActivity.class);
				loginIntent.putExtra("Activity_Intent", JSON.toJSONString(loginStatus));
				startActivity(loginIntent);
				return;
			}
			if (curriculum.isBuy != 1&&eventBean.iMsg!=0) {
				showBuyDialog();
			}else {
				PeriodBean periodBean = periods.get(eventBean.iMsg);
				selectedPeriodId=periodBean.id;
				Intent intent = new Intent(context, WordsActivity.class);
				intent.putExtra("Activity_Intent", JSON.toJSONString(periodBean));
				intent.putExtra("Activity_Desc",String.valueOf(curriculum.id));
				intent.putExtra("Activity_Index", eventBean.iMsg);
				startActivity(intent);
				handler.sendEmptyMessageDelayed(MSG_SHOW_LEVELS,1000);
			}
		}else if (eventBean.cmd== EventBean.CMD_Primary_SelectLevel) {
			// level selected
			levelIndex = eventBean.iMsg;
			if(!firstLoad){
				levelSwitching=false;
				loadPeriods(String.valueOf(levels.get(eventBean.iMsg).id));
			}
			ivBg1.setImageResource(levelBackgrounds[levelIndex]);
			ivBg2.setImageResource(levelBackgrounds[levelIndex]);
		}else if (eventBean.cmd== EventBean.CMD_Primary_BuyLevel) {
			// move on to the next level, buying it if needed
			int nextLevelIndex=levelAdapter.selectedPosition+1;
			CurriculumBean curriculumBean = UserDataManager.getInstance().getCurriculums().get(0);
			if(curriculumBean.isBuy==1){
				levelAdapter.requestFocusAt(nextLevelIndex);
				return;
			}
			if (buyDialog.isShowing()) {
				return;
			}
			AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
			// A user who is not logged in gets no dialog, but the dismiss listener and the
			// purchase polling are still set before the login screen opens.
			if (authBean.data.isLogined) {
				pendingLevelId= levels.get(nextLevelIndex).id;
				LevelBean levelBean = levels.get(nextLevelIndex);
				levelAdapter.muted=true;
				lessonAdapter.muted=true;
				buyDialog.show(
						authBean.data.accessToken,
						String.valueOf(levelBean.id),
						curriculum.name+" "+levelBean.name,
						levelBean.currentPrice,
						levelBean.originalPrice
				);
				videoView.pause();
				Window dialogWindow = buyDialog.getWindow();
				if(dialogWindow != null){
					WindowManager.LayoutParams params = dialogWindow.getAttributes();
					params.width = new LayoutScaler().dpToPx(960);
					params.height = new LayoutScaler().dpToPx(540);
					dialogWindow.setAttributes(params);
				}
			}
			buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					//解锁焦点
					levelAdapter.muted=false;
					lessonAdapter.muted=false;
					if (levelsCall!=null&&!levelsCall.isCanceled())levelsCall.cancel();
					handler.removeMessages(MSG_RELOAD_LEVELS);
					if(layoutLevel.getVisibility()!=View.VISIBLE){
						videoView.start();
					}
				}
			});
			handler.sendEmptyMessageDelayed(MSG_RELOAD_LEVELS, 3000);
			if (!authBean.data.isLogined) {
				Intent loginIntent = new Intent(context, LoginActivity.class);
				loginIntent.putExtra("Activity_Intent", JSON.toJSONString(loginStatus));
				startActivity(loginIntent);
			}
		}else if(eventBean.cmd==EventBean.CMD_PrimaryNextSection){
			// from the word practice's score page: this period again (iMsg 0) or the next one (iMsg 1)
			if (eventBean.iMsg==0){
				suppressRefresh = false;
				pendingPeriodIndex=eventBean.type;
				selectedPeriodId=periods.get(pendingPeriodIndex).id;
			}else if (eventBean.iMsg==1){
				suppressRefresh = true;
				CurriculumBean curriculumBean = UserDataManager.getInstance().getCurriculums().get(0);
				if(curriculumBean.isBuy==0){
					pendingPeriodIndex=eventBean.type+1;
					showBuyDialog();
				}else {
					pendingPeriodIndex=eventBean.type+1;
					selectedPeriodId=periods.get(pendingPeriodIndex).id;
					lessonAdapter.focusId=selectedPeriodId;
				}
				loadPeriods(levelId);
			}
		}else if (eventBean.cmd==EventBean.CMD_LevelChanged){
			firstLoad=false;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while watching uploads the position, shows the cover and level panel, and pauses;
		// back on the panel is handled by the default.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if (layoutLevel.getVisibility()!=View.VISIBLE){
				commitWatchProgress();
				ivDefaultCover.setVisibility(View.VISIBLE);
				layoutLevel.setVisibility(View.VISIBLE);
				videoView.pause();
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
			if (layoutLevel.getVisibility()!=View.GONE){
				return super.onKeyDown(keyCode, event);
			}
			if (curriculum.isBuy==1){
				showProgressDialog(true);
			}else {
				showBuyDialog();
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if (curriculum.isBuy != 1||layoutLevel.getVisibility()== View.VISIBLE||buyDialog.isShowing()) {
				return super.onKeyDown(keyCode, event);
			}
			showProgressDialog(true);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Uploads the counted seconds and stops the tick loop; onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		suppressRefresh=false;
		ToastUtil.close();
		commitLearnTime();
		handler.removeMessages(MSG_TICK);
	}

	/**
	 * Pausing and uploading learn time before periodId changes credits the seconds to the period
	 * that was playing. Needs the controls dialog built and periodIndex within periods.
	 */
	private void playPeriod(){
		videoView.pause();
		commitLearnTime();
		// The network notice shows until the prepared listener or a stall check hides it.
		layoutNetInfo.setVisibility(View.VISIBLE);
		PeriodBean periodBean = periods.get(periodIndex);
		tvLessonName.setText(periodBean.name);
		tvProgressLessonName.setText(periodBean.name);
		videoView.setVideoURI(Uri.parse(periodBean.videoUrl));
		videoView.start();
		periodId = String.valueOf(periodBean.id);
		layoutLessonName.setVisibility(curriculum.isBuy == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Restarts the tick loop stopped in onPause and reapplies the selection unless a next-section
	 * event asked to keep it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(MSG_TICK);
		if(!suppressRefresh){
			if(levels.size()>0&&periods.size()>0){
				boolean firstLocked=levelIndex == 0?false:levels.get(levelIndex).isBuy==0;
				lessonAdapter.setSelection(selectedPeriodId,firstLocked);
			}
		}
	}
}
