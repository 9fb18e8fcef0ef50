/*
 * Polls a user-state endpoint with the stored token and parses each reply on a main-thread
 * handler. It passes the status to listeners and UserDataManager, and the same replies can raise a
 * version-update prompt and an exam-result prompt on the dialog context. Network callbacks only
 * post messages, so parsing, state changes and dialogs all happen in handleMessage. Each reply
 * with a body and each failed request schedules the next poll five seconds later. Logout pauses
 * polling and retries every three seconds until the server answers 2000. It then switches to the
 * registration token and republishes a logged-out status, which restarts polling.
 */
package com.alsano.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.exercise.ResultActivity;
import com.alibaba.fastjson.JSON;
import com.alsano.activity.UpdateActivity;
import com.alsano.bean.AuthBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.ResultBean;
import com.alsano.callback.LoginStatusListener;
import com.alsano.data.LocalStore;
import com.alsano.data.StatusMessages;
import com.alsano.data.UserDataManager;
import com.alsano.qisuen.R;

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

public class UserSessionManager {

	private static UserSessionManager instance;

    /**
     * Static, so it survives release. It is sent as the accessToken header on each poll and
     * replaced by the registration token once logout succeeds.
     */
    private static String accessToken;

	private List<LoginStatusListener> listeners;
	
	private Dialog resultDialog;
	private Dialog updateDialog;
	
	private Context context;
	private Context dialogContext;
	
	private Call userStateCall;
	
	private LoginStatus loginStatus;
	
	/**
	 * Counts skipped foreground version checks. Each check draws a new bound in [5, 15), and the
	 * count never resets, so from 15 onward every check goes on to compare versions.
	 */
	private int skippedUpdateChecks = 0;
	
	private String logoutToken;
	
	private final int userStateMsg = 0;
	private final int logoutMsg = 1;
	
	private final String tag = getClass().getSimpleName();
	
	private boolean loggedIn;
	
	/**
	 * Set on first dismissal and never cleared, so once a prompt has been closed it stops
	 * appearing for the life of this instance.
	 */
	private boolean resultDialogDismissed;
	private boolean updateDialogDismissed;
	
    public UserSessionManager() {
    }
    
    public static UserSessionManager getInstance() {
    	if (instance == null) {
    		instance = new UserSessionManager();
    	}
    	return instance;
    }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.obj == null) {
				Logger.info(tag, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF));
			} else {
				Logger.info(tag, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF)+ "\n" + msg.obj);
			}
			
			switch (msg.what) {
				case userStateMsg:
					// An empty message is a poll timer or a retry and starts a new request. One
					// carrying a body is a reply to parse.
					if (msg.obj == null) {
						requestUserState();
					} else {
						// Queued before parsing, so any reply with a body leads to another poll in
						// five seconds, whatever its status.
						handler.sendEmptyMessageDelayed(userStateMsg, 5000);
						loginStatus = JSON.parseObject(msg.obj.toString(), LoginStatus.class);
						
						if (loginStatus != null && loginStatus.data != null) {
							if (loginStatus.data.versionInfo != null) {
								checkVersionUpdate();
							}
							
							if (loginStatus.data.examId != 0) {
								checkExamResult(String.valueOf(loginStatus.data.examId));
							}
						}

						// loggedIn changes only on status 2000 with data. Other statuses are
						// logged with their message and leave it unchanged.
						if (loginStatus != null && loginStatus.status == 2000 && loginStatus.data != null) {
							loggedIn = !loginStatus.data.isLoginOut();
						} else if (loginStatus != null) {
							Logger.debug(tag, StatusMessages.getMessage(loginStatus.status));
						}
					}

					// On the empty-message path, loginStatus still holds the previous reply, so
					// listeners hear it again on every poll timer.
					if (listeners != null && loginStatus != null && loginStatus.data != null) {
						for (LoginStatusListener listener : listeners) {
							listener.onLoginStatus(loginStatus);
						}
					}

					// UserDataManager mirrors the status just handled, and is cleared to null when
					// there is no status or it has no data.
					if (loginStatus == null || loginStatus.data == null) {
						UserDataManager.getInstance().save(null);
					} else {
						UserDataManager.getInstance().save(loginStatus.data);
					}
					break;
					
				case logoutMsg:
					// An empty logoutMsg is a retry timer and resends logout with the saved token.
					if (msg.obj == null) {
						logout(logoutToken);

						return;
					}

					ResultBean result = JSON.parseObject(msg.obj.toString(), ResultBean.class);
					// Unparseable or non-2000 replies count as failure and are retried in three
					// seconds.
					if (result == null || result.status != 2000) {
						handler.sendEmptyMessageDelayed(logoutMsg, 3000);

						return;
					}

					// Creates a status if no poll reply has arrived yet, so a logged-out state can
					// still be published.
					if (loginStatus == null) {
						loginStatus = new LoginStatus();
					}
					if (loginStatus.data == null) {
						loginStatus.data = loginStatus.new Data();
					}

					// The stored auth record's access token is overwritten with its registration
					// token, both in memory and in LocalStore, so later polls send the
					// registration token.
					AuthBean registAuth = LocalStore.getInstance(dialogContext).read("Local1_Auth", AuthBean.class);
					accessToken = registAuth.data.registToken;
					registAuth.data.accessToken = registAuth.data.registToken;
					LocalStore.getInstance(dialogContext).write("Local1_Auth", registAuth);
					
					// -1 marks logged out. The status is serialised again and sent through
					// userStateMsg, so listeners and UserDataManager update by the normal path,
					// which also queues the next poll.
					loginStatus.data.loginStatus = -1;
					Message statusMessage = new Message();
					statusMessage.what = userStateMsg;
					statusMessage.obj = JSON.toJSONString(loginStatus);
					handler.sendMessage(statusMessage);
					break;
					
				default :
					break;
			}
		}
	};
	
	/**
	 * 检查是否有新版本需要更新
	 */
	private void checkVersionUpdate() {
		// Background checks return before the skip counter, so only foreground checks count toward
		// it.
		if (!(new DeviceInfo().isAppForeground(dialogContext))) {
			return;
		}
		
		if (skippedUpdateChecks < 5 + Math.random()*10) {
			++skippedUpdateChecks;
			return;
		}
		
		// The dialog context must be a FragmentActivity with a live fragment manager, because the
		// dialog is built and shown on it.
		if (updateDialogDismissed || dialogContext == null || ((FragmentActivity) dialogContext).getSupportFragmentManager().isDestroyed()) {
			return;
		}

		// Prompts only when the installed version code is below the server's. For example,
		// installed 12 against server 13 prompts, but 13 against 13 does not.
		if (new DeviceInfo().getVersionCode(dialogContext) >= loginStatus.data.versionInfo.version) {
			return;
		}
		
		TextView defaultTextView = null;
		// Built once and reused. defaultTextView is set only on that first build, so the update
		// button gets focus only on the first show.
		if (updateDialog == null) {
			updateDialog = new Dialog(dialogContext, R.style.Dialog_Common);
			updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					updateDialogDismissed = true;
				}
			});
			
			LayoutInflater layoutInflater = (((Activity) dialogContext).getLayoutInflater());
			View dialogView = layoutInflater.inflate(R.layout.layout_exitexercise, new LinearLayout(dialogContext), true);
			updateDialog.setContentView(dialogView);
			
			TextView titleTextView = (TextView) dialogView.findViewById(R.id.layout_exitexercise_textview_title);
			titleTextView.setText("发现新版本!");
			
			TextView leftButtonTextView = (TextView) dialogView.findViewById(R.id.layout_exitexercise_textview_leftbtn);
			leftButtonTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
				}
			});
			leftButtonTextView.setText("暂不更新");
			
			TextView rightTextView = (TextView) dialogView.findViewById(R.id.layout_exitexercise_textview_rightbtn);
			rightTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					
					Intent intent = new Intent(dialogContext, UpdateActivity.class);
					intent.putExtra("Activity_Intent", JSON.toJSONString(loginStatus.data.versionInfo));
					dialogContext.startActivity(intent);
				}
			});
			rightTextView.setText("立即更新");
			
			defaultTextView = rightTextView;
		}
		

		try {
			// A dialog already on screen is left alone. After showing, the window is stretched to
			// the full display size, and any error here is only logged.
			if (!updateDialog.isShowing()) {
				updateDialog.show();

				Display display = (((Activity) dialogContext).getWindowManager().getDefaultDisplay());
				Window window = updateDialog.getWindow();
				if (window != null) {
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = display.getWidth();
					params.height = display.getHeight();
					window.setAttributes(params);
				}
				
				if (defaultTextView != null) {
					defaultTextView.requestFocus();
				}
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}
	
	/**
	 * 检查是否有考试结果需要查看
	 */
	private void checkExamResult(final String examId) {
		// Uses the same foreground and live-activity guards as the update prompt but no skip
		// counter, so it may show on the first reply carrying an exam id.
		if (!(new DeviceInfo().isAppForeground(dialogContext))) {
			return;
		}
		if (resultDialogDismissed || dialogContext == null || ((FragmentActivity) dialogContext).getSupportFragmentManager().isDestroyed()) {
			return;
		}

		TextView defaultTextView = null;
		if (resultDialog == null) {
			resultDialog = new Dialog(dialogContext, R.style.Dialog_Common);
			resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					resultDialogDismissed = true;
				}
			});
			
			LayoutInflater layoutInflater = (((Activity) dialogContext).getLayoutInflater());
			
			View dialogView = layoutInflater.inflate(R.layout.layout_exerciseresult, new LinearLayout(dialogContext), true);
			resultDialog.setContentView(dialogView);
			
			TextView rightTextView = (TextView) dialogView.findViewById(R.id.layout_exerciseresult_textview_watch);
			rightTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resultDialog.dismiss();
					
					Intent resultIntent = new Intent(dialogContext, ResultActivity.class);
					resultIntent.putExtra("Activity_Intent", examId);
					dialogContext.startActivity(resultIntent);
				}
			});

			defaultTextView = rightTextView;
			
			TextView closeTextView = (TextView) dialogView.findViewById(R.id.layout_exerciseresult_textview_close);
			closeTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resultDialogDismissed = true;
					resultDialog.dismiss();
				}
			});
		}

		try {
			if (!resultDialog.isShowing()) {
				resultDialog.show();

				Display display = (((Activity) dialogContext).getWindowManager().getDefaultDisplay());
				Window window = resultDialog.getWindow();
				if (window != null) {
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = display.getWidth();
					params.height = display.getHeight();
					window.setAttributes(params);
				}

				if (defaultTextView != null) {
					defaultTextView.requestFocus();
				}
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}
    
	/**
	 * 设置Token字符串
	 */
	public UserSessionManager setAccessToken(String accessToken) {
		UserSessionManager.accessToken = accessToken;

		return this;
	}
	
	/**
	 * 设置全局上下文对象
	 */
	public void setAppContext(Context context) {
		this.context = context;
	}
	
    /**
     * 增加登陆会话状态监听者
     */
    public void addListener(LoginStatusListener listener) {
    	if (listeners == null) {
    		listeners = new ArrayList<LoginStatusListener>();
    	}
    	if (!listeners.contains(listener)) {
    		listeners.add(listener);
    	}
    	// A new listener gets the latest status at once when that status has data, even if the
    	// listener was already registered.
    	if (loginStatus != null && loginStatus.data != null) {
    		listener.onLoginStatus(loginStatus);
    	}
    }
    
    /**
     * 请求用户登陆状态
     */
    public void requestUserState() {
		// The token must be set beforehand, because it goes straight into the accessToken header.
		// A new client is built for each request.
		OkHttpClient httpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder().url("https://203.0.113.10/login/userState");
		builder.post(new FormBody.Builder().build());
		builder.addHeader("accessToken", accessToken);
		Request request = builder.build();

		userStateCall = httpClient.newCall(request);
		userStateCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessageDelayed(userStateMsg, 5000);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Runs off the main thread, so the body is read here and handed over as a string
				// for the handler to parse.
				Message msg = new Message();
				msg.what = userStateMsg;
				ResponseBody body = response.body();
				if (body != null) {
					msg.obj = body.string();
				}
				Logger.info(tag, "start" + msg.obj.toString());
				handler.sendMessage(msg);
			}
		});
    }

	/**
	 * 设置对话框上下文对象
	 */
	public void setDialogContext(Context dialogContext) {
		this.dialogContext = dialogContext;
	}

    
    /**
     * 移除登陆会话监听者
     */
    public void removeListener(LoginStatusListener listener) {
    	if (listeners != null) {
    		listeners.remove(listener);
    	}
    }
    
    /**
     * 退出登陆
     */
    public void logout(String token) {
    	// Drops pending poll timers so none fires during logout. A poll already sent can still
    	// deliver its reply.
    	logoutToken = token;
    	handler.removeMessages(userStateMsg);
    	OkHttpClient httpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder().url("https://203.0.113.10/login/logout");
		builder.addHeader("accessToken", token);
		builder.post(new FormBody.Builder().build());
		Request request = builder.build();

		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessageDelayed(logoutMsg, 3000);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg = new Message();
				ResponseBody body = response.body();
				msg.what = logoutMsg;
				if (body != null) {
					msg.obj = body.string();
				}

				Logger.info(tag, "exitLogin" +msg.obj.toString());
				handler.sendMessage(msg);
			}
		});
    }
    
    public void release() {
    	// Cancels the latest poll and drops listeners and pending poll timers. It also clears the
    	// singleton, so getInstance builds a fresh manager with reset prompt flags and skip
    	// counter.
    	if (userStateCall != null) {
    		userStateCall.cancel();
    	}
    	if (listeners != null) {
    		listeners.clear();
    	}
    	handler.removeMessages(userStateMsg);
    	
    	instance = null;
    }
    
}
