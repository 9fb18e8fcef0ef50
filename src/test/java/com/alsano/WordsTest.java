/*
 * Robolectric tests that drive WordsActivity through word practice, exam and mistake practice, and
 * check its done screen against the content server's records. Flows start either from a real
 * screen, where a click or an EventBus post opens the activity and follow() picks it up, or from
 * practise(), which builds the same Intent extras the callers send. answer() looks up each word's
 * right letter in the content.json resource and clicks that option or the next one. assertPlayed()
 * reaches SoundPlayer's private pool by reflection. The heard list only fills while the test
 * instance is registered on EventBus, which doneButtonTellsTheCallerOfTheCourse does and undoes in
 * try/finally.
 */
package com.alsano;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.activity.personal.PersonalActivity;
import com.activity.personal.TestNotesActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.WordsActivity;
import com.alsano.bean.AuthBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.PeriodBean;
import com.alsano.data.LocalStore;
import com.alsano.data.UserDataManager;
import com.alsano.device.SoundPlayer;
import com.alsano.helper.AppInitHelper;
import com.alsano.qisuen.R;
import com.quarevex.words.PracticeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: J13 word practice, J14 exam, J15 mistake practice (WordsActivity and its four fragments). */
public class WordsTest extends AppHarness {

    /**
     * Kept in letter order A to D, so a letter's offset from 'A' in answer() indexes straight into
     * this array.
     */
    private static final int[] ANSWERS = {R.id.fragment_words_practice_layout_answer_a, R.id.fragment_words_practice_layout_answer_b,
            R.id.fragment_words_practice_layout_answer_c, R.id.fragment_words_practice_layout_answer_d};

    /**
     * Filled by onEvent, and only while this instance is registered on EventBus; assertHeard
     * empties it after each match.
     */
    private final List<EventBean> heard = new ArrayList<>();

    /** J13: the period list's practice icon → 5..1 → four words with sound → score → "继续学习" plays the next period. */
    @Test
    public void practiceFromThePeriodListScoresAndGoesBackHome() {
        // Marks curriculum 2 as paid, so the junior course's periods can be opened from home.
        server.markPaid(1, 2);
        HomeActivity home = home();
        waitFor("the junior course's periods", () -> periodsOf(home) != null);
        // frames (so the countdown's turning timer) only as the clock moves
        ShadowChoreographer.setPaused(true);
        server.slow("/lesson/wordExercise", 3000);                // the words over a slow network
        EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectPractice, 1, 0));      // LessonSectionAdapter: practice icon, course 2, period 1
        WordsActivity words = follow(home, WordsActivity.class);
        assertEquals("5", text(words.findViewById(R.id.fragment_words_ready_textview_timer)));
        // With frames paused, the timer text only changes as far as idle() moves the clock, so
        // each reading here is fixed by the idle steps before it.
        idle(2);
        assertEquals("4", text(words.findViewById(R.id.fragment_words_ready_textview_timer)));
        idle(2);
        assertEquals("2", text(words.findViewById(R.id.fragment_words_ready_textview_timer)));
        // Frames resume, so the countdown can finish and hand over to the practice screen.
        ShadowChoreographer.setPaused(false);
        idle(2);
        // The 3000 ms delay on /lesson/wordExercise keeps the words away, so the title still has
        // no "(n/4)" count at this point.
        assertEquals("单词练习", title(words));                      // the practice is up, its words still on their way
        click(words.findViewById(R.id.fragment_words_practice_imageview_vocie));   // the voice button, before any word
        // Only the counted title shows that the words arrived; the spoken text is checked after
        // that.
        waitFor("the first word", () -> title(words).equals("单词练习(1/4)"));
        assertEquals("library", spoken());
        assertEquals("图书馆", text(words.findViewById(R.id.fragment_words_practice_textview_answer_a)));

        // The first word's right letter is A, so this click scores one right answer and the
        // right-answer sound.
        click(words.findViewById(ANSWERS[0]));                                // library: A, right
        assertPlayed(R.raw.music_answer_right);
        assertEquals("答对\t1", text(words.findViewById(R.id.fragment_words_practice_textview_answer_right)));
        idle(1);
        assertEquals("单词练习(2/4)", title(words));
        // Clicking A on a word whose answer is B marks A with the error background and B with the
        // right one.
        click(words.findViewById(ANSWERS[0]));                                // weather: B, so A is wrong
        assertPlayed(R.raw.music_answer_error);
        assertEquals(R.drawable.ic_practice_answer_error, backgroundOf(words, ANSWERS[0]));
        assertEquals(R.drawable.ic_practice_answer_right, backgroundOf(words, ANSWERS[1]));
        assertEquals("答错\t1", text(words.findViewById(R.id.fragment_words_practice_textview_answer_error)));
        idle(2);
        // Two more right answers give 3 of 4, which is why the score below reads 75.
        answer(words, true);
        answer(words, true);

        waitFor("the score", () -> words.findViewById(R.id.fragment_words_done_textview_score) != null);
        assertEquals("75", text(words.findViewById(R.id.fragment_words_done_textview_score)));
        assertPlayed(R.raw.music_practice_success);
        // Server-side stats for curriculum 2 must agree with the session: three words mastered and
        // one mistake.
        JSONObject stats = JSON.parseObject(post("/personal/home", "curriculumId", "2")).getJSONObject("data");
        assertEquals(3, stats.getIntValue("masterWord"));
        assertEquals(1, stats.getIntValue("mistakeWord"));

        assertEquals("继续学习", text(words.findViewById(R.id.fragment_words_done_textview_next)));
        // On a passing score the button reads "继续学习" and, when tapped, finishes WordsActivity,
        // after which home is expected to load the next period's video.
        click(words.findViewById(R.id.fragment_words_done_textview_next));
        assertTrue(words.isFinishing());
        VideoView video = home.findViewById(R.id.activity_home_videoview);
        waitFor("the next period", () -> (FILES + "video/p202.mp4").equals(shadowOf(video).getVideoURIString()));
        JSONArray list = JSON.parseObject(post("/lesson/listPeriod", "curriculumId", "2")).getJSONArray("data");
        // The period list must now report the 75 as the first period's score.
        assertEquals(75, list.getJSONObject(0).getIntValue("score"));
    }

    /** J14: the test notes' test button → exam of that course, tally hidden once answering → the exam is listed. */
    @Test
    public void examFromTestNotesShowsInTheNotes() {
        PersonalActivity personal = personal(home());
        click(personal.findViewById(R.id.activity_personal_layout_test));
        TestNotesActivity notes = follow(personal, TestNotesActivity.class);
        assertEquals("小学测试题", text(notes.findViewById(R.id.activity_testnotes_textview_lesson)));
        click(notes.findViewById(R.id.activity_testnotes_imageview_test));
        WordsActivity words = follow(notes, WordsActivity.class);
        // Starting the exam also finishes the notes screen, so a later test click opens a fresh
        // TestNotesActivity.
        assertTrue(notes.isFinishing());
        idle(6);
        waitFor("the first exam word", () -> title(words).equals("小学测试题(1/10)"));
        View tally = words.findViewById(R.id.fragment_words_practice_layout_answer);
        assertEquals(View.VISIBLE, tally.getVisibility());
        // One wrong answer first. The tally is visible before any answer and hidden after the
        // first one, so the exam does not show a running count.
        answer(words, false);
        assertEquals(View.INVISIBLE, tally.getVisibility());
        // Nine more right answers: 9 of 10 gives the score of 90 checked in the notes.
        for (int i = 1; i < 10; i++)
            answer(words, true);

        waitFor("the end of the exam", () -> words.findViewById(R.id.fragment_words_testdone_textview_finishtest) != null);
        click(words.findViewById(R.id.fragment_words_testdone_textview_finishtest));
        assertTrue(words.isFinishing());

        // Reopening the notes from the personal centre makes them load the exam list again.
        click(personal.findViewById(R.id.activity_personal_layout_test));
        TestNotesActivity again = follow(personal, TestNotesActivity.class);
        RecyclerView list = again.findViewById(R.id.activity_testnotes_recyclerview);
        // Exactly one exam must be listed, since only one was taken.
        waitFor("the exam in the notes", () -> list.getChildCount() == 1);
        assertEquals("90", text(list.getChildAt(0).findViewById(R.id.item_testnotes_textvie_score)));
        assertEquals("9", text(list.getChildAt(0).findViewById(R.id.item_testnotes_textvie_right)));
        assertEquals("1", text(list.getChildAt(0).findViewById(R.id.item_testnotes_textvie_error)));
    }

    /** J15: the personal centre's error words → that course's mistakes; answered right, they leave the count. */
    @Test
    public void correctedMistakesLeaveTheMistakeCount() {
        HomeActivity home = home();
        // an earlier practice of period 101 got two words wrong
        post("/data/exerciseData", "periodId", "101", "score", "33", "time", "20", "correctIds", "1013", "mistakeIds", "1011,1012");
        PersonalActivity personal = personal(home);
        assertEquals("2", text(personal.findViewById(R.id.activity_personal_textview_errorword)));
        click(personal.findViewById(R.id.activity_personal_layout_errorwords));
        WordsActivity words = follow(personal, WordsActivity.class);
        idle(6);
        waitFor("the first mistake", () -> title(words).equals("错题练习:小学单词(1/2)"));
        // Both mistakes answered right: 2 of 2 gives 100, and each word should leave the mistake
        // book.
        answer(words, true);
        answer(words, true);
        waitFor("the score", () -> words.findViewById(R.id.fragment_words_done_textview_score) != null);
        assertEquals("100", text(words.findViewById(R.id.fragment_words_done_textview_score)));
        click(words.findViewById(R.id.fragment_words_done_textview_next));
        assertTrue(words.isFinishing());

        // Backing out and opening the personal centre again makes it fetch the mistake count anew,
        // which must now be 0.
        press(personal, KeyEvent.KEYCODE_BACK);
        PersonalActivity again = personal(home);
        assertEquals("0", text(again.findViewById(R.id.activity_personal_textview_errorword)));
    }

    /** Course 1 shows the phonetic and hides the meaning; course 2 shows part of speech and meaning; course 3 reads the gap as a pause. */
    @Test
    public void wordDetailsDependOnTheCourse() {
        register();
        // PrimaryActivity's practice of level 1, period 2: words with sound files
        ActivityController<WordsActivity> primary = practise(period("/lesson/periodByLevel", "levelId", "11", 1), "1", 1);
        WordsActivity words = primary.get();
        assertEquals("第2课 dog · egg · fish(1/3)", title(words));
        assertEquals("/dɒɡ/", text(words.findViewById(R.id.fragment_words_practice_textview_soundmark)));
        assertEquals(View.INVISIBLE, words.findViewById(R.id.fragment_words_practice_textview_china).getVisibility());
        // Reads PracticeFragment's private mediaPlayer by reflection, so the test can see which
        // sound file course 1 plays for the word.
        MediaPlayer player = field(practice(words), "mediaPlayer");
        assertEquals(DataSource.toDataSource(FILES + "sound/1021.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Each controller is run down through its lifecycle before the next course starts, so only
        // one WordsActivity is live at a time.
        primary.pause().stop().destroy();

        ActivityController<WordsActivity> junior = practise(period("/lesson/listPeriod", "curriculumId", "2", 0), "2", 0);
        assertEquals("单词练习(1/4)", title(junior.get()));
        assertEquals("n.\t图书馆", text(junior.get().findViewById(R.id.fragment_words_practice_textview_soundmark)));
        assertEquals("", text(junior.get().findViewById(R.id.fragment_words_practice_textview_china)));
        junior.pause().stop().destroy();

        ActivityController<WordsActivity> senior = practise(period("/lesson/listPeriod", "curriculumId", "3", 0), "3", 0);
        assertEquals("/left/", text(senior.get().findViewById(R.id.fragment_words_practice_textview_soundmark)));
        assertEquals("She " + "     " + " her keys on the table yesterday.", spoken());   // "_____" read as a pause
        assertEquals(View.VISIBLE, senior.get().findViewById(R.id.fragment_words_practice_textview_china).getVisibility());
        senior.pause().stop().destroy();
    }

    /** The remark, the stars, the colour bar and the "继续学习"/"重新学习" choice follow the score bands. */
    @Test
    public void doneScreenFollowsTheScoreBands() {
        register();
        // One practice activity is reused for every band; each posted score redraws its done
        // screen.
        ActivityController<WordsActivity> practice = practise(period("/lesson/listPeriod", "curriculumId", "2", 0), "2", 0);
        WordsActivity words = practice.get();
        // Each row holds a score, the remark, the button text and the star drawable. The scores
        // sit on both sides of each band edge (100/99, 90/89, 70/69, 60/59, 20/19) and include 9
        // for the lowest star.
        Object[][] bands = {
                {100, "大吉大利,今晚吃鸡", "继续学习", R.drawable.ic_star_90},
                {99, "加把劲儿!你离满分只差1分", "继续学习", R.drawable.ic_star_80},
                {90, "加把劲儿!你离满分只差10分", "继续学习", R.drawable.ic_star_80},
                {89, "还不错哦!我在王者峡谷等你", "继续学习", R.drawable.ic_star_70},
                {70, "还不错哦!我在王者峡谷等你", "继续学习", R.drawable.ic_star_60},
                {69, "好险!差点团灭", "继续学习", R.drawable.ic_star_50},
                {60, "好险!差点团灭", "继续学习", R.drawable.ic_star_50},
                {59, "你是敌方派来的奸细吗？", "重新学习", R.drawable.ic_star_40},
                {20, "你是敌方派来的奸细吗？", "重新学习", R.drawable.ic_star_10},
                {19, "我猜你肯定是在乱选了,防守别出高地", "重新学习", R.drawable.ic_star_0},
                {9, "我猜你肯定是在乱选了,防守别出高地", "重新学习", R.drawable.ic_star_00}};
        for (Object[] band : bands) {
            // Posting CMD_ExercisResult stands in for PracticeFragment handing the score on, so
            // the done screen can be checked without answering words; idle(0) then lets the posted
            // work run.
            EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisResult, String.valueOf(band[0])));   // as PracticeFragment hands the score on
            idle(0);
            String at = "score " + band[0];
            assertEquals(at, String.valueOf(band[0]), text(words.findViewById(R.id.fragment_words_done_textview_score)));
            assertEquals(at, band[1], text(words.findViewById(R.id.fragment_words_done_textview_testresult)));
            assertEquals(at, band[2], text(words.findViewById(R.id.fragment_words_done_textview_next)));
            assertEquals(at, band[3], res(words.findViewById(R.id.fragment_words_done_imageview_star)));
            // The colour bar shows only at 100; every other score, even 99, leaves it invisible.
            assertEquals(at, (int) band[0] == 100 ? View.VISIBLE : View.INVISIBLE,
                    words.findViewById(R.id.fragment_words_done_layout_colourbar).getVisibility());
            // 60 and above play the success sound, lower scores the fail sound. assertPlayed
            // clears the record, so each band checks its own sound.
            assertPlayed((int) band[0] >= 60 ? R.raw.music_practice_success : R.raw.music_practice_fail);
        }
        practice.pause().stop().destroy();
    }

    /** Done's button tells the caller which course's screen to move on: 65301 for the primary course, 21 otherwise. */
    @Test
    public void doneButtonTellsTheCallerOfTheCourse() {
        register();
        // Registering this instance makes onEvent collect what the done button posts. The finally
        // block unregisters it even when an assertion fails, so no later test keeps feeding events
        // into this list.
        EventBus.getDefault().register(this);
        try {
            ActivityController<WordsActivity> primary = practise(period("/lesson/periodByLevel", "levelId", "11", 2), "1", 2);
            EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisResult, "80"));
            idle(0);
            click(primary.get().findViewById(R.id.fragment_words_done_textview_next));
            // Course "1" with index 2 must post CMD_PrimaryNextSection with iMsg 1 and type 2.
            assertHeard(EventBean.CMD_PrimaryNextSection, 1, 2);
            assertTrue(primary.get().isFinishing());
            primary.pause().stop().destroy();

            ActivityController<WordsActivity> junior = practise(period("/lesson/listPeriod", "curriculumId", "2", 3), "2", 3);
            EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisResult, "30"));
            idle(0);
            click(junior.get().findViewById(R.id.fragment_words_done_textview_next));
            // A failing score of 30 on course "2" still posts CMD_NotPrimaryNextSection, with iMsg
            // 0 and type 3.
            assertHeard(EventBean.CMD_NotPrimaryNextSection, 0, 3);
            junior.pause().stop().destroy();

            // started without the course: told as for the courses but the primary one
            ActivityController<WordsActivity> none = start(WordsActivity.class, new Intent(app, WordsActivity.class).putExtra("Activity_Index", 4)
                    .putExtra("Activity_Intent", JSON.toJSONString(period("/lesson/listPeriod", "curriculumId", "2", 3))));
            EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisResult, "80"));
            idle(0);
            click(none.get().findViewById(R.id.fragment_words_done_textview_next));
            assertHeard(EventBean.CMD_NotPrimaryNextSection, 1, 4);
            none.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A red packet user passing a period with a red packet: wallet, QR, deposit; after a redo the packet shows as taken. */
    @Test
    public void passingRedPacketUserDepositsThenFindsItTaken() {
        server.markPaid(1, 2);
        HomeActivity home = home();
        waitFor("the junior course's periods", () -> periodsOf(home) != null);
        waitFor("the login data", () -> UserDataManager.getInstance().getLoginData() != null);
        // Waiting for the login data first matters: red packet checks depend on the user being
        // logged in.
        EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectPractice, 1, 1));      // practice icon of period 2 (2 元 red packet)
        WordsActivity words = follow(home, WordsActivity.class);
        idle(6);
        // A full score passes the period, so the done screen offers the period's 2 元 red packet.
        passAll(words);
        assertEquals("微信扫码 领取2元红包", text(words.findViewById(R.id.fragment_words_done_textview_redbag)));
        waitFor("the red packet QR", () -> words.findViewById(R.id.fragment_words_done_layout_qr).getVisibility() == View.VISIBLE);
        // Before the deposit, the QR shows uncovered and the balance reads 0.
        assertEquals("红包存款0元", text(words.findViewById(R.id.fragment_words_done_textview_redbag_money)));
        assertEquals(View.VISIBLE, words.findViewById(R.id.fragment_words_done_textview_redbag_layout).getVisibility());
        assertEquals(View.GONE, words.findViewById(R.id.fragment_words_done_imageview_qrcover).getVisibility());

        // Saving moves the 2 元 into the wallet. The save button then goes and the saved mark
        // shows, and the wallet must report 2.
        click(words.findViewById(R.id.fragment_words_done_textview_redbag_save));
        waitFor("the deposit", () -> words.findViewById(R.id.fragment_words_done_imageview_redbag_saved).getVisibility() == View.VISIBLE);
        assertEquals("红包存款2元", text(words.findViewById(R.id.fragment_words_done_textview_redbag_money)));
        assertEquals(View.GONE, words.findViewById(R.id.fragment_words_done_textview_redbag_save).getVisibility());
        assertEquals(2, JSON.parseObject(post("/personal/walletMoney")).getJSONObject("data").getIntValue("money"));

        // Redoing and passing again does not offer the packet a second time: the QR is covered and
        // the packet layout is gone.
        click(words.findViewById(R.id.fragment_words_done_textview_redo));
        idle(6);
        passAll(words);
        waitFor("the taken packet", () -> words.findViewById(R.id.fragment_words_done_imageview_qrcover).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, words.findViewById(R.id.fragment_words_done_textview_redbag_layout).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    @Subscribe
    public void onEvent(EventBean event) {
        heard.add(event);
    }

    /**
     * Takes the first recorded event with the given cmd, checks its iMsg and type, and clears the
     * list so a later call cannot match an older event. If no event has that cmd, it fails with
     * the cmd number. The list is only cleared on a match.
     */
    private void assertHeard(int cmd, int iMsg, int type) {
        for (EventBean event : heard)
            if (event.cmd == cmd) {
                assertEquals(iMsg, event.iMsg);
                assertEquals(type, event.type);
                heard.clear();
                return;
            }
        throw new AssertionError("no event " + cmd);
    }

    /** WordsActivity as its callers start it (period, course id, index), past the countdown up to the first word. */
    private ActivityController<WordsActivity> practise(PeriodBean period, String courseId, int index) {
        // Fills the three extras the screens that call WordsActivity send: the period as JSON, the
        // course id as a string and the period's index.
        Intent intent = new Intent(app, WordsActivity.class);
        intent.putExtra("Activity_Intent", JSON.toJSONString(period));
        intent.putExtra("Activity_Desc", courseId);
        intent.putExtra("Activity_Index", index);
        ActivityController<WordsActivity> controller = start(WordsActivity.class, intent);
        // Moves the clock past the 5-second countdown; waitFor then covers the time the words take
        // to load.
        idle(6);
        // A period id below 200 expects three words, any other id four. For example, an id of 150
        // waits for "(1/3)" and 201 for "(1/4)".
        waitFor("the first word", () -> title(controller.get()).endsWith("(1/" + (period.id < 200 ? 3 : 4) + ")"));
        return controller;
    }

    private PeriodBean period(String path, String key, String value, int index) {
        // Posts one form field and takes the data array's element at index as a PeriodBean. An
        // index past the list's end fails inside fastjson, not here.
        return JSON.parseObject(post(path, key, value)).getJSONArray("data").getObject(index, PeriodBean.class);
    }

    /** Answers all four words right, up to the score. */
    private void passAll(WordsActivity words) {
        // Only for four-word practices titled "单词练习"; four right answers must make the score 100.
        waitFor("the first word", () -> title(words).equals("单词练习(1/4)"));
        for (int i = 0; i < 4; i++)
            answer(words, true);
        waitFor("the score", () -> words.findViewById(R.id.fragment_words_done_textview_score) != null);
        assertEquals("100", text(words.findViewById(R.id.fragment_words_done_textview_score)));
    }

    /** Answers the word on screen, right or wrong, by the stand-in's data file, and lets the next one come. */
    private void answer(WordsActivity words, boolean right) {
        // Matches the word on screen against the data file by its content text. If two entries
        // share a content, the last one wins.
        String content = text(words.findViewById(R.id.fragment_words_practice_textview_words));
        int index = -1;
        for (Object o : data().getJSONArray("words")) {
            JSONObject word = (JSONObject) o;
            if (word.getString("content").equals(content))
                index = word.getString("right").charAt(0) - 'A';
        }
        assertTrue("no such word: " + content, index >= 0);
        // A wrong answer takes the next option round the ring: right 1 clicks 2, right 3 clicks 0.
        // It can never hit the right one.
        click(words.findViewById(ANSWERS[right ? index : (index + 1) % 4]));
        // Leaves time for the answer feedback and for the next word or the result screen to
        // appear.
        idle(2);
    }

    /**
     * Parsed once and kept in a static field, so every test in the JVM shares the same parsed
     * data.
     */
    private static JSONObject data;

    private static JSONObject data() {
        if (data == null)
            data = JSON.parseObject(new Scanner(WordsTest.class.getResourceAsStream("/stubs/content.json"), "UTF-8")
                    .useDelimiter("\\A").next());
        return data;
    }

    private static String title(Activity words) {
        View title = words.findViewById(R.id.fragment_words_practice_textview_lessonname);
        // Returns "" while the practice fragment's title view is absent, so waitFor conditions
        // just stay false during the countdown instead of throwing.
        return title == null ? "" : text(title);
    }

    private static String spoken() {
        // Reads the last text given to the last TextToSpeech instance Robolectric has seen, so it
        // reflects only the newest utterance.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static int backgroundOf(Activity activity, int id) {
        // Returns the drawable resource the view's background was created from, e.g.
        // R.drawable.ic_practice_answer_error on a wrong pick.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static PracticeFragment practice(WordsActivity words) {
        // Returns the first PracticeFragment the support fragment manager holds, and fails if
        // there is none.
        for (Fragment fragment : words.getSupportFragmentManager().getFragments())
            if (fragment instanceof PracticeFragment)
                return (PracticeFragment) fragment;
        throw new AssertionError("no practice");
    }

    /** The answer sounds go through SoundPlayer's pool: it plays a sound once the pool has loaded it. */
    private static void assertPlayed(int sound) {
        // SoundPlayer keeps the pool in a private field, reached by reflection.
        SoundPool pool = field(SoundPlayer.getInstance(), "soundPool");
        // Marking the sound as loaded lets a play that waits for the load go ahead before the
        // check.
        shadowOf(pool).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(sound));
        // Clearing the played record makes each call check only sounds played since the previous
        // call.
        shadowOf(pool).clearPlayed();
    }

    /** The periods home has loaded (its period list shows them once opened). */
    private static Object periodsOf(HomeActivity home) {
        // The private periods field stays null until home has loaded the course's periods, which
        // the tests use as a readiness signal.
        return field(home, "periods");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The welcome job's results for theme 1 (guide seen), the box signed in, and the app's start-up (speech engine). */
    private void register() {
        // The order matters: the welcome choice and the server sign-in come before the app
        // initialises, so the first screen starts signed in with theme 1.
        storeWelcomeChoice(1, true);
        server.signIn();
        AppInitHelper.getInstance().init(app);
    }

    private HomeActivity home() {
        register();
        HomeActivity home = launch(HomeActivity.class, null);
        // Waits until the stored auth says logged in and the curricula have loaded, so callers can
        // open course screens at once.
        waitFor("the signed-in box", () -> LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class).data.isLogined);
        waitFor("the curricula", () -> UserDataManager.getInstance().getCurriculums() != null);
        return home;
    }

}
