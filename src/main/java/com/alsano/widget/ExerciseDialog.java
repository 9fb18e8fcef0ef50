/*
 * Fetches the exercise list of a period by POSTing periodId with the token. The answer reaches the
 * handler on the dialog's thread, which picks entry trackIndex and enables the answers, or simply
 * closes the dialog if there is no such entry. A click compares the chosen option's trimmed text
 * with the question's answer. A wrong answer starts a 2-second delayed msgWrong, and the handler
 * turns that into the event and the close. Messages that arrive after the dialog closes are
 * ignored.
 */
package com.alsano.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alsano.bean.EventBean;
import com.alsano.bean.MiddleExerciseBean;
import com.alsano.bean.WordsBean;
import com.alsano.device.LayoutScaler;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 判断题对话框: question trackIndex of the period's exercise with its four answers. A right
 * answer closes the dialog; a wrong one shows the right answer, posts EventBean(CMD_RetryLearn, trackIndex)
 * so the video goes back, and closes the dialog.
 */
public class ExerciseDialog extends Dialog {

    private final String TAG = getClass().getSimpleName();

    private TextView tvTitle;
    private TextView tvQuestion;
    /**
     * Four views in A to D order; showWord fills positions 0 to 3 from answerA to answerD.
     */
    private TextView[] tvAnswers;

    private String token;
    private int trackIndex;
    private int periodId;
    /**
     * Null until the exercise has loaded. The answers stay disabled until then, so onAnswerClick
     * only runs once this is set.
     */
    private WordsBean word;

    /**
     * msgExercise carries a response body, or with a null obj asks for a new load; msgWrong fires
     * 2 seconds after a wrong answer.
     */
    private final int msgExercise = 0x0001;
    private final int msgWrong = 0x0002;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This also drops a pending msgWrong if the dialog was closed first, so no retry event
            // is posted in that case.
            if (!isShowing()) {
                Logger.warn(TAG, "对话框已关闭");
                return;
            }
            if (msg.obj == null) {
                Logger.info(TAG, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF));
            } else {
                Logger.info(TAG, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF) + "\n" + msg.obj);
            }
            switch (msg.what) {
                case msgExercise:
                    if (msg.obj == null) {
                        loadExercise();
                    } else {
                        MiddleExerciseBean exercise = JSON.parseObject(msg.obj.toString(), MiddleExerciseBean.class);
                        // trackIndex is a zero-based index into the list. With 3 questions, a
                        // trackIndex of 3 or more finds nothing and the dialog closes.
                        if (exercise != null && exercise.data != null && exercise.data.size() > trackIndex) {
                            showWord(exercise.data.get(trackIndex));
                        } else {
                            //没有该题,继续播放
                            dismiss();
                        }
                    }
                    break;
                case msgWrong:
                    //回退到上一个时间点
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_RetryLearn, trackIndex));
                    dismiss();
                    break;
            }
        }
    };

    public ExerciseDialog(Context context, int themeResId) {
        super(context, themeResId);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_exercise, new LinearLayout(context), false);
        new LayoutScaler().scaleViewTree(layout);
        setContentView(layout);

        tvTitle = (TextView) layout.findViewById(R.id.dialog_exercise_textview_title);
        tvQuestion = (TextView) layout.findViewById(R.id.dialog_exercise_textview_question);
        tvAnswers = new TextView[]{
                (TextView) layout.findViewById(R.id.dialog_exercise_textview_answer_a),
                (TextView) layout.findViewById(R.id.dialog_exercise_textview_answer_b),
                (TextView) layout.findViewById(R.id.dialog_exercise_textview_answer_c),
                (TextView) layout.findViewById(R.id.dialog_exercise_textview_answer_d)
        };
        for (TextView tvAnswer : tvAnswers) {
            tvAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswerClick((TextView) v);
                }
            });
        }
    }

    public void show(String token, int curriculumId, int trackIndex, int periodId, String periodName) {
        // Resets every view before the dialog opens, so the last question's text and colors never
        // show while the new one loads.
        this.token = token;
        this.trackIndex = trackIndex;
        this.periodId = periodId;
        word = null;
        tvTitle.setText(periodName);
        tvQuestion.setText("");
        for (TextView tvAnswer : tvAnswers) {
            tvAnswer.setText("");
            tvAnswer.setBackgroundResource(R.drawable.sl_dialog_option);
            tvAnswer.setEnabled(false);
        }
        show();
        // Clears retries, or a pending wrong-answer event, left from an earlier showing.
        handler.removeMessages(msgExercise);
        handler.removeMessages(msgWrong);
        loadExercise();
    }

    private void showWord(WordsBean word) {
        this.word = word;
        tvQuestion.setText(word.content);
        tvAnswers[0].setText(word.answerA);
        tvAnswers[1].setText(word.answerB);
        tvAnswers[2].setText(word.answerC);
        tvAnswers[3].setText(word.answerD);
        for (TextView tvAnswer : tvAnswers) {
            tvAnswer.setEnabled(true);
        }
        // Focus goes to answer A so that key navigation starts there.
        tvAnswers[0].requestFocus();
    }

    private void onAnswerClick(TextView tvSelected) {
        // Both sides are trimmed and a null answer becomes empty. So an answer of " B " matches an
        // option reading "B", and a question with no answer matches only an empty option.
        String answer = word.answer == null ? "" : word.answer.trim();
        if (answer.equals(tvSelected.getText().toString().trim())) {
            //回答正确
            dismiss();
            return;
        }
        //回答错误,显示正确答案
        for (TextView tvAnswer : tvAnswers) {
            // Disabling every option stops a second click during the 2-second wait. Each option
            // whose text equals the answer gets the right-answer color.
            tvAnswer.setEnabled(false);
            if (answer.equals(tvAnswer.getText().toString().trim()))
                tvAnswer.setBackgroundColor(Color.parseColor("#FF2E9E4F"));
        }
        // Set after the loop so the chosen option keeps the wrong-answer color.
        tvSelected.setBackgroundColor(Color.parseColor("#FFD0383B"));
        // The delay leaves the right answer on screen before msgWrong posts the event and closes
        // the dialog.
        handler.sendEmptyMessageDelayed(msgWrong, 2000);
    }

    //获取课时习题
    private void loadExercise() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/lesson/exercise");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("periodId", String.valueOf(periodId));
        builder.post(formBuilder.build());
        builder.addHeader("accessToken", token);
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure tries again after 2 seconds, for as long as the dialog stays open.
                handler.sendEmptyMessageDelayed(msgExercise, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgExercise;
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // A missing body leaves obj null, and the handler answers that with an
                    // immediate new load.
                    msg.obj = responseBody.string();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
