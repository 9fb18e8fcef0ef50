/*
 * Robolectric tests that drive the primary course screen with remote-control key presses against
 * the content server from the shared harness. Each test sets up its state through openPrimary.
 * That helper signs in, marks the course paid and posts period scores as asked, then opens the
 * home screen and follows its icon to the course screen. The tests then read card views, focus and
 * dialogs from that screen. The screen's controller is kept in a field so a test can pause and
 * restart it around another activity. The @After hook puts back the default time zone that one
 * test changes.
 */
package com.alsano;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.activity.lesson.PrimaryActivity;
import com.alibaba.fastjson.JSON;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.LoginActivity;
import com.alsano.activity.WordsActivity;
import com.alsano.bean.EventBean;
import com.alsano.helper.AppInitHelper;
import com.alsano.qisuen.R;
import com.alsano.widget.BuyDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job J12: the primary course (levels, period cards, play, practice, buying a level). */
public class PrimaryTest extends AppHarness {

    /**
     * Default zone captured when the test instance is built, before any test body changes it, so
     * zoneBack can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void primaryCourseByRemote() {
        // With an offset of five and a half hours, any zone shift in how positions are formatted
        // would change the minutes and seconds asserted below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));    // half an hour off whole hours: times keep
        PrimaryActivity primary = openPrimary(true, true);
        RecyclerView levels = primary.findViewById(R.id.activity_primary_recyclerview_level);
        assertEquals("一级", text(levels.getChildAt(0).findViewById(R.id.item_level_textview)));
        assertEquals("三级", text(levels.getChildAt(2).findViewById(R.id.item_level_textview)));
        // The first level starts selected, and the first card has focus on its open layout.
        assertTrue(levels.getChildAt(0).findViewById(R.id.item_level_textview).isSelected());
        assertEquals(card(primary, 0).findViewById(R.id.item_primary_layout_unlock), focus(primary));
        // The fourth card is the level-up card, offering the next level instead of a period.
        assertEquals("升级到\n二级", text(card(primary, 3).findViewById(R.id.item_primary_textview_levelup)));
        assertEquals(R.drawable.bg_primary_level_1, res(primary.findViewById(R.id.activity_primary_imageview_bg_1)));
        ImageView lessonBackground = primary.findViewById(R.id.activity_primary_imageview_background);
        ImageView cover = primary.findViewById(R.id.activity_primary_imageview_defaultcover);
        // Both images load asynchronously, so the test polls until the background has a drawable
        // and the cover no longer shows the placeholder shape.
        waitFor("the theme's lesson background and the course cover", () ->
                lessonBackground.getDrawable() != null && res(cover) != R.drawable.rect_home_advert);
        // RIGHT lands on the second card's locked layout; LEFT then returns so that OK plays the
        // first period.
        press(primary, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(card(primary, 1).findViewById(R.id.item_primary_layout_lock), focus(primary));
        press(primary, KeyEvent.KEYCODE_DPAD_LEFT);

        // OK plays the period; the progress dialog seeks 5 s a key; BACK commits the position and shows the cards
        press(primary, KeyEvent.KEYCODE_DPAD_CENTER);
        View board = primary.findViewById(R.id.activity_personal_layout_level);
        VideoView video = primary.findViewById(R.id.activity_primary_videoview);
        assertEquals(View.GONE, board.getVisibility());
        assertEquals("http://203.0.113.10/files/video/p101.mp4", shadowOf(video).getVideoURIString());
        // A duration of 90000 ms reads as 01:30; onPrepared is fired by hand as the player would
        // fire it once the stream is ready.
        shadowOf(video).setDuration(90000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(20000);
        idle(1);
        // From 20000 ms, two RIGHT presses end at 25000, so by these assertions the first one only
        // opens the progress dialog and the second seeks one 5 s step.
        press(primary, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(primary, KeyEvent.KEYCODE_DPAD_RIGHT);
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.layout_progress_textview_time);
        assertTrue(text(time).endsWith(" / 01:30"));
        idle(1);
        assertEquals(25000, video.getCurrentPosition());
        assertEquals("00:25 / 01:30", text(time));
        // Each LEFT steps back 5 s: 25000 - 2 × 5000 = 15000.
        press(primary, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(1);
        assertEquals(15000, video.getCurrentPosition());
        idle(3);
        press(primary, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, board.getVisibility());
        // The server keeps the committed position in seconds, so 15000 ms becomes 15.
        waitFor("the position committed", () ->
                JSON.parseObject(post("/login/userState")).getJSONObject("data").getJSONObject("finalLearn").getIntValue("time") == 15);

        // the practice button (UP, OK) opens the words of the period; passing it reloads the cards with the score
        waitFor("the card focused again", () -> focus(primary) == card(primary, 0).findViewById(R.id.item_primary_layout_unlock));
        press(primary, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        WordsActivity words = follow(primary, WordsActivity.class);
        // The practice screen gets its period as JSON in the intent extra; 101 is the first
        // period.
        assertEquals(101, JSON.parseObject(words.getIntent().getStringExtra("Activity_Intent")).getIntValue("id"));
        idle(6);
        waitFor("the practice", () -> words.findViewById(R.id.fragment_words_practice_layout_answer) != null);
        // The score reaches the server before the end event fires, so the reload that follows the
        // event finds 100 for period 101.
        post("/data/exerciseData", "periodId", "101", "score", "100", "correctIds", "1011,1012,1013", "mistakeIds", "");
        EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisResult, "100"));   // the practice's end, once its score is in
        waitFor("the score page", () -> words.findViewById(R.id.fragment_words_done_textview_next) != null);
        words.findViewById(R.id.fragment_words_done_textview_next).performClick();
        // A score of 100 is drawn as one image on score0, unlike the split digits of two-digit
        // scores.
        waitFor("the cards with the new score", () -> res(card(primary, 0).findViewById(R.id.item_primary_imageview_score0)) == R.drawable.ic_number_100);
        // Once the first period is passed, focus moves on to the second card, which is now open.
        assertEquals(card(primary, 1).findViewById(R.id.item_primary_layout_unlock), focus(primary));

        // UP twice reaches the levels; RIGHT opens the next level with its background
        press(primary, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The second level starts at period 4, so the level switch is confirmed by the first
        // card's text.
        waitFor("the second level's cards", () -> "第4课 jump · kite · lion".equals(text(card(primary, 0).findViewById(R.id.item_primary_textview_word))));
        assertEquals(R.drawable.bg_primary_level_2, res(primary.findViewById(R.id.activity_primary_imageview_bg_1)));
    }

    @Test
    public void cardOpensOnAPassedPreviousOrItsOwnScoreAndShowsItsDigits() {
        // Period 101 scored 57, too low to pass, and period 102 scored 7.
        PrimaryActivity primary = openPrimary(true, true, 101, 57, 102, 7);
        // 57 splits into the digit images 5 and 7 on score1 and score2.
        assertEquals(R.drawable.ic_number_5, res(card(primary, 0).findViewById(R.id.item_primary_imageview_score1)));
        assertEquals(R.drawable.ic_number_7, res(card(primary, 0).findViewById(R.id.item_primary_imageview_score2)));
        View second = card(primary, 1);   // previous failed, but scored itself
        assertEquals(View.VISIBLE, second.findViewById(R.id.item_primary_layout_unlock).getVisibility());
        // A one-digit score hides the tens image and shows only the units.
        assertEquals(View.GONE, second.findViewById(R.id.item_primary_imageview_score1).getVisibility());
        assertEquals(R.drawable.ic_number_7, res(second.findViewById(R.id.item_primary_imageview_score2)));
        View third = card(primary, 2);    // previous failed, nothing of its own
        assertEquals(View.VISIBLE, third.findViewById(R.id.item_primary_layout_lock).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.item_primary_layout_unlock).getVisibility());

        // the level-up card stays shut while its previous period is not passed
        card(primary, 3).findViewById(R.id.item_primary_layout_levelup).performClick();
        assertEquals("需要先通过上一关哦", ShadowToast.getTextOfLatestToast());
        // No buy dialog may be showing among all the dialogs shown, not just the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof BuyDialog && dialog.isShowing());
    }

    @Test
    public void unpaidCourseOpensOnlyTheFirstCardThenSellsTheLevel() {
        // Period 102 has a passing 80 here, yet its card stays locked because the course is not
        // paid.
        PrimaryActivity primary = openPrimary(false, false, 102, 80);
        assertEquals(card(primary, 0).findViewById(R.id.item_primary_layout_unlock), focus(primary));
        assertEquals(View.VISIBLE, card(primary, 1).findViewById(R.id.item_primary_layout_lock).getVisibility());

        // practice asks for a login first
        press(primary, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(LoginActivity.class.getName(), shadowOf(primary).getNextStartedActivity().getComponent().getClassName());

        // the free first period plays; at its end the level is offered (and a login asked for)
        press(primary, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        VideoView video = primary.findViewById(R.id.activity_primary_videoview);
        assertEquals("http://203.0.113.10/files/video/p101.mp4", shadowOf(video).getVideoURIString());
        // The lesson name bar is shown while a period plays.
        assertEquals(View.VISIBLE, primary.findViewById(R.id.activity_primary_layout_lessonname).getVisibility());
        // Ending the free period offers the level for sale and, since no one is signed in, also
        // starts the login screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuyDialog && buy.isShowing());
        // The dialog names the course and the level, split by a tab.
        assertEquals("小学单词\t一级", text(buy.findViewById(R.id.dialog_buy_textview_name)));
        assertEquals("现价:¥19.9", text(buy.findViewById(R.id.dialog_buy_textview_currentprice)));
        assertEquals(LoginActivity.class.getName(), shadowOf(primary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFromPracticeGivesTheFocusBackToTheCard() {
        PrimaryActivity primary = openPrimary(false, false);
        // While signed out, UP then OK on the practice button starts the login screen.
        press(primary, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<LoginActivity> login = startNext(primary, LoginActivity.class);
        // The course screen goes through pause and stop as it would behind the login screen, so
        // restart and resume below run its return path.
        primaryScreen.pause().stop();
        server.signIn();   // the phone scans the QR; the login screen closes
        // idle(1) inside the condition moves the clock on at each poll, so the login screen's own
        // checks get to run.
        waitFor("the login", () -> { idle(1); return login.get().isFinishing(); });
        login.pause().stop().destroy();
        primaryScreen.restart().resume();
        idle();
        assertEquals(card(primary, 0).findViewById(R.id.item_primary_layout_unlock), focus(primary));
        press(primary, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // Now signed in, the same keys open the practice screen.
        assertEquals(WordsActivity.class.getName(), shadowOf(primary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passedLevelGivesWayToTheNextOneBought() {
        server.markPaid(2, 12);   // the second level only; the course itself stays unpaid
        // Signed in, with the three periods of level one scored 80, 90 and 100, so level one
        // counts as passed and the screen opens on the bought second level.
        PrimaryActivity primary = openPrimary(true, false, 101, 80, 102, 90, 103, 100);
        waitFor("the second level's cards", () -> "第4课 jump · kite · lion".equals(text(card(primary, 0).findViewById(R.id.item_primary_textview_word))));
        RecyclerView levels = primary.findViewById(R.id.activity_primary_recyclerview_level);
        // The second level, not the first, is the selected one.
        assertTrue(levels.getChildAt(1).findViewById(R.id.item_level_textview).isSelected());
        assertEquals(card(primary, 0).findViewById(R.id.item_primary_layout_unlock), focus(primary));
        assertEquals(View.VISIBLE, card(primary, 1).findViewById(R.id.item_primary_layout_lock).getVisibility());
        assertEquals(R.drawable.bg_primary_level_2, res(primary.findViewById(R.id.activity_primary_imageview_bg_1)));
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<PrimaryActivity> primaryScreen;

    /** The app start and the welcome job's results (auth, theme, cover), the home screen, then its primary icon. Scores: period id, score. */
    private PrimaryActivity openPrimary(boolean signedIn, boolean coursePaid, int... scores) {
        // All server state goes in before the home screen launches, so the first loads already see
        // it.
        AppInitHelper.getInstance().init(app);
        storeWelcomeChoice(1, false);
        if (signedIn)
            server.signIn();
        if (coursePaid)
            server.markPaid(1, 1);
        // Scores come as pairs of period id and score; an odd count throws
        // ArrayIndexOutOfBoundsException at scores[i + 1].
        for (int i = 0; i < scores.length; i += 2)
            post("/data/exerciseData", "periodId", String.valueOf(scores[i]), "score", String.valueOf(scores[i + 1]),
                    "correctIds", "", "mistakeIds", "");
        HomeActivity home = launch(HomeActivity.class, null);
        View icon = home.findViewById(R.id.activity_home_imageview_thinkingprimary);
        // The click starts an activity only once the curricula have loaded, so it is repeated at
        // each poll until one is queued.
        waitFor("the curricula", () -> { icon.performClick(); return shadowOf(home).peekNextStartedActivity() != null; });
        // The controller stays in primaryScreen for tests that drive the lifecycle themselves.
        primaryScreen = startNext(home, PrimaryActivity.class);
        PrimaryActivity primary = primaryScreen.get();
        // The first level shows four cards, the last of them the level-up card.
        waitFor("the cards of the first level", () -> cards(primary).getChildCount() == 4);
        return primary;
    }

    private static RecyclerView cards(Activity primary) {
        return primary.findViewById(R.id.activity_primary_recyclerview_word);
    }

    private static View card(Activity primary, int index) {
        return cards(primary).getChildAt(index);
    }

    /**
     * Focus is searched from the window's decor view, so a focused view anywhere in the activity
     * is found.
     */
    private static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }
}
