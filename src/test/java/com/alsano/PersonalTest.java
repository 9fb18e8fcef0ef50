/*
 * Exercises the personal centre and the exam result screens under Robolectric. It covers the login
 * redirect, the stats per course tab, the rank list, the parental QR dialog, the guide clip,
 * red-packet and exam records, logout, the star and remark rules for scores, and the seven-day
 * learn-time chart. Most tests go home, sign in, submit data to the server, open PersonalActivity
 * and then poll with waitFor, because answers arrive asynchronously. Each test runs in a half-hour
 * time zone, and the saved default is put back afterwards.
 */
package com.alsano;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.activity.exercise.ListDetailActivity;
import com.activity.exercise.ResultActivity;
import com.activity.personal.PersonalActivity;
import com.activity.personal.RedBagNotesActivity;
import com.activity.personal.TestNotesActivity;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.LoginActivity;
import com.alsano.bean.AuthBean;
import com.alsano.data.LocalStore;
import com.alsano.data.UserDataManager;
import com.alsano.qisuen.R;
import com.alsano.widget.BindDialog;
import com.alsano.widget.GuideDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: J16 personal centre and J17 exam result, for a box whose user is logged in. */
public class PersonalTest extends AppHarness {

    /** The box's clock is set to a zone whose offset is not whole hours: the times shown must not move with it. */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Asia/Kolkata is UTC+5:30, so a duration formatted through the local zone would come out half
     * an hour off.
     */
    @Before
    public void halfHourZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    /**
     * Restores the default captured when the test instance was built, so later tests in the same
     * JVM see the original zone.
     */
    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    /**
     * Logged out, the personal icon starts LoginActivity. After sign-in and a primary exam, the
     * primary tab shows the exam's counts and score, rank 4 and a time, plus a top-five rank list.
     * Moving onto a tab selects it, and a slow repeated request must still end on primary.
     */
    @Test
    public void personalIconAsksForLoginFirstThenShowsTheFocusedCoursesStats() {
        HomeActivity home = home();
        click(home.findViewById(R.id.activity_home_imageview_personalcenter));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // a primary exam: 8 of 10 right in 120 s
        submit("/data/examData", "curriculumId", "1", "score", "80", "time", "120",
                "correctIds", "1011,1012,1013,1021,1022,1023,1031,1032", "mistakeIds", "1033,1041",
                "correctIds4Ju", "", "mistakeIds4Ju", "");
        PersonalActivity personal = personal(home);
        // The head leaves the logged-out default once the user's picture loads. The background
        // needs only some drawable.
        waitFor("head and background", () -> res(personal, R.id.activity_personal_imageview_head) != R.drawable.ic_loginout_default
                && ((ImageView) personal.findViewById(R.id.activity_personal_imageview_background)).getDrawable() != null);
        assertEquals("小奇同学", text(personal, R.id.activity_personal_textview_name));
        assertEquals("V:1", text(personal, R.id.activity_personal_textview_version));
        // Primary stats after the exam: 8 mastered and 2 mistaken words, as listed in correctIds
        // and mistakeIds, with score 80.
        assertStats(personal, "¥0", "8", "2", "80", "4", "00:12");
        // date1 is six days ago and date7 is today, both in MM-dd, so the chart's labels run from
        // oldest to newest.
        assertEquals(day(6), text(personal, R.id.activity_personal_textview_date1));
        assertEquals(day(0), text(personal, R.id.activity_personal_textview_date7));
        // five others and this user (fourth): the top five, each with its mark
        RecyclerView rank = personal.findViewById(R.id.activity_personal_recyclerview);
        // Six users exist but only five rows show. This user is fourth and carries the fourth
        // mark.
        waitFor("the rank list", () -> rank.getChildCount() == 5);
        String[] names = {"乐乐", "天天", "朵朵", "小奇同学", "豆豆"};
        int[] marks = {R.drawable.ic_rank_1, R.drawable.ic_rank_2, R.drawable.ic_rank_3, R.drawable.ic_rank_4, R.drawable.ic_rank_5};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], text(rank.getChildAt(i).findViewById(R.id.item_rank_textview_name)));
            assertEquals(marks[i], res(rank.getChildAt(i).findViewById(R.id.item_rank_imageview_rank)));
        }
        assertEquals("00:12", text(rank.getChildAt(3).findViewById(R.id.item_rank_textview_time)));

        // the remote: from the parental control button down to the tabs, then along them
        focusWindow(personal);
        // After the window gains focus, the parental control button holds the focus.
        assertTrue(personal.findViewById(R.id.activity_personal_textview_parentcontrol).isFocused());
        // Two lefts and an up reach the primary tab. Right then selects junior, whose stats load
        // on their own.
        press(personal, KeyEvent.KEYCODE_DPAD_LEFT);
        press(personal, KeyEvent.KEYCODE_DPAD_LEFT);
        press(personal, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(personal.findViewById(R.id.activity_personal_textview_primary).isSelected());
        press(personal, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(personal.findViewById(R.id.activity_personal_textview_junior).isSelected());
        waitFor("the junior stats", () -> text(personal, R.id.activity_personal_textview_rank).equals("6"));
        assertStats(personal, "¥0", "0", "0", "0", "6", "00:00");
        // over a slow network: the focus on a tab, then OK on it; the second request's answer comes
        server.slow("/personal/home", 1000);
        // Each /personal/home answer is held 1000 ms. Moving left onto primary asks once, and OK
        // asks again. The stats must end as primary's.
        press(personal, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("the primary stats again", () -> text(personal, R.id.activity_personal_textview_rank).equals("4"));
        assertStats(personal, "¥0", "8", "2", "80", "4", "00:12");
    }

    @Test
    public void personalCentreOpensParentalControlGuideRedPacketsTestNotesAndLogsOut() {
        HomeActivity home = home();
        signIn();
        // a passed period with a red packet, its packet deposited, and a primary exam
        submit("/data/exerciseData", "periodId", "102", "score", "100", "correctIds", "1021,1022,1023", "mistakeIds", "");
        submit("/operation/deposit", "periodId", "102");
        submit("/data/examData", "curriculumId", "1", "score", "90", "time", "50",
                "correctIds", "1011,1012,1013,1021,1022,1023,1031,1032,1033", "mistakeIds", "1041",
                "correctIds4Ju", "", "mistakeIds4Ju", "");
        PersonalActivity personal = personal(home);

        click(personal.findViewById(R.id.activity_personal_textview_parentcontrol));
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindDialog && bind.isShowing());
        ImageView qr = bind.findViewById(R.id.dialog_bind_imageview_qr);
        // The QR loads asynchronously. Once it shows, the message text is gone.
        waitFor("the parental QR", () -> qr.getDrawable() != null);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.dialog_bind_textview_message).getVisibility());
        press(bind, KeyEvent.KEYCODE_BACK);
        assertFalse(bind.isShowing());

        click(personal.findViewById(R.id.activity_personal_layout_guide));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        VideoView video = guide.findViewById(R.id.dialog_guide_videoview);
        assertEquals(FILES + "video/learn-guide.mp4", shadowOf(video).getVideoURIString());
        // Ending the clip closes the guide at once, with no idle needed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(guide.isShowing());

        click(personal.findViewById(R.id.activity_personal_layout_redbag));
        RedBagNotesActivity redBag = follow(personal, RedBagNotesActivity.class);
        // The wallet text reads ¥1 right after the activity opens, before its record list arrives.
        assertEquals("¥1", text(redBag, R.id.activity_redbagnotes_textview_money));
        RecyclerView notes = redBag.findViewById(R.id.activity_redbagnotes_recyclerview);
        waitFor("the red packet record", () -> notes.getChildCount() == 1);
        assertEquals("存红包", text(notes.getChildAt(0).findViewById(R.id.item_redbagnotes_status)));
        assertEquals("+1元", text(notes.getChildAt(0).findViewById(R.id.item_redbagnotes_money)));
        press(redBag, KeyEvent.KEYCODE_BACK);
        assertTrue(redBag.isFinishing());

        server.failNext("/personal/listExam", "page");   // a gateway's error page first: asked again 2 s later
        click(personal.findViewById(R.id.activity_personal_layout_test));
        TestNotesActivity testNotes = follow(personal, TestNotesActivity.class);
        assertEquals("小学测试题", text(testNotes, R.id.activity_testnotes_textview_lesson));
        RecyclerView exams = testNotes.findViewById(R.id.activity_testnotes_recyclerview);
        // idle inside the poll lets the 2 s retry after the error page come due.
        waitFor("the exam record", () -> {
            idle(1);
            return exams.getChildCount() == 1;
        });
        View exam = exams.getChildAt(0);
        assertEquals("90", text(exam.findViewById(R.id.item_testnotes_textvie_score)));
        assertEquals("9", text(exam.findViewById(R.id.item_testnotes_textvie_right)));
        assertEquals("1", text(exam.findViewById(R.id.item_testnotes_textvie_error)));
        assertEquals("00:50", text(exam.findViewById(R.id.item_testnotes_textvie_time)));
        press(testNotes, KeyEvent.KEYCODE_BACK);

        click(personal.findViewById(R.id.activity_personal_textview_exit));
        waitFor("the logout", () -> personal.isFinishing());
        // Logout shows in the stored Local1_Auth, whose isLogined turns false.
        assertFalse(LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class).data.isLogined);
    }

    @Test
    public void resultShowsTheExamAndItsDetailTheWrongAnswers() {
        HomeActivity home = home();
        signIn();
        // a junior exam: 9 of 10 right
        submit("/data/examData", "curriculumId", "2", "score", "90", "time", "80",
                "correctIds", "2011,2012,2013,2014,2021,2022,2023,2024,2031", "mistakeIds", "2032",
                "correctIds4Ju", "", "mistakeIds4Ju", "");
        // Lets the session poll after the submit, then waits until the session holds the new exam
        // id.
        idle(5);
        waitFor("the session's exam", () -> UserDataManager.getInstance().getLoginData().examId != 0);
        // as the session's result dialog starts it
        Intent intent = new Intent(home, ResultActivity.class);
        intent.putExtra("Activity_Intent", String.valueOf(UserDataManager.getInstance().getLoginData().examId));
        // Holding the overview 2 s leaves time for an OK before any data exists.
        server.slow("/personal/examOverview", 2000);
        ResultActivity result = launch(ResultActivity.class, intent);
        focusWindow(result);
        press(result, KeyEvent.KEYCODE_DPAD_CENTER);   // OK on the focused detail before the overview came: nothing yet
        waitFor("the overview", () -> !text(result, R.id.activity_erciseresult_textview_score).isEmpty());
        waitFor("the head", () -> res(result, R.id.activity_erciseresult_imageview_head) != R.drawable.ic_loginout_default);
        assertEquals("小奇同学", text(result, R.id.activity_erciseresult_textview_nickname));
        assertEquals("90", text(result, R.id.activity_erciseresult_textview_score));
        // Score 90 gives ic_star_80 and no colour bar, following the tens rule that the next test
        // checks.
        assertEquals(R.drawable.ic_star_80, res(result, R.id.activity_erciseresult_imageview_star));
        assertEquals(View.INVISIBLE, result.findViewById(R.id.activity_erciseresult_layout_colourbar).getVisibility());
        assertEquals("掌握得非常好,继续保持!", text(result, R.id.activity_erciseresult_textview_remark));

        // the remote: detail has the focus
        focusWindow(result);
        press(result, KeyEvent.KEYCODE_DPAD_CENTER);
        ListDetailActivity detail = follow(result, ListDetailActivity.class);
        assertEquals("初中单词模拟测试", text(detail, R.id.activity_exercisedetail_textview_title));
        RecyclerView wrong = detail.findViewById(R.id.activity_exercisedetail_recyclerview);
        waitFor("the wrong answers", () -> wrong.getChildCount() == 1);
        // Only the mistaken word 2032 is listed, with its meaning.
        assertEquals("famous", text(wrong.getChildAt(0).findViewById(R.id.item_testdetail_textview_word)));
        assertEquals("著名的", text(wrong.getChildAt(0).findViewById(R.id.item_testdetail_textview_mean)));
        assertEquals(R.drawable.ic_test_error, res(wrong.getChildAt(0).findViewById(R.id.item_testdetail_imageview_result)));
    }

    @Test
    public void starsGoByTensTheBarOnlyAtHundredAndTheRemarkDarkensFromSixty() {
        pickFirstCover();
        int[] scores = {100, 99, 60, 59, 10, 9};
        int[] stars = {R.drawable.ic_star_90, R.drawable.ic_star_80, R.drawable.ic_star_50, R.drawable.ic_star_40,
                R.drawable.ic_star_0, R.drawable.ic_star_00};
        for (int score : scores)
            submit("/data/examData", "curriculumId", "1", "score", String.valueOf(score), "time", "60",
                    "correctIds", "", "mistakeIds", "", "correctIds4Ju", "", "mistakeIds4Ju", "");
        for (int i = 0; i < scores.length; i++) {
            ResultActivity result = launch(ResultActivity.class,
                    new Intent(app, ResultActivity.class).putExtra("Activity_Intent", String.valueOf(i + 1)));
            waitFor("the overview", () -> !text(result, R.id.activity_erciseresult_textview_score).isEmpty());
            String what = "score " + scores[i];
            assertEquals(what, stars[i], res(result, R.id.activity_erciseresult_imageview_star));
            assertEquals(what, i == 0 ? View.VISIBLE : View.INVISIBLE,
                    result.findViewById(R.id.activity_erciseresult_layout_colourbar).getVisibility());
            View remark = result.findViewById(R.id.activity_erciseresult_layout_remark);
            TextView remarkText = result.findViewById(R.id.activity_erciseresult_textview_remark);
            boolean passed = scores[i] >= 60;
            // getCreatedFromResId names the background resource the remark was given.
            assertEquals(what, passed ? R.drawable.bg_remark_1 : R.drawable.bg_remark_0, shadowOf(remark.getBackground()).getCreatedFromResId());
            // A passed remark uses the dark text colour #342E07, and any other uses white.
            assertEquals(what, passed ? Color.parseColor("#342E07") : Color.WHITE, remarkText.getCurrentTextColor());
        }
    }

    /**
     * 7000 s of primary learning today is about 117 minutes, over the 100-minute cap. Today's bar
     * is drawn full, with top 0, while the six empty days sit at the bottom with top equal to the
     * chart's height.
     */
    @Test
    public void chartCapsADayAtHundredMinutesAndAnEmptySituationStillHasSevenDays() {
        HomeActivity home = home();
        signIn();
        // almost two hours of primary lessons today
        submit("/data/learnTimeData", "periodId", "101", "time", "7000");
        PersonalActivity personal = personal(home);
        ShadowLegacyCanvas bars = draw(personal);
        // The legacy canvas shadow records each drawRect call, which gives seven, one for each
        // day.
        assertEquals(7, bars.getRectPaintHistoryCount());
        ViewGroup form = personal.findViewById(R.id.activity_personal_layout_form);
        float height = form.getChildAt(0).getHeight();
        assertTrue(height > 0);
        // An empty day's bar starts at the full height, so it has no height of its own.
        for (int i = 0; i < 6; i++)
            assertEquals(height, bars.getDrawnRect(i).top, 0.01f);
        assertEquals(0f, bars.getDrawnRect(6).top, 0.01f);

        // a course without any learning days: seven empty days, no dates left from the last course
        server.setSituationDays(0);
        server.failNext("/personal/home", "page");   // a gateway's error page first: asked again 5 s later
        click(personal.findViewById(R.id.activity_personal_textview_junior));
        // Each poll lets a second pass, so the 5 s retry after the error page comes due.
        waitFor("the junior stats", () -> {
            idle(1);
            return text(personal, R.id.activity_personal_textview_date7).isEmpty();
        });
        assertEquals("", text(personal, R.id.activity_personal_textview_date1));
        bars = draw(personal);
        assertEquals(7, bars.getRectPaintHistoryCount());
        for (int i = 0; i < 7; i++)
            assertEquals(height, bars.getDrawnRect(i).top, 0.01f);
    }

    // ------------------------------------------------------------------ helpers

    /** Welcome → first cover, then home, logged out, with its courses and the session's first answer. */
    private HomeActivity home() {
        pickFirstCover();
        HomeActivity home = launch(HomeActivity.class, null);
        // Both the course list and the session's first login data must be present before a test
        // clicks anything.
        waitFor("the courses and the session", () -> UserDataManager.getInstance().getCurriculums() != null
                && UserDataManager.getInstance().getLoginData() != null);
        return home;
    }

    /** A phone scans the login QR; the session's next poll brings it home. */
    private void signIn() {
        server.signIn();
        // idle(5) lets the session's poll run after the scan. Then both the stored auth and the
        // session must show the login.
        idle(5);
        waitFor("the login", () -> LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class).data.isLogined);
        waitFor("the session's login", () -> !UserDataManager.getInstance().getLoginData().isLoginOut());
    }

    private static void assertStats(PersonalActivity personal, String wallet, String mastered, String mistakes,
                                    String score, String rank, String time) {
        // Compares all six stat texts at once, so a tab switch that leaves any field from the
        // other course fails.
        assertEquals(wallet, text(personal, R.id.activity_personal_textview_redbag));
        assertEquals(mastered, text(personal, R.id.activity_personal_textview_handword));
        assertEquals(mistakes, text(personal, R.id.activity_personal_textview_errorword));
        assertEquals(score, text(personal, R.id.activity_personal_textview_score));
        assertEquals(rank, text(personal, R.id.activity_personal_textview_rank));
        assertEquals(time, text(personal, R.id.activity_personal_textview_time));
    }

    /** Draws the 7-day chart and returns what it drew. */
    private static ShadowLegacyCanvas draw(PersonalActivity personal) {
        View chart = ((ViewGroup) personal.findViewById(R.id.activity_personal_layout_form)).getChildAt(0);
        // Math.max(1, …) keeps the bitmap at least 1×1, because Bitmap.createBitmap rejects a zero
        // width or height when the chart has not been laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Shadow.extract yields the canvas shadow. In legacy graphics mode it is a
        // ShadowLegacyCanvas, whose drawing history the tests read.
        return (ShadowLegacyCanvas) (ShadowCanvas) Shadow.extract(canvas);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String day(int daysAgo) {
        // LocalDate.now uses the default zone set in halfHourZone, so the expected labels come
        // from the same clock the screen uses.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MM-dd"));
    }
}
