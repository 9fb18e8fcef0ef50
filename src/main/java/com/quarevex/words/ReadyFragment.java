/*
 * Counts down on screen while a timer image rotates, using tvTimer's tag as the remaining count.
 * initWidget stores 5 in the tag and starts the rotation. The animation's start callback begins
 * the chain of once-per-second tick messages. Its end callback sends the done message
 * independently. The handler drops every message once the activity is missing or its fragment
 * manager is destroyed.
 */
package com.quarevex.words;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alsano.bean.EventBean;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a five-second countdown beside a rotating timer image and posts CMD_Page_WordsReady on the
 * default EventBus when the rotation ends.
 */
public class ReadyFragment extends BaseFragment {
	@BindView(R.id.fragment_words_ready_textview_timer)
	TextView tvTimer;
	@BindView(R.id.fragment_words_ready_imageview_timer)
	ImageView ivTimer;

	/**
	 * Message codes handled by the handler below; MSG_TICK drives the countdown and MSG_DONE fires
	 * the page event.
	 */
	private final int MSG_TICK = 0;
	private final int MSG_DONE = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Delayed ticks can arrive after the fragment leaves its activity; returning here
			// stops both the view updates and the self-reposting chain.
			if (getActivity() == null || getActivity().getSupportFragmentManager().isDestroyed()) {
				Logger.debug(TAG, "页面已销毁");
				return;
			}
			// Logs msg.what as hex of its low 16 bits, for example 0 becomes "msg.what=0", with
			// the obj text on a second line when obj is present.
			String message = msg.obj == null ? "msg.what=" + Integer.toHexString(msg.what & 0xffff)
							: "msg.what=" + Integer.toHexString(msg.what & 0xffff) + "\n" + msg.obj;
			Logger.info(TAG, message);

			switch (msg.what) {
				case MSG_TICK:
					// count down once per second while the tag is positive
					int timer = Integer.parseInt(tvTimer.getTag().toString());
					if (timer > 0) {
						tvTimer.setText(String.valueOf(timer));
						timer--;
						tvTimer.setTag(timer);
						handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
					}
					break;
				case MSG_DONE:
					EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_WordsReady));
					break;
			}

		};
	};

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_words_ready, container, false);
	}

	@Override
	public void initWidget(View view) {
		// The tag must be set before the animation starts, because the first tick reads it.
		tvTimer.setTag(5);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_timer);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				handler.sendEmptyMessage(MSG_TICK);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The done event depends only on the rotation ending, not on how many ticks have
				// already run.
				handler.sendEmptyMessage(MSG_DONE);
			}
		});
		ivTimer.startAnimation(animation);
	}

	@Override
	public void initData() {

	}
}
