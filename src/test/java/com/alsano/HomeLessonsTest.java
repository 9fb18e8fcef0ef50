/*
 * Checks the home screen's lesson player: the current period's video, and the switch between small
 * window and full screen. It also covers D-pad seeking, the period list with its lock, score and
 * red-packet rows, the in-video question, and the commit of learn time and position to the server.
 * The fields controller and video are set by startHome, and key, prepared and the pause or resume
 * steps act on that screen. prepared must run before fullScreen, because OK on an unprepared
 * player keeps the small window. Server state is read back through periodField and learnTimeToday,
 * which post to the lesson and personal paths and pick fields from the JSON answer.
 */
package com.alsano;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.WordsActivity;
import com.alsano.adapter.LessonSectionAdapter;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.PeriodBean;
import com.alsano.data.LocalStore;
import com.alsano.data.UserDataManager;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;
import com.alsano.widget.ExerciseDialog;
import com.alsano.widget.SectionDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs J3 (home lessons), J4 (period list) and J5 (in-video question), and the rules they rest on. */
public class HomeLessonsTest extends AppHarness {

    /**
     * The lesson name of period 201, where theme 2 starts. The title shows it, and so does the
     * question dialog's title.
     */
    private static final String P201 = "第1课 library · weather · museum · village";

    /**
     * Set by startHome. key presses go to it, and tests pause and resume the activity through it.
     * Each test starts its own.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * The home screen's lesson VideoView, set by startHome together with controller.
     */
    private VideoView video;

    /**
     * Signed in and paid: the current period plays under its name, and the net line shows a
     * buffering rate. Full screen widens the player, and OK opens a progress dialog whose keys
     * seek. Back twice returns to the small window, and pausing commits the learn time and the
     * position.
     */
    @Test
    public void homePlaysCurrentPeriodSwitchesScreensAndCommitsLearning() {
        register(true);
        HomeActivity home = startHome();
        View player = home.findViewById(R.id.activity_home_layout_videoview);
        TextView netInfo = home.findViewById(R.id.activity_home_textview_netinfo);
        assertEquals(FILES + "video/p201.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(P201, text(home.findViewById(R.id.activity_home_textiview_lessonname)));
        // The Local_UploadTheme entry being gone marks the stored theme choice as sent to the
        // server.
        waitFor("the title ad, the news and the theme upload", () ->
                home.findViewById(R.id.activity_home_imageview_adverttitle).isEnabled()
                && text(home.findViewById(R.id.activity_home_textiview_txtadvert)).equals("每天坚持学习二十分钟,单词轻松记")
                && LocalStore.getInstance(app).read("Local_UploadTheme", String.class) == null);
        // Clearing the text and letting a second pass shows the line is rewritten every second,
        // here with a rate of zero bytes.
        netInfo.setText("");
        idle(1);
        assertEquals("缓冲中(0b/s)", text(netInfo));

        View cover = home.findViewById(R.id.activity_home_imageview_defaultcover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The default cover stays until the player reports it is ready, and then hides.
        prepared(video, 30000);
        assertEquals(View.GONE, cover.getVisibility());
        // Full screen sets the player's width to 960 dp scaled by LayoutScaler. The small window
        // uses 665 dp.
        fullScreen();
        LayoutScaler scaler = new LayoutScaler();
        assertEquals(scaler.dpToPx(960), player.getLayoutParams().width);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Each D-pad step seeks 5000 ms: 30000 goes to 35000 on right, and two lefts then give
        // 25000.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1);
        assertEquals(35000, video.getCurrentPosition());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        idle(1);
        assertEquals(25000, video.getCurrentPosition());
        // The first Back closes the progress dialog and the second leaves full screen. The order
        // matters, because one Back does not do both.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(progress.isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(scaler.dpToPx(665), player.getLayoutParams().width);

        // Pausing the activity sends the learn time and the position. Position 25000 ms arrives as
        // syllabus 25, so the server keeps it in whole seconds.
        controller.pause();
        waitFor("the learn time and position at the server", () -> learnTimeToday() > 5 && periodField(0, "syllabus") == 25);
    }

    /**
     * A paid user who has practised 201 with score 80. The list marks the playing row, shows
     * progress on row 1 and locks row 2. Up and then OK opens practice for 201. A locked row only
     * shows a toast, and an open one switches the video.
     */
    @Test
    public void periodListPlaysChosenPeriodTellsLockAndOpensPractice() {
        register(true);
        post("/data/exerciseData", "periodId", "201", "score", "80");
        HomeActivity home = startHome();
        prepared(video, 30000);
        fullScreen();
        key(KeyEvent.KEYCODE_DPAD_UP);
        SectionDialog list = (SectionDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        RecyclerView rows = list.findViewById(R.id.dialog_section_recyclerview);
        // Row 0 is the playing period and row 1 is open because 201 passed with 80. Row 2 is
        // locked because 202 has neither a pass nor any time watched.
        assertEquals(View.VISIBLE, shown(row(rows, 0), R.id.item_lessonsection_layout_selection));
        assertEquals(View.VISIBLE, shown(row(rows, 1), R.id.item_lessonsection_layout_progress));
        assertEquals(View.VISIBLE, shown(row(rows, 2), R.id.item_lessonsection_layout_lock));

        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // WordsActivity receives the period as JSON in Activity_Intent, with id 201, and "2" in
        // Activity_Desc.
        Intent practice = shadowOf(home).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(201, JSON.parseObject(practice.getStringExtra("Activity_Intent"), PeriodBean.class).id);
        assertEquals("2", practice.getStringExtra("Activity_Desc"));

        // Keys pressed 4 s apart keep the list open past its 5 s hide, so each key restarts the
        // list's timer. Here 8 s pass in total and it still shows.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(4);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(4);
        assertTrue(list.isShowing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on the locked third row only shows a toast, and the list stays.
        assertEquals("需要先通过上一关哦", ShadowToast.getTextOfLatestToast());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // OK on the open second row closes the list, plays p202 and renames the lesson.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(list.isShowing());
        assertEquals(FILES + "video/p202.mp4", shadowOf(video).getVideoURIString());
        assertTrue(text(home.findViewById(R.id.activity_home_textiview_lessonname)).startsWith("第2课"));
        // The period left behind keeps its 30 s position, which prepared set at 30000 ms before
        // the switch.
        waitFor("the left period's position at the server", () -> periodField(0, "syllabus") == 30);

        // MENU reopens the list with the selection moved to row 1. Row 0's score of 80 shows as
        // the digits 8 and 0.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(list.isShowing());
        assertEquals(View.VISIBLE, shown(row(rows, 1), R.id.item_lessonsection_layout_selection));
        assertEquals(R.drawable.ic_number_8, res(row(rows, 0).findViewById(R.id.item_lessonsection_imageview_score1)));
        assertEquals(R.drawable.ic_number_0, res(row(rows, 0).findViewById(R.id.item_lessonsection_imageview_score2)));
        // Still shown after 4 s and gone after 6 s: the reopened list hides at 5 s.
        idle(4);
        assertTrue(list.isShowing());
        idle(2);
        assertFalse(list.isShowing());
    }

    @Test
    public void watchedPeriodAfterAnUnpassedOneOpensFromTheList() {
        register(true);
        // 202 is watched for 10 s while 201 has zero time and no pass. 202's row must still be
        // open, because the time watched unlocks it.
        submit("/data/finalLearnData", "periodId", "202", "time", "10");
        submit("/data/finalLearnData", "periodId", "201", "time", "0");
        startHome();
        prepared(video, 30000);
        fullScreen();
        key(KeyEvent.KEYCODE_DPAD_UP);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_section_recyclerview);
        assertEquals(View.VISIBLE, shown(row(rows, 1), R.id.item_lessonsection_layout_progress));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(FILES + "video/p202.mp4", shadowOf(video).getVideoURIString());
    }

    /**
     * At a time point in full screen the player pauses for an ExerciseDialog. A right answer
     * closes it and resumes. A wrong one marks the right answer, waits 2 s, then rewinds and
     * resumes.
     */
    @Test
    public void timePointAsksQuestionRightResumesWrongRewinds() {
        register(true);
        startHome();
        prepared(video, 10000);
        fullScreen();

        // 15000 ms is the first question's point, and fullScreen has already run because the
        // question only comes in full screen.
        video.seekTo(15000);
        idle(1);
        ExerciseDialog exercise = (ExerciseDialog) ShadowDialog.getLatestDialog();
        assertTrue(exercise.isShowing());
        assertFalse(video.isPlaying());
        TextView question = exercise.findViewById(R.id.dialog_exercise_textview_question);
        waitFor("the first question", () -> text(question).equals("library"));
        assertEquals(P201, text(exercise.findViewById(R.id.dialog_exercise_textview_title)));
        List<TextView> answers = answers(exercise);
        assertEquals("图书馆", text(answers.get(0)));
        // All four answer slots carry text, with the right answer in the first slot for this
        // question.
        assertEquals(4, answers.stream().filter(a -> !text(a).isEmpty()).count());
        answers.get(0).performClick();
        idle(0);
        assertFalse(exercise.isShowing());
        assertTrue(video.isPlaying());

        // 40000 ms reaches the second question, whose right answer sits in the second slot.
        // Picking the first slot is the wrong answer.
        video.seekTo(40000);
        idle(5);
        assertTrue(exercise.isShowing());
        waitFor("the second question", () -> text(question).equals("weather"));
        answers.get(0).performClick();
        idle(0);
        // After the wrong pick, the right slot gets the solid colour 0xFF2E9E4F while the dialog
        // stays open.
        assertEquals(0xFF2E9E4F, ((ColorDrawable) answers.get(1).getBackground()).getColor());
        assertTrue(exercise.isShowing());
        idle(2);
        assertFalse(exercise.isShowing());
        // After the 2 s pause the position goes back to 16000 ms, a second past the earlier
        // question's 15000 point, and play resumes.
        assertEquals(16000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    /**
     * Binds LessonSectionAdapter directly on five rows built from score, syllabus and red-packet
     * flag. setSelection(1, 4) makes row 4 the playing row.
     */
    @Test
    public void periodRowsFollowLockRuleScoreDigitsAndRedPackets() {
        // Saves parsed login data first, so the adapter binds for a logged-in user.
        UserDataManager.getInstance().save(JSON.parseObject("{\"data\":{\"loginStatus\":1,\"type\":1}}", LoginStatus.class).data);
        List<PeriodBean> periods = new ArrayList<>();
        int[][] rows = {{7, 0, 0}, {0, 0, 1}, {85, 12, 2}, {120, 0, 0}, {0, 0, 0}};    // score, syllabus, red packet
        for (int[] row : rows) {
            PeriodBean period = new PeriodBean();
            period.score = row[0];
            period.syllabus = row[1];
            period.redPacketFlag = row[2];
            periods.add(period);
        }
        LessonSectionAdapter adapter = new LessonSectionAdapter(app, periods);
        adapter.setSelection(1, 4);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < periods.size(); i++) {
            // Each row gets its own holder, so all five item views survive for the checks. A bare
            // FrameLayout serves as the parent.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, i);
            items.add(holder.itemView);
        }

        // 7 in one digit; the next row locked (previous under 60, nothing watched); a watched row stays open;
        // 85 in two digits; over 100 shows 100; the playing row with its practice icon; red packets to take, taken
        assertEquals(R.drawable.ic_number_7, res(items.get(0).findViewById(R.id.item_lessonsection_imageview_score2)));
        // Score 7 uses only the second digit, and the first digit view is gone.
        assertEquals(View.GONE, shown(items.get(0), R.id.item_lessonsection_imageview_score1));
        assertEquals(View.VISIBLE, shown(items.get(1), R.id.item_lessonsection_layout_lock));
        assertEquals(View.GONE, shown(items.get(1), R.id.item_lessonsection_layout_progress));
        assertEquals(View.VISIBLE, shown(items.get(2), R.id.item_lessonsection_layout_progress));
        // Score 85 splits into 8 in the first digit and 5 in the second.
        assertEquals(R.drawable.ic_number_8, res(items.get(2).findViewById(R.id.item_lessonsection_imageview_score1)));
        assertEquals(R.drawable.ic_number_5, res(items.get(2).findViewById(R.id.item_lessonsection_imageview_score2)));
        assertEquals(R.drawable.ic_number_100, res(items.get(3).findViewById(R.id.item_lessonsection_imageview_score0)));
        assertEquals(View.GONE, shown(items.get(3), R.id.item_lessonsection_imageview_score1));
        // Binding writes back to the bean: 120 shows as the single 100 image and is stored as 100.
        assertEquals(100, periods.get(3).score);
        assertEquals(View.VISIBLE, shown(items.get(4), R.id.item_lessonsection_layout_selection));
        assertEquals(View.GONE, shown(items.get(4), R.id.item_lessonsection_layout_progress));
        assertEquals(View.VISIBLE, shown(items.get(4), R.id.item_lessonsection_imageview_exercise));
        // Red-packet flag 0 leaves the icon invisible, flag 1 shows the valid icon and flag 2 the
        // invalid one.
        assertEquals(View.INVISIBLE, shown(items.get(0), R.id.item_lessonsection_imageview_redbag));
        assertEquals(R.drawable.ic_redbag_valid, res(items.get(1).findViewById(R.id.item_lessonsection_imageview_redbag)));
        assertEquals(R.drawable.ic_redbag_invalid, res(items.get(2).findViewById(R.id.item_lessonsection_imageview_redbag)));
    }

    /**
     * Without sign-in, four seconds of play and a pause commit position 20 s but no learn time.
     * One more second makes 4 + 1 = 5 s, and that is committed. So learn time counts from five
     * seconds, and it adds up across a resume.
     */
    @Test
    public void learnTimeIsCommittedFromFiveSeconds() throws InterruptedException {
        register(false);
        startHome();
        video.seekTo(20000);
        idle(4);
        controller.pause();
        waitFor("the position at the server", () -> periodField(0, "syllabus") == 20);
        // The real-time wait gives any learn time sent with the position a moment to arrive, so
        // the zero is not read too early.
        Thread.sleep(300);
        assertEquals(0, learnTimeToday());

        controller.resume();
        idle(1);
        controller.pause();
        waitFor("five seconds of learning at the server", () -> learnTimeToday() == 5);
    }

    /**
     * OK before the player is ready leaves the small window and opens no dialog. Once prepared,
     * full screen without a purchase shows the trial layout and hides the expand icon. Back
     * restores both.
     */
    @Test
    public void fullScreenNeedsAPlayingVideoAndShowsTrialWhenNotBought() {
        register(false);
        HomeActivity home = startHome();
        View player = home.findViewById(R.id.activity_home_layout_videoview);
        View trial = home.findViewById(R.id.activity_home_layout_freelesson);
        View expand = home.findViewById(R.id.activity_home_imageview_videoexpand);
        int small = new LayoutScaler().dpToPx(665);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(small, player.getLayoutParams().width);
        assertNull(ShadowDialog.getLatestDialog());

        prepared(video, 20000);
        fullScreen();
        assertEquals(View.VISIBLE, trial.getVisibility());
        assertEquals(View.GONE, expand.getVisibility());
        // In full screen, left opens the period list.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SectionDialog);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(small, player.getLayoutParams().width);
        assertEquals(View.GONE, trial.getVisibility());
        assertEquals(View.VISIBLE, expand.getVisibility());
    }

    /**
     * Outside full screen, reaching 15000 ms asks nothing. In full screen, 14999 still leaves the
     * period list in front and 15999 brings the question. So the point fires within the second
     * starting at 15000.
     */
    @Test
    public void questionComesOnlyInFullScreenWithinItsSecond() {
        register(false);
        startHome();
        prepared(video, 15000);
        idle(1);
        assertNull(ShadowDialog.getLatestDialog());

        // Seeks back before the point first, so that reaching 15000 again in full screen is a
        // fresh crossing.
        video.seekTo(10000);
        fullScreen();
        video.seekTo(14999);
        idle(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SectionDialog);
        video.seekTo(15999);
        idle(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExerciseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** What the welcome job leaves behind (auth, chosen theme and cover) and the guide seen at an earlier start. */
    private void register(boolean signedInAndPaid) {
        // Passing true stores the guide as seen, so no GuideDialog covers the dialogs that these
        // tests look for.
        storeWelcomeChoice(2, true);
        // Only the paid variant signs in and marks a purchase. The trial layout and the
        // watched-row rules depend on this difference.
        if (signedInAndPaid) {
            server.signIn();
            server.markPaid(1, 2);
        }
    }

    /** Starts the home screen as the system does (window focused) and waits for the current period's video. */
    private HomeActivity startHome() {
        // windowFocusChanged(true) gives the window focus as a real start would, so key presses
        // reach focused views.
        controller = start(HomeActivity.class, null).windowFocusChanged(true);
        video = controller.get().findViewById(R.id.activity_home_videoview);
        waitFor("the current period's video", () -> shadowOf(video).getVideoURIString() != null);
        return controller.get();
    }

    /** The video view's player got ready and has played up to the given position. */
    private static void prepared(VideoView video, int position) {
        // A 90 s duration leaves room for seeks as far as 40000 ms.
        shadowOf(video).setDuration(90000);
        video.seekTo(position);
        // The shadow never prepares by itself, so firing the prepared listener stands for the
        // player getting ready. The position is seeked before it fires.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        idle(1);
    }

    /** OK on the small window: full screen, where the period list shows once the periods are fresh and hides 5 s later. */
    private void fullScreen() {
        // idle(6) outlasts the list's 5 s hide, so later keys reach the player and not the list.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("the period list", () -> ShadowDialog.getLatestDialog() instanceof SectionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        idle(6);
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be read this way.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int shown(View item, int id) {
        return item.findViewById(id).getVisibility();
    }

    private static List<TextView> answers(Dialog exercise) {
        List<TextView> answers = new ArrayList<>();
        for (int id : new int[]{R.id.dialog_exercise_textview_answer_a, R.id.dialog_exercise_textview_answer_b,
                R.id.dialog_exercise_textview_answer_c, R.id.dialog_exercise_textview_answer_d})
            answers.add(exercise.findViewById(id));
        return answers;
    }

    /** A field of the stand-in's current answer for the n-th period of the junior course. */
    private int periodField(int index, String field) {
        // Reads the field from data[index] of the junior course's period list. syllabus comes back
        // in whole seconds, as the comparisons with 20, 25 and 30 show.
        return JSON.parseObject(post("/lesson/listPeriod", "curriculumId", "2")).getJSONArray("data")
                .getJSONObject(index).getIntValue(field);
    }

    /** Today's learn time of the junior course in the stand-in's personal stats (seconds). */
    private int learnTimeToday() {
        JSONArray days = JSON.parseObject(post("/personal/home", "curriculumId", "2")).getJSONObject("data")
                .getJSONArray("situation");
        // Reads learnTime from the last entry of situation, an int of seconds, so five seconds of
        // play compares as 5.
        return days.getJSONObject(days.size() - 1).getIntValue("learnTime");
    }

    /** A remote key to the home screen's front window: the dialog it shows last, else its own. */
    private void key(int keyCode) {
        press(controller.get(), keyCode);
    }
}
