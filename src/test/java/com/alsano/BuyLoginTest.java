package com.alsano;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.activity.exercise.ResultActivity;
import com.activity.lesson.PrimaryActivity;
import com.activity.personal.PersonalActivity;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.LoginActivity;
import com.alsano.activity.UpdateActivity;
import com.alsano.activity.WelcomeActivity;
import com.alsano.activity.WordsActivity;
import com.alsano.bean.AuthBean;
import com.alsano.bean.LoginStatus;
import com.alsano.callback.LoginStatusListener;
import com.alsano.data.LocalStore;
import com.alsano.data.UserDataManager;
import com.alsano.device.UserSessionManager;
import com.alsano.qisuen.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 buying, J8 login and logout, J9 session watch. */
public class BuyLoginTest extends AppHarness {

    /**
     * Set by home(); the buying test pauses and resumes home through it while the login page is in
     * front, as the system would when another activity covers it.
     */
    private ActivityController<HomeActivity> homeScreen;

    @Test
    public void homeBuyLogsInFirstAndUnlocksOncePaid() {
        HomeActivity home = home(false);
        click(home.findViewById(R.id.activity_home_imageview_thinkingjunior));   // full screen, free-lesson bar
        click(home.findViewById(R.id.activity_home_imageview_oktobuy));
        // The buy dialog is found by its title text among the shown dialogs, so an assertion fails
        // here if buying opened nothing.
        Dialog buy = showing("初中单词");
        assertEquals("现价:¥129.0", text(buy.findViewById(R.id.dialog_buy_textview_currentprice)));
        assertEquals("原价:¥259.0", text(buy.findViewById(R.id.dialog_buy_textview_originalprice)));
        ImageView qr = buy.findViewById(R.id.dialog_buy_imageview_qr);
        // The QR picture arrives asynchronously, so the test waits for a drawable rather than
        // asserting one at once.
        waitFor("the pay QR", () -> qr.getDrawable() != null);

        // Buying while logged out also starts the login page; follow fails unless LoginActivity is
        // the next started activity.
        LoginActivity login = follow(home, LoginActivity.class);   // logged out: login first
        // Home is paused as it would be under the login page, so the resume below checks that the
        // buy dialog outlives the page.
        homeScreen.pause();
        server.signIn();
        // Five seconds on the clock reach the session's next poll, which brings the logged-in
        // state to the login page.
        idle(5);
        waitFor("the logged-in user", () -> "小奇同学".equals(text(login.findViewById(R.id.activity_login_textview_nickname))));
        // Two more seconds let the login page's delayed close run.
        idle(2);
        assertTrue("the login page closes after 2 s", login.isFinishing());
        homeScreen.resume();
        assertTrue(buy.isShowing());

        // One 3 s purchase check with nothing paid: the dialog must stay and the junior image must
        // keep its locked drawable.
        poll3s();                                                  // unpaid stays locked
        assertTrue(buy.isShowing());
        assertEquals(R.drawable.sl_lesson_nobuy_junior, res(home, R.id.activity_home_imageview_thinkingjunior));
        server.markPaid(1, 2);
        idle(3);
        waitFor("the purchase to be spotted", () -> !buy.isShowing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        waitFor("the course to unlock",
                () -> res(home, R.id.activity_home_imageview_thinkingjunior) == R.drawable.sl_lesson_buy_junior);
    }

    @Test
    public void freePeriodEndAsksToBuyUntilTheCourseIsPaid() {
        HomeActivity home = home(true);
        VideoView video = home.findViewById(R.id.activity_home_videoview);
        // The completion listener is called by hand to end the video at once; with the course
        // unpaid, home answers with the buy dialog.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Dialog buy = showing("初中单词");
        // peekNextStartedActivity leaves any intent queued, so this only checks that no login page
        // was asked for.
        assertNull("logged in: no login page", shadowOf(home).peekNextStartedActivity());
        // Two rounds of the 3 s check, both unpaid.
        poll3s();
        poll3s();
        assertTrue("unpaid stays locked", buy.isShowing());

        server.markPaid(1, 2);
        idle(3);
        waitFor("the purchase to be spotted", () -> !buy.isShowing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        waitFor("the course to unlock",
                () -> res(home, R.id.activity_home_imageview_thinkingjunior) == R.drawable.sl_lesson_buy_junior);
        // With the course paid, the same completion starts WordsActivity instead of the dialog;
        // getNextStartedActivity takes that intent off the queue.
        shadowOf(video).getOnCompletionListener().onCompletion(null);   // paid: on to the practice
        assertFalse(buy.isShowing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lockedNextLevelIsBoughtInPrimary() {
        HomeActivity home = home(true);
        // A practice result is stored first, as the app's own screens would send it, and the test
        // then expects a level-up card at adapter position 3.
        submit("/data/exerciseData", "periodId", "103", "score", "80", "time", "60", "correctIds", "", "mistakeIds", "");
        click(home.findViewById(R.id.activity_home_imageview_thinkingprimary));
        PrimaryActivity primary = follow(home, PrimaryActivity.class);
        RecyclerView cards = primary.findViewById(R.id.activity_primary_recyclerview_word);
        // findViewHolderForAdapterPosition returns null until that position is laid out, so this
        // also waits for the list's data.
        waitFor("the level-up card", () -> cards.findViewHolderForAdapterPosition(3) != null);
        click(cards.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_primary_layout_levelup));
        Dialog buy = showing("小学单词 二级");
        assertEquals("现价:¥19.9", text(buy.findViewById(R.id.dialog_buy_textview_currentprice)));
        assertEquals("原价:¥39.0", text(buy.findViewById(R.id.dialog_buy_textview_originalprice)));
        assertNull("logged in: no login page", shadowOf(primary).peekNextStartedActivity());
        poll3s();
        assertTrue("unpaid stays locked", buy.isShowing());

        server.markPaid(2, 12);
        idle(3);
        waitFor("the purchase to be spotted", () -> !buy.isShowing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // After payment the list reloads with the next level, recognised by the first card's text
        // prefix.
        waitFor("the next level's lessons", () -> {
            RecyclerView.ViewHolder first = cards.findViewHolderForAdapterPosition(0);
            return first != null && text(first.itemView.findViewById(R.id.item_primary_textview_word)).startsWith("第4课");
        });
    }

    @Test
    public void loginShowsTheUserAndLogoutTurnsTheSessionLoggedOut() {
        // The course is paid before home starts, so after login home must show the bought drawable
        // without any buy dialog.
        server.markPaid(1, 2);
        HomeActivity home = home(false);
        click(home.findViewById(R.id.activity_home_imageview_personalcenter));
        LoginActivity login = follow(home, LoginActivity.class);
        View qrView = login.findViewById(R.id.activity_login_layout_login_in);
        ImageView qr = login.findViewById(R.id.activity_login_imageview_login);
        // The QR layout is visible while logged out and goes GONE once the user is shown.
        assertEquals(View.VISIBLE, qrView.getVisibility());
        waitFor("the login QR", () -> qr.getDrawable() != null);

        server.signIn();
        idle(5);
        waitFor("the logged-in user", () -> "小奇同学".equals(text(login.findViewById(R.id.activity_login_textview_nickname))));
        assertEquals(View.GONE, qrView.getVisibility());
        ImageView head = login.findViewById(R.id.activity_login_imageview_head);
        // The head starts with the default drawable; a different created-from resource shows that
        // the loaded picture replaced it.
        waitFor("the round head image", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.ic_loginout_default);
        waitFor("home to show the bought course",
                () -> res(home, R.id.activity_home_imageview_thinkingjunior) == R.drawable.sl_lesson_buy_junior);

        // Logging out must store the auth as not logged in with accessToken back to registToken,
        // bring the QR back and relock home's course.
        click(login.findViewById(R.id.activity_login_imageview_loginout));
        waitFor("the QR again", () -> qrView.getVisibility() == View.VISIBLE);
        AuthBean auth = LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class);
        assertFalse(auth.data.isLogined);
        assertEquals(auth.data.registToken, auth.data.accessToken);
        assertEquals(R.drawable.sl_lesson_nobuy_junior, res(home, R.id.activity_home_imageview_thinkingjunior));
        // No registration has been logged so far; the second scan below must make home log one.
        assertFalse(registered());

        server.signIn();
        idle(5);
        waitFor("home to register again at the next login", this::registered);
    }

    @Test
    public void sessionWatchPollsEveryFiveSecondsAndOffersTheUpdate() {
        HomeActivity home = home(false);
        server.setVersion(2, false);
        // Aligning the clock with a poll's answer makes the 4900 ms and 100 ms steps below fall
        // just before and exactly at the next 5 s poll.
        sessionAnswer();                                        // the clock at a poll's answer, as the 5 s count from it
        List<LoginStatus> heard = new ArrayList<>();
        LoginStatusListener ear = status -> {                    // each answer once (a tick repeats the last one)
            if (heard.isEmpty() || heard.get(heard.size() - 1) != status)
                heard.add(status);
        };
        UserSessionManager.getInstance().addListener(ear);      // hears the last answer at once
        // The count after the immediate replay, so only answers from later polls add to it.
        int first = heard.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        // settle gives any answer already on its way time to arrive, so the equality below proves
        // no poll ran before 5 s.
        settle();
        assertEquals("nothing new before 5 s", first, heard.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("the next answer", () -> heard.size() == first + 1);

        // Each pass is one 5 s poll; the loop asserts at most 20 answers and afterwards at least 5
        // since the first, bounding the retries before the dialog.
        while (find("发现新版本!") == null) {
            assertTrue("the update dialog within the retries", heard.size() < 20);
            poll(heard);
        }
        assertTrue("retries before the update dialog", heard.size() - first >= 5);
        Dialog update = showing("发现新版本!");
        click(update.findViewById(R.id.layout_exitexercise_textview_rightbtn));
        assertFalse(update.isShowing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // The update page gets the version answer as a JSON string extra.
        assertTrue(next.getStringExtra("Activity_Intent").contains("\"version\":2"));
    }

    @Test
    public void newExamResultOffersTheResultPage() {
        HomeActivity home = home(true);
        submit("/data/examData", "curriculumId", "2", "score", "80", "time", "60");
        idle(5);
        waitFor("the result dialog", () -> find("查看测试结果") != null);
        click(showing("查看测试结果").findViewById(R.id.layout_exerciseresult_textview_watch));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        // The extra is compared exactly as the app puts it into the intent.
        assertEquals("1", next.getStringExtra("Activity_Intent"));
    }

    @Test
    public void closedLoginPageNoLongerHearsTheSession() {
        HomeActivity home = home(false);
        click(home.findViewById(R.id.activity_home_imageview_personalcenter));
        ActivityController<LoginActivity> login = startNext(home, LoginActivity.class);
        // Destroying the login page must remove its session listener before the login arrives.
        login.pause().stop().destroy();
        server.signIn();
        idle(5);    // a listener left behind would touch the unbound page and throw here
        // Home keeps listening, so the stored auth still turns logged in.
        waitFor("home to hear the login",
                () -> LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class).data.isLogined);
    }

    /** An empty session answer is passed over; a logout right after it, with no session status in hand, still
     *  logs out, and an empty logout answer is asked again 3 s later. */
    @Test
    public void emptyAnswersLeaveSessionAndLogoutWorking() {
        PersonalActivity personal = personal(home(true));
        server.failNext("/login/userState", "empty");
        idle(5);
        waitFor("the empty session answer", () -> UserDataManager.getInstance().getLoginData() == null);

        server.failNext("/login/logout", "empty");
        // The exit click sends a logout that gets an empty answer; settle lets it arrive, and
        // three seconds on the clock reach the retry that lets the page finish.
        click(personal.findViewById(R.id.activity_personal_textview_exit));
        settle();
        idle(3);
        waitFor("the logout asked again", personal::isFinishing);
        assertFalse(LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class).data.isLogined);
    }

    // ------------------------------------------------------------------ helpers

    /** Welcome → first cover → countdown → home, optionally after a phone scan; returns once a lesson is on. */
    private HomeActivity home(boolean signedIn) {
        WelcomeActivity welcome = pickFirstCover();
        if (signedIn)
            server.signIn();
        // Ten seconds on the clock let the welcome countdown run out and start home.
        idle(10);
        homeScreen = startNext(welcome, HomeActivity.class);
        HomeActivity home = homeScreen.get();
        waitFor("the lesson", () -> text(home.findViewById(R.id.activity_home_textiview_lessonname)).length() > 0);
        // Only a signed-in run waits for the stored auth to turn logged in; a logged-out one
        // returns as soon as a lesson name shows.
        if (signedIn)
            waitFor("the login", () -> LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class).data.isLogined);
        return home;
    }

    private boolean registered() {
        // Scans every HomeActivity log line for the registration message, so one logged at any
        // time this test counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeActivity"))
            if (item.msg.equals("msg.what=11"))
                return true;
        return false;
    }

    /** Lets answers already on their way arrive, without moving the clock. */
    private static void settle() {
        // Wall-clock time, not the looper's clock: waitFor idles the main looper every 20 ms for
        // about 600 ms so network answers can be delivered without moving scheduled messages
        // forward.
        long end = System.currentTimeMillis() + 600;
        waitFor("600 ms", () -> System.currentTimeMillis() >= end);
    }

    /** Moves the clock on to the session's next poll, then lets its answer arrive there (over https it can take
     *  longer than a step of the clock). */
    private static void sessionAnswer() {
        // Compared by identity below, since a new answer stores a new object even when its
        // contents match.
        LoginStatus.Data last = UserDataManager.getInstance().getLoginData();
        int asked = polls();
        // Steps 100 ms at a time until a new poll is logged, so the clock stops at that poll
        // rather than past it.
        while (polls() == asked)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("the session answer", () -> UserDataManager.getInstance().getLoginData() != last);
    }

    private static int polls() {
        int polls = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserSessionManager"))
            if (item.msg.equals("msg.what=0"))
                polls++;
        return polls;
    }

    /** One round of the buy dialog's 3 s purchase check. */
    private static void poll3s() {
        // Three seconds reach the next check; settle then lets its network answer arrive.
        idle(3);
        settle();
    }

    /** One round of the session's 5 s poll, until its answer reached the listeners. */
    private static void poll(List<LoginStatus> heard) {
        int before = heard.size();
        // Five seconds reach the next poll; the wait lasts until the listener has recorded a new
        // distinct status.
        idle(5);
        waitFor("the session answer", () -> heard.size() > before);
    }

    private static Dialog showing(String text) {
        Dialog dialog = find(text);
        assertNotNull("a dialog showing " + text, dialog);
        return dialog;
    }

    private static Dialog find(String text) {
        // Only showing dialogs with a window are searched, and the first match in Robolectric's
        // shown order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.getWindow() != null && holds(dialog.getWindow().getDecorView(), text))
                return dialog;
        return null;
    }

    private static boolean holds(View view, String text) {
        // Depth-first through the view tree, matching a TextView whose whole text equals the given
        // string.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (holds(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
