/*
 * Runs a four-choice word quiz. It fetches a word list from one of three server endpoints, shows
 * the words one at a time with a recording or spoken text, and scores each choice the user taps.
 * When the list runs out it posts the collected ids back. Network callbacks run off the main
 * thread and only hand their response body to a Handler as a load, next or submit message, so all
 * view and list changes happen on the main thread. The same precedence picks the endpoint for
 * loading, retrying and submitting: error mode first, then the period's isTest flag for the exam,
 * otherwise the exercise. The id lists, wordIndex and startTime are shared state: a successful
 * load resets them, submit reads them, and a successful submit is announced through EventBus.
 */
package com.quarevex.words;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alibaba.fastjson.JSON;
import com.alsano.bean.AuthBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.MiddleExerciseBean;
import com.alsano.bean.PeriodBean;
import com.alsano.bean.ResultBean;
import com.alsano.bean.WordsBean;
import com.alsano.helper.AppInitHelper;
import com.alsano.data.StatusMessages;
import com.alsano.device.Logger;
import com.alsano.device.SoundPlayer;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseFragment;
import com.alsano.widget.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Quiz screen fragment; initData starts the first load and the Handler below then drives every
 * later step, from showing words to submitting and reporting results.
 */
public class PracticeFragment extends BaseFragment {

    @BindView(R.id.fragment_words_practice_imageview_vocie)
    ImageView ivVoice;

    @BindView(R.id.fragment_words_practice_layout_answer)
    LinearLayout layoutAnswer;
    @BindView(R.id.fragment_words_practice_layout_answer_a)
    LinearLayout layoutAnswerA;
    @BindView(R.id.fragment_words_practice_layout_answer_b)
    LinearLayout layoutAnswerB;
    @BindView(R.id.fragment_words_practice_layout_answer_c)
    LinearLayout layoutAnswerC;
    @BindView(R.id.fragment_words_practice_layout_answer_d)
    LinearLayout layoutAnswerD;

    /**
     * The order must be A, B, C, D, because onAnswerClick uses indexes 0 to 3 of this array to
     * find the layout that holds the correct answer.
     */
    @BindViews({R.id.fragment_words_practice_layout_answer_a, R.id.fragment_words_practice_layout_answer_b, R.id.fragment_words_practice_layout_answer_c, R.id.fragment_words_practice_layout_answer_d})
    LinearLayout[] layoutAnswers;

    @BindView(R.id.fragment_words_practice_textview_answer_a)
    TextView tvAnswerA;
    @BindView(R.id.fragment_words_practice_textview_answer_b)
    TextView tvAnswerB;
    @BindView(R.id.fragment_words_practice_textview_answer_c)
    TextView tvAnswerC;
    @BindView(R.id.fragment_words_practice_textview_answer_d)
    TextView tvAnswerD;

    @BindView(R.id.fragment_words_practice_textview_lessonname)
    TextView tvLessonName;
    @BindView(R.id.fragment_words_practice_textview_timer)
    TextView tvTimer;
    @BindView(R.id.fragment_words_practice_textview_answer_error)
    TextView tvAnswerError;
    @BindView(R.id.fragment_words_practice_textview_answer_right)
    TextView tvAnswerRight;
    @BindView(R.id.fragment_words_practice_textview_words)
    TextView tvWords;
    @BindView(R.id.fragment_words_practice_textview_soundmark)
    TextView tvSoundMark;
    @BindView(R.id.fragment_words_practice_textview_china)
    TextView tvChina;

    /**
     * Null until a load returns a non-empty data list; a load that comes back empty leaves the
     * previous list in place.
     */
    private List<WordsBean> words;
    /**
     * Ids of words with type 1 go to correctIds or mistakeIds and ids with type 2 go to the 4Ju
     * lists; words of any other type are recorded nowhere. Only the exam submit sends all four
     * lists, and the on-screen counters show only the type 1 lists.
     */
    private List<String> correctIds, mistakeIds, correctIds4Ju, mistakeIds4Ju;
    private PeriodBean period;
    private String exerciseType;
    private WordsBean currentWord;
    /**
     * Index of the next word to show. showNextWord increments it after displaying a word, so once
     * the last word is on screen it equals words.size(), which msgNext treats as the end of the
     * list.
     */
    private int wordIndex;
    /**
     * In test mode every answer is recorded even if repeated, the choice panel is hidden after
     * each answer, and a successful submit posts a page event instead of a result ratio. Error
     * mode also forces isTestMode to true when its load is retried.
     */
    private boolean isErrorMode, isTestMode;
    /**
     * Set when the first word is shown (while still zero) and again whenever a submit response
     * with a body arrives; submit sends the elapsed whole seconds as time.
     */
    private long startTime;
    /**
     * Created lazily on the first word and reused through reset for each later word; released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Message codes: msgLoad carries a list response, msgNext advances the quiz, and msgSubmit
     * carries a submit response. A null obj in load or submit means the request failed or returned
     * no body.
     */
    private final int msgLoad = 0, msgNext = 1, msgSubmit = 2;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Network callbacks and delayed messages are not cancelled when the screen goes away,
            // so a message can arrive after the fragment has left its activity; returning here
            // keeps it from touching views or starting requests.
            if (getActivity() == null || getActivity().getSupportFragmentManager().isDestroyed()) {
                Logger.warn(TAG, "页面已销毁");
                return;
            }
            if (msg.obj == null) {
                // Logs the message code in hex, masked to its low 16 bits, with the body on a
                // second line when there is one.
                Logger.debug(TAG, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF));
            } else {
                Logger.debug(TAG, "msg.what=" + Integer.toHexString(msg.what & 0xFFFF) + "\n" + msg.obj);
            }
            switch (msg.what) {
                case msgLoad: {
                    // A null body means a failed or empty load. The same endpoint is requested
                    // again at once, with no delay and no retry limit, until a body arrives.
                    if (msg.obj == null) {
                        if (isErrorMode) {
                            isTestMode = true;
                            loadMistakes();
                        } else if (period.isTest) {
                            loadExam();
                        } else {
                            loadExercise();
                        }
                        return;
                    }
                    // A non-empty list replaces the words and clears all four id lists and the
                    // index, so answers from an earlier list are never submitted with the new one.
                    MiddleExerciseBean data = JSON.parseObject(msg.obj.toString(), MiddleExerciseBean.class);
                    if (data.data != null && data.data.size() > 0) {
                        words = data.data;
                        correctIds.clear();
                        mistakeIds.clear();
                        correctIds4Ju.clear();
                        mistakeIds4Ju.clear();
                        wordIndex = 0;
                        showNextWord();
                    } else {
                        ToastUtil.show(getActivity(), "单词在奔跑途中堵车了，换个课程试试吧");
                    }
                    break;
                }
                case msgNext: {
                    // Example: with 10 words, after the tenth is shown wordIndex is 10, so the
                    // next msgNext submits instead of calling words.get(10).
                    if (wordIndex >= words.size()) {
                        if (isErrorMode) {
                            submitMistakes();
                        } else if (period.isTest) {
                            submitExam();
                        } else {
                            submitExercise();
                        }
                    } else {
                        showNextWord();
                    }
                    break;
                }
                case msgSubmit: {
                    // A null obj comes from a failed submit, sent 2 or 5 seconds after the
                    // failure, so this branch re-runs the same submit with the same id lists.
                    if (msg.obj == null) {
                        if (isErrorMode) {
                            submitMistakes();
                        } else if (period.isTest) {
                            submitExam();
                        } else {
                            submitExercise();
                        }
                        return;
                    }
                    // Resets the timer so any later submit measures time from this response.
                    startTime = System.currentTimeMillis();
                    ResultBean result = JSON.parseObject(msg.obj.toString(), ResultBean.class);
                    // 2000 is the only status treated as success; any other status is turned into
                    // a toast text by StatusMessages.
                    if (result.status == 2000) {
                        if (isTestMode)
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_WordsTest));
                        else {
                            // Integer percentage that counts only type 1 correct ids but divides
                            // by the whole list: 7 of 10 gives 70, and 2 of 3 gives 66 after
                            // truncation.
                            int correctRatio = (correctIds.size() * 100 / words.size());
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisResult, String.valueOf(correctRatio)));
                        }
                    } else {
                        ToastUtil.show(getActivity(), StatusMessages.getMessage(result.status));
                    }
                    break;
                }
            }
        }
    };

    /**
     * Requests the words the user got wrong, sending exerciseType as the curriculumId and the
     * access token stored in preferences under Local1_Auth. Each call builds its own OkHttpClient,
     * and the callbacks only forward the body to the Handler.
     */
    private void loadMistakes() {

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/personal/mistakeExercise");

        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        FormBody body = new FormBody.Builder()
                .add("curriculumId", exerciseType)
                .build();
        builder.post(body);
        builder.header("accessToken", authData.data.accessToken);

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure sends an empty msgLoad, which the Handler answers by
                // requesting the list again.
                handler.sendEmptyMessage(msgLoad);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgLoad;
                ResponseBody body = response.body();
                if (body != null) {
                    // The body is read in full here on the OkHttp thread, so the Handler receives
                    // a plain String; a null body leaves obj null, which counts as a failure.
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Loads the exam list for the current period, sending period.id as the curriculumId; the
     * callbacks follow the same load-message path.
     */
    private void loadExam() {

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/lesson/exam");

        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        FormBody body = new FormBody.Builder()
                .add("curriculumId", String.valueOf(period.id))
                .build();
        builder.post(body);
        builder.header("accessToken", authData.data.accessToken);

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(msgLoad);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgLoad;
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * exerciseType "1" uses the exercise endpoint with only periodId. Any other value, including
     * the empty string set in initData, uses the word exercise endpoint with type 2.
     */
    private void loadExercise() {

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder;
        FormBody body;

        if (exerciseType.equals("1")) {
            builder = new Request.Builder().url("https://203.0.113.10/lesson/exercise");
            body = new FormBody.Builder()
                    .add("periodId", String.valueOf(period.id))
                    .build();
        } else {
            builder = new Request.Builder().url("https://203.0.113.10/lesson/wordExercise");
            body = new FormBody.Builder()
                    .add("type", "2")
                    .add("periodId", String.valueOf(period.id))
                    .build();
        }

        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        builder.post(body);
        builder.header("accessToken", authData.data.accessToken);

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(msgLoad);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgLoad;
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Precondition: words is non-empty and wordIndex is less than words.size(); both callers in
     * the Handler check this first.
     */
    private void showNextWord() {

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        currentWord = words.get(wordIndex);
        try {
            if (currentWord.soundUrl != null && currentWord.soundUrl.length() > 0) {
                // reset is needed before setDataSource because the same player is reused after
                // playing an earlier word.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentWord.soundUrl);
                // Playback starts only once the asynchronous prepare finishes, so the UI below is
                // filled in without waiting for the audio.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } else if (currentWord.content != null && currentWord.content.length() > 0) {
                AppInitHelper.getInstance().speechEngine.speak(currentWord.content.replace("_____", "     "));
            }
        } catch (IOException exception) {
            Logger.error(TAG, exception);
        }

        // Undoes what onAnswerClick did to the previous word: restores the default background and
        // re-enables every choice.
        for (LinearLayout layout : layoutAnswers) {
            layout.setBackgroundResource(R.drawable.sl_wordspractice_answer);
            layout.setEnabled(true);
        }

        String speechAndTranslate = currentWord.speeach + "\t" + currentWord.translate;
        // "1" (or null) shows the phonetic plus the part of speech and translation in separate
        // views; "2" puts the part of speech and translation in the phonetic view; "3" shows the
        // phonetic alone. An empty type matches no branch and leaves both views as they were.
        if (exerciseType == null || exerciseType.equals("1")) {
            tvSoundMark.setText(currentWord.phonetic);
            tvChina.setText(speechAndTranslate);
        } else if (exerciseType.equals("2")) {
            tvSoundMark.setText(speechAndTranslate);
            tvChina.setText("");
        } else if (exerciseType.equals("3")) {
            tvSoundMark.setText(currentWord.phonetic);
            tvChina.setText("");
        }
        tvWords.setText(currentWord.content);
        tvAnswerA.setText(currentWord.answerA);
        tvAnswerB.setText(currentWord.answerB);
        tvAnswerC.setText(currentWord.answerC);
        tvAnswerD.setText(currentWord.answerD);

        // The increment comes before the title so the count is 1-based: the first of 20 words
        // shows (1/20). The lesson name is read from the view's tag, which initData sets.
        wordIndex++;
        String title = tvLessonName.getTag().toString() + "(" + wordIndex + "/" + words.size() + ")";
        tvLessonName.setText(title);
    }

    /**
     * Sends the correct and wrong type 1 ids of the mistake review as comma-joined strings, e.g.
     * ["4","9","12"] becomes "4,9,12" and an empty list becomes "". The call is kept in
     * submitCall, which onDestroy checks.
     */
    private void submitMistakes() {

        OkHttpClient client = new OkHttpClient();

        String correctIdTemp = "";
        for (int index = 0; index < correctIds.size(); index++) {
            if (index < correctIds.size() - 1)
                correctIdTemp += correctIds.get(index) + ",";
            else
                correctIdTemp += correctIds.get(index);
        }

        String mistakeIdTemp = "";
        for (int index = 0; index < mistakeIds.size(); index++) {
            if (index < mistakeIds.size() - 1)
                mistakeIdTemp += mistakeIds.get(index) + ",";
            else
                mistakeIdTemp += mistakeIds.get(index);

        }

        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/data/mistakeData");
        builder.post(new FormBody.Builder()
                .add("correctIds", correctIdTemp)
                .add("mistakeIds", mistakeIdTemp)
                .build());

        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        builder.header("accessToken", authData.data.accessToken);

        submitCall = client.newCall(builder.build());
        submitCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A failure waits 2 seconds, then sends a submit message with no body, which
                // starts the same submit again.
                handler.sendEmptyMessageDelayed(msgSubmit, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgSubmit;
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts the exercise result: the period id, an integer score, elapsed seconds, and the type 1
     * id lists joined with commas.
     */
    private void submitExercise() {

        OkHttpClient client = new OkHttpClient();

        String correctIdTemp = "";
        for (int index = 0; index < correctIds.size(); index++) {
            if (index < correctIds.size() - 1) {
                correctIdTemp += correctIds.get(index) + ",";
            } else {
                correctIdTemp += correctIds.get(index);
            }
        }

        String mistakeIdTemp = "";
        for (int index = 0; index < mistakeIds.size(); index++) {
            if (index < mistakeIds.size() - 1)
                mistakeIdTemp += mistakeIds.get(index) + ",";
            else
                mistakeIdTemp += mistakeIds.get(index);

        }
        // Same truncated percentage as the result ratio: 3 correct out of 8 gives 37.
        int score = (correctIds.size() * 100 / words.size());

        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/data/exerciseData");
        builder.post(new FormBody.Builder()
                .add("periodId", String.valueOf(period.id))
                .add("score", String.valueOf(score))
                .add("time", String.valueOf((System.currentTimeMillis() - startTime) / 1000))
                .add("correctIds", correctIdTemp)
                .add("mistakeIds", mistakeIdTemp)
                .build());

        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        builder.header("accessToken", authData.data.accessToken);

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                handler.sendEmptyMessageDelayed(msgSubmit, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgSubmit;
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only submitMistakes assigns this field; onDestroy uses it to tell whether a mistake submit
     * has already started.
     */
    private Call submitCall;

    /**
     * Posts the exam result with 20-second connect and read timeouts, including the type 2 lists
     * as the 4Ju fields; a failure retries after 5 seconds instead of 2.
     */
    private void submitExam() {

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url("https://203.0.113.10/data/examData");

        AuthBean authData = getByPreferences("Local1_Auth", AuthBean.class);
        // Whole seconds since startTime, truncated: 95,900 ms gives 95.
        long time = (System.currentTimeMillis() - startTime) / 1000;
        int score = correctIds.size() * 100 / words.size();

        String correctTemp = "";
        for (int index = 0; index < correctIds.size(); index++) {
            if (index < correctIds.size() - 1) {
                correctTemp += correctIds.get(index) + ",";
            } else
                correctTemp += correctIds.get(index);

        }
        String mistakesTemp = "";
        for (int index = 0; index < mistakeIds.size(); index++) {
            if (index < mistakeIds.size() - 1)
                mistakesTemp += mistakeIds.get(index) + ",";
            else
                mistakesTemp += mistakeIds.get(index);
        }

        String correct4JuTemp = "";
        for (int index = 0; index < correctIds4Ju.size(); index++) {
            if (index < correctIds4Ju.size() - 1)
                correct4JuTemp += correctIds4Ju.get(index) + ",";
            else
                correct4JuTemp += correctIds4Ju.get(index);
        }
        String mistakes4JuTemp = "";
        for (int index = 0; index < mistakeIds4Ju.size(); index++) {
            if (index < mistakeIds4Ju.size() - 1)
                mistakes4JuTemp += mistakeIds4Ju.get(index) + ",";
            else
                mistakes4JuTemp += mistakeIds4Ju.get(index);
        }

        FormBody body = new FormBody.Builder()
                .add("curriculumId", String.valueOf(period.id))
                .add("score", String.valueOf(score))
                .add("time", String.valueOf(time))
                .add("correctIds", correctTemp)
                .add("mistakeIds", mistakesTemp)
                .add("correctIds4Ju", correct4JuTemp)
                .add("mistakeIds4Ju", mistakes4JuTemp)
                .build();
        builder.post(body);
        builder.header("accessToken", authData.data.accessToken);
        client.newCall(builder.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                handler.sendEmptyMessageDelayed(msgSubmit, 5000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgSubmit;
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * onMessageEvent is an EventBus subscriber, so it only receives events while this fragment is
     * registered with the bus.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEventBus();
        return inflater.inflate(R.layout.fragment_words_practice, container, false);
    }

    @Override
    public void initData() {

        // The lists must exist before any load completes, because msgLoad clears them and
        // onAnswerClick adds to them.
        correctIds = new ArrayList<>();
        mistakeIds = new ArrayList<>();
        correctIds4Ju = new ArrayList<>();
        mistakeIds4Ju = new ArrayList<>();

        if (getActivity() != null) {

            isTestMode = getActivity().getIntent().getBooleanExtra("Activity_IsTest", false);
            isErrorMode = getActivity().getIntent().getBooleanExtra("Activity_Error", false);

            String periodIdTemp = getActivity().getIntent().getStringExtra("Activity_Params");
            String periodInfo = getActivity().getIntent().getStringExtra("Activity_Intent");
            // Without Activity_Params, Activity_Intent holds the period as JSON. With it,
            // Activity_Params is the numeric period id, Activity_Intent is read as the plain name,
            // and isTest is forced to true.
            if (periodIdTemp == null)
                period = JSON.parseObject(periodInfo, PeriodBean.class);
            else {
                period = new PeriodBean();
                period.id = Integer.parseInt(periodIdTemp);
                period.name = getActivity().getIntent().getStringExtra("Activity_Intent");
                period.isTest = true;
            }

            // "1", "2" and "3" select how the word details are shown
            exerciseType = getActivity().getIntent().getStringExtra("Activity_Desc");
            // Replacing null with "" keeps the equals calls below from throwing; an empty type
            // then takes the word exercise endpoint.
            if (exerciseType == null)
                exerciseType = "";
            tvChina.setVisibility(exerciseType.equals("1") ? View.INVISIBLE : View.VISIBLE);

            // The lesson name is also stored as the tag because showNextWord rebuilds the title
            // from the tag on each word.
            if (exerciseType.equals("1") || period.isTest) {
                tvLessonName.setTag(period.name);
                tvLessonName.setText(period.name);
            }
        }

        // The first load uses the same precedence the Handler uses for retries and submits:
        // mistakes, then exam, then exercise.
        if (isErrorMode)
            loadMistakes();
        else if (period.isTest)
            loadExam();
        else
            loadExercise();
    }

    @Override
    public void initWidget(View root) {
        // Focus starts on the voice icon so key navigation has a starting point. From there, down
        // or left moves focus to choice A.
        ivVoice.requestFocus();
        ivVoice.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key-down is handled, and returning true consumes it; any other key returns
                // false and keeps the default focus handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        layoutAnswerA.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @OnClick(R.id.fragment_words_practice_imageview_vocie)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_words_practice_imageview_vocie: {
                if (currentWord == null)
                    break;
                // Replays the already loaded recording, or speaks the word text when the word has
                // no sound URL.
                if (currentWord.soundUrl != null && currentWord.soundUrl.length() > 0) {

                    if (mediaPlayer != null)
                        mediaPlayer.start();
                } else {
                    AppInitHelper.getInstance().speechEngine.speak(currentWord.content.replace("_____", "     "));
                }

                break;
            }
        }
    }

    @OnFocusChange({R.id.fragment_words_practice_layout_answer_a, R.id.fragment_words_practice_layout_answer_b, R.id.fragment_words_practice_layout_answer_c, R.id.fragment_words_practice_layout_answer_d})
    public void onAnswerFocusChanged(LinearLayout layout, boolean isFocused) {
        // Copies the focus state into the selected state so the layout's background can show which
        // choice is focused.
        layout.setSelected(isFocused);
    }

    @OnClick({R.id.fragment_words_practice_layout_answer_a, R.id.fragment_words_practice_layout_answer_b, R.id.fragment_words_practice_layout_answer_c, R.id.fragment_words_practice_layout_answer_d})
    public void onAnswerClick(LinearLayout layout) {
        // Nothing is shown before the first load completes, so clicks are ignored until then.
        if (currentWord == null)
            return;

        String selectAnswer = "";
        switch (layout.getId()) {
            case R.id.fragment_words_practice_layout_answer_a:
                selectAnswer = currentWord.answerA;
                break;
            case R.id.fragment_words_practice_layout_answer_b:
                selectAnswer = currentWord.answerB;
                break;
            case R.id.fragment_words_practice_layout_answer_c:
                selectAnswer = currentWord.answerC;
                break;
            case R.id.fragment_words_practice_layout_answer_d:
                selectAnswer = currentWord.answerD;
                break;
        }

        // Both sides are turned from null into "" and trimmed before comparing, so surrounding
        // spaces do not turn a right choice into a wrong one. The trimmed answer is written back
        // into the word bean.
        if (currentWord.answer == null)
            currentWord.answer = "";
        else
            currentWord.answer = currentWord.answer.trim();
        if (selectAnswer == null)
            selectAnswer = "";
        else
            selectAnswer = selectAnswer.trim();

        if (currentWord.answer.equals(selectAnswer)) {
            //选中答案是正确答案
            SoundPlayer.getInstance().playAnswerSound(getActivity(), true);

            layout.setBackgroundResource(R.drawable.ic_practice_answer_right);
            if (isTestMode) {
                if (currentWord.type == 1)
                    correctIds.add(currentWord.id);
                else if (currentWord.type == 2)
                    correctIds4Ju.add(currentWord.id);
            } else if (!mistakeIds.contains(currentWord.id) && !correctIds.contains(currentWord.id))//避免重复的操作
            {
                if (currentWord.type == 1)
                    correctIds.add(currentWord.id);
                else if (currentWord.type == 2)
                    correctIds4Ju.add(currentWord.id);
            }

            // The layout in obj is only written to the log; msgNext ignores it. The 500 ms delay
            // is shorter than the 2000 ms used for a wrong answer, so a wrong answer stays on
            // screen longer next to the highlighted right one.
            Message msg = new Message();
            msg.what = msgNext;
            msg.obj = layout;
            handler.sendMessageDelayed(msg, 500);

        } else {
            SoundPlayer.getInstance().playAnswerSound(getActivity(), false);

            //选中答案是错误答案
            LinearLayout layoutRight = null;
            // Finds the layout whose text equals the correct answer so it can be highlighted. If
            // none match, only the chosen layout is marked as wrong.
            if (currentWord.answer.equals(currentWord.answerA))
                layoutRight = layoutAnswers[0];
            else if (currentWord.answer.equals(currentWord.answerB))
                layoutRight = layoutAnswers[1];
            else if (currentWord.answer.equals(currentWord.answerC))
                layoutRight = layoutAnswers[2];
            else if (currentWord.answer.equals(currentWord.answerD))
                layoutRight = layoutAnswers[3];

            if (layoutRight != null)
                layoutRight.setBackgroundResource(R.drawable.ic_practice_answer_right);

            layout.setBackgroundResource(R.drawable.ic_practice_answer_error);

            if (isTestMode) {
                if (currentWord.type == 1)
                    mistakeIds.add(currentWord.id);
                else if (currentWord.type == 2)
                    mistakeIds4Ju.add(currentWord.id);
            } else {
                // Outside test mode, a wrong answer is recorded only for a non-empty id that is
                // not yet in mistakeIds.
                if (currentWord.id != null && currentWord.id.length() != 0 && !mistakeIds.contains(currentWord.id)) {
                    if (currentWord.type == 1)
                        mistakeIds.add(currentWord.id);
                    else if (currentWord.type == 2)
                        mistakeIds4Ju.add(currentWord.id);
                }
            }

            handler.sendEmptyMessageDelayed(msgNext, 2000);
        }

        // After an answer the word view shows the word's name instead of its content, until
        // showNextWord replaces it.
        tvWords.setText(currentWord.name);
        // The view tags hold the counter labels; both counts come from the type 1 lists only.
        String errorTitle = tvAnswerError.getTag().toString() + "\t" + mistakeIds.size();
        tvAnswerError.setText(errorTitle);

        String rightTitle = tvAnswerRight.getTag().toString() + "\t" + correctIds.size();
        tvAnswerRight.setText(rightTitle);

        // All choices stay disabled until showNextWord runs, so each word takes exactly one answer
        // even though the next message is delayed.
        for (LinearLayout layoutTemp : layoutAnswers) {
            layoutTemp.setEnabled(false);
        }

        if (isTestMode)
            layoutAnswer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's native resources; a later showNextWord call cannot reach it
        // because the Handler returns early once the fragment has left its activity.
        if (mediaPlayer != null)
            mediaPlayer.release();

        // In error mode, if no mistake submit has started, the ids collected so far are sent when
        // the screen is destroyed. Its response is still dropped by the Handler's guard.
        if (isErrorMode) {

            if (submitCall == null)
                submitMistakes();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBean event) {
        // A CMD_Page_WordsPractice event always reloads through the exercise endpoint, whatever
        // the mode flags say; when the list arrives, the id lists and the index are reset.
        switch (event.cmd) {
            case EventBean.CMD_Page_WordsPractice: {
                loadExercise();
                break;
            }
        }
    }
}
