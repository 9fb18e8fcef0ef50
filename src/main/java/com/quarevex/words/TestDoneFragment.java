/*
 * Shows the end-of-test screen and closes the host activity when the finish text is clicked. Its
 * handler only checks whether the page still exists and then matches defaultMsg, which has no
 * action.
 */
package com.quarevex.words;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alsano.device.Logger;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseFragment;

public class TestDoneFragment extends BaseFragment {
	@BindView(R.id.fragment_words_testdone_textview_finishtest)
	TextView tvFinishTest;
	@BindView(R.id.fragment_words_testdone_imageview_remind)
	ImageView ivRemind;
	private final int defaultMsg = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null || getActivity().getSupportFragmentManager().isDestroyed()) {
				Logger.debug(TAG, "页面已销毁");
				return;
			}

			switch (msg.what) {
				case defaultMsg:
					break;
			}
		};
	};

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_words_testdone, container, false);
	}

	@Override
	public void initWidget(View view) {

	}

	@Override
	public void initData() {
		// Gives the finish text initial focus so it is the element selected when the page appears.
		tvFinishTest.requestFocus();
	}

	@OnClick({ R.id.fragment_words_testdone_textview_finishtest })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fragment_words_testdone_textview_finishtest:
        // getActivity returns null once the fragment is detached, so the finish call is skipped in
        // that case rather than throwing.
        if (getActivity()!=null)
          getActivity().finish();
        break;
		}
	}
}
