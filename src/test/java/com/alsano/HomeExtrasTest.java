/*
 * Drives HomeActivity under Robolectric to check four things: the guide video over the paused
 * lesson, the retry of a failed ad request, the exit dialog on Back, and the title ad and left
 * menu. Most tests start through startHome, which stores a theme with the guide not yet seen. It
 * then waits in waitForHome until the title ad is enabled and the lesson video has a URI, so later
 * clicks meet a loaded screen. ShadowDialog.getLatestDialog is how each test finds the dialog in
 * front. That is why tests that work on the activity first close the guide with Back.
 */
package com.alsano;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alsano.activity.AdvertActivity;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.WebActivity;
import com.alsano.qisuen.R;
import com.alsano.widget.ExitDialog;
import com.alsano.widget.GuideDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs J6 (guide video), J10 (exit) and J11 (title ad and left menu) on HomeActivity. */
public class HomeExtrasTest extends AppHarness {

    /**
     * On the first start, with the guide not yet seen, a GuideDialog plays the before-lesson clip
     * in its own VideoView while the lesson view stays paused. The clip's end closes the guide and
     * starts the lesson.
     */
    @Test
    public void guidePlaysBeforeLessonOverPausedLessonAndItsEndResumesIt() {
        HomeActivity home = startHome(2);
        VideoView lesson = home.findViewById(R.id.activity_home_videoview);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        VideoView guideVideo = guide.findViewById(R.id.dialog_guide_videoview);
        assertEquals(FILES + "video/before-lesson.mp4", shadowOf(guideVideo).getVideoURIString());
        assertTrue(guideVideo.isPlaying());
        assertFalse(lesson.isPlaying());

        // The VideoView shadow never plays to the end by itself, so the stored completion listener
        // is fired directly. idle then lets the home screen react before the assertions.
        shadowOf(guideVideo).getOnCompletionListener().onCompletion(null);
        idle();
        assertFalse(guide.isShowing());
        assertTrue(lesson.isPlaying());
    }

    /** An ad answer of a busy server (status 5000, no data) or a gateway's error page is asked again 5 s later. */
    @Test
    public void adAnswerWithoutDataIsAskedAgain() {
        // Two bad answers are queued for the ad path: a busy status and an error page. The request
        // must be repeated past both before the title ad becomes enabled.
        server.failNext("/operation/getAds", "busy", "page");
        storeWelcomeChoice(2, false);
        HomeActivity home = launch(HomeActivity.class, null);
        // Each poll lets one more second pass, so the 5 s retries can come due. The title ad
        // turning enabled marks the answer that finally carried data.
        waitFor("the ad, asked again", () -> { idle(1); return home.findViewById(R.id.activity_home_imageview_adverttitle).isEnabled(); });
        // The guide comes with the ad, so it appears only after the retried request succeeds.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
    }

    /**
     * Back closes the guide without its clip ending, and the lesson must still start. A second
     * launch after the first is destroyed must not show the guide again.
     */
    @Test
    public void backClosesGuideWhichOnlyTheFirstStartShows() {
        storeWelcomeChoice(2, false);
        ActivityController<HomeActivity> first = start(HomeActivity.class, null);
        HomeActivity home = waitForHome(first.get());
        Dialog guide = ShadowDialog.getLatestDialog();
        press(guide, KeyEvent.KEYCODE_BACK);
        assertFalse(guide.isShowing());
        assertTrue(((VideoView) home.findViewById(R.id.activity_home_videoview)).isPlaying());
        // The first activity goes through pause, stop and destroy, so the next launch is a new
        // start and not a resume.
        first.pause().stop().destroy();

        waitForHome(launch(HomeActivity.class, null));
        // getShownDialogs keeps every dialog shown during the test, so a count of one proves the
        // second start skipped the guide.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).count());
    }

    /**
     * Back on the small window opens an ExitDialog. Focus moved right and then OK keeps the
     * activity running. Focus moved left and then OK finishes it.
     */
    @Test
    public void backInSmallWindowAsksToExit() {
        HomeActivity home = startHome(2);
        // Closes the guide first, so the following Back reaches the activity and not the dialog.
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        press(home, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        assertEquals("不想成为学霸了吗?", text(exit.findViewById(R.id.layout_exitexercise_textview_title)));
        assertEquals("继续学习", text(exit.findViewById(R.id.layout_exitexercise_textview_rightbtn)));
        assertEquals("先玩会儿", text(exit.findViewById(R.id.layout_exitexercise_textview_leftbtn)));
        // The focus is moved to the right button before OK, so the press acts on that button.
        move(exit, View.FOCUS_RIGHT);
        press(exit, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        press(home, KeyEvent.KEYCODE_BACK);
        // The same ExitDialog instance shows again on the second Back, so the dialog is kept and
        // reused.
        assertTrue(exit.isShowing());
        move(exit, View.FOCUS_LEFT);
        press(exit, KeyEvent.KEYCODE_DPAD_CENTER);
        // finishAll also ends the process 1 s later: the clock must not move on from here
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    /**
     * With theme 1, the title ad opens WebActivity on the advert page, and Back walks the page
     * history before it finishes. The left menu opens AdvertActivity with the built-in cover.
     */
    @Test
    public void titleAdOpensItsWebPageAndLeftMenuTheChosenCover() {
        HomeActivity home = startHome(1);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        home.findViewById(R.id.activity_home_imageview_adverttitle).performClick();
        WebActivity web = follow(home, WebActivity.class);
        WebView page = web.findViewById(R.id.activity_web_webview);
        assertEquals(FILES + "advert/index.html", shadowOf(page).getLastLoadedUrl());
        // the page, then a link followed inside it
        shadowOf(page).pushEntryToHistory(FILES + "advert/index.html");
        shadowOf(page).pushEntryToHistory(FILES + "advert/more.html");
        // With an earlier page in the history, the first Back must go back inside the WebView and
        // leave the activity open. The second Back closes it.
        press(web, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        press(web, KeyEvent.KEYCODE_BACK);
        assertTrue(web.isFinishing());

        // theme 1 has no cover of its own: the chosen cover is the built-in one
        home.findViewById(R.id.activity_home_imageview_advertmenu).performClick();
        AdvertActivity advert = follow(home, AdvertActivity.class);
        ImageView picture = advert.findViewById(R.id.activity_advert_imageview_picture);
        // getCreatedFromResId tells which drawable resource the picture was inflated from.
        assertEquals(R.drawable.cover_00, shadowOf(picture.getDrawable()).getCreatedFromResId());
        press(advert, KeyEvent.KEYCODE_BACK);
        assertTrue(advert.isFinishing());
    }

    @Test
    public void titleAdOfType1ShowsThemeBackground() {
        // An ad of type 1 with an empty value opens AdvertActivity without the Activity_Intent
        // extra. Its picture becomes a bitmap once the theme background arrives.
        server.setAdvert(1, "");
        HomeActivity home = startHome(2);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        home.findViewById(R.id.activity_home_imageview_adverttitle).performClick();
        AdvertActivity advert = follow(home, AdvertActivity.class);
        assertNull(advert.getIntent().getStringExtra("Activity_Intent"));
        ImageView picture = advert.findViewById(R.id.activity_advert_imageview_picture);
        // The background loads asynchronously, so it is polled for and not asserted at once.
        waitFor("the theme background", () -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void titleAdOfType3PlaysTheNamedCourse() {
        // An ad of type 3 whose value is "3". The click swaps the lesson from p201 to p301, keeps
        // it playing, and changes the lesson name.
        server.setAdvert(3, "3");
        HomeActivity home = startHome(2);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);
        VideoView lesson = home.findViewById(R.id.activity_home_videoview);
        // Before the click, theme 2's current period plays. This is the baseline that the change
        // is measured from.
        assertEquals(FILES + "video/p201.mp4", shadowOf(lesson).getVideoURIString());

        home.findViewById(R.id.activity_home_imageview_adverttitle).performClick();
        waitFor("the named course", () -> (FILES + "video/p301.mp4").equals(shadowOf(lesson).getVideoURIString()));
        assertTrue(lesson.isPlaying());
        assertEquals("第1课 动词时态", text(home.findViewById(R.id.activity_home_textiview_lessonname)));
    }

    /**
     * Stores themeId with the guide not yet seen, launches the home screen and waits until it is
     * ready.
     */
    private HomeActivity startHome(int themeId) {
        storeWelcomeChoice(themeId, false);
        return waitForHome(launch(HomeActivity.class, null));
    }

    /** Waits for the ad (and with it the first start's guide) and the lesson's video. */
    private static HomeActivity waitForHome(HomeActivity home) {
        VideoView lesson = home.findViewById(R.id.activity_home_videoview);
        // The title ad's enabled state shows that its answer came. A null video URI means no
        // period has been set on the player yet.
        waitFor("the title ad and the lesson", () -> home.findViewById(R.id.activity_home_imageview_adverttitle).isEnabled()
                && shadowOf(lesson).getVideoURIString() != null);
        return home;
    }

    /** A D-pad move in a dialog: its window hands the focus to the next view that way, if any. */
    private static void move(Dialog dialog, int direction) {
        // focusSearch returns null when no view lies in that direction. The focus then stays where
        // it was, as at the edge of a real D-pad move.
        View next = dialog.getCurrentFocus().focusSearch(direction);
        if (next != null)
            next.requestFocus(direction);
    }
}
