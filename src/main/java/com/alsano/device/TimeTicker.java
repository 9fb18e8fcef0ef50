/*
 * Keeps a clock that starts from a given date and moves one second forward on each main-thread
 * tick. Whenever the HH:mm text in GMT+8 changes, it tells the listener. start may be called again
 * to reset the clock; it removes the pending tick before posting a new one, so only one loop runs.
 */
package com.alsano.device;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeTicker {

	private static TimeTicker instance;
	
	// 时间文本监听者
	private TimeListener listener;

	// 最近一次更新的时间文本
	private String lastText = "";
	// 当前时间（毫秒）
	private long currentTime;

	private SimpleDateFormat timeFormatter;
	private SimpleDateFormat dateFormatter;

	private final String tag = getClass().getSimpleName();

	@SuppressLint("HandlerLeak")
	private Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Notifies only when the minute text differs from the last one sent, so the listener
			// hears about once a minute rather than every second.
			if (listener != null && !lastText.equals(timeFormatter.format(new Date(currentTime)))) {
				lastText = timeFormatter.format(new Date(currentTime));
				listener.onTimeChanged(lastText);
			}
		}
	};

	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// Moves forward by a fixed step instead of reading the system clock, so the time
			// follows the start date.
			currentTime += 1000;

			tickHandler.postDelayed(this, 1000);
			tickHandler.sendEmptyMessage(0);
		}
	};

	private TimeTicker() {
		// 私有构造函数
	}

	public static TimeTicker getInstance() {
		if(instance == null) {
			instance = new TimeTicker();
		}

		return instance;
	}

	/** 开始计时 */
	public void start(Date date) {
		if (dateFormatter == null) {
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
			timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		}

		currentTime = date.getTime();

		tickHandler.removeCallbacks(tickRunnable);
		tickHandler.post(tickRunnable);
	}

	/** 设置时间文本监听者 */
	public void setListener(TimeListener listener) {
		this.listener = listener;
	}

	public static interface TimeListener {
		/**
		 * 时间文本变化通知接口
		 * 
		 * @param text
		 *            文本形式的时间
		 */
		void onTimeChanged(String text);
	}

}
