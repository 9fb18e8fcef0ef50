package com.alsano;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alsano.activity.AdvertActivity;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.WebActivity;
import com.alsano.bean.AuthBean;
import com.alsano.bean.ThemeBean;
import com.alsano.data.LocalStore;
import com.alsano.device.DeviceInfo;
import com.alsano.qisuen.R;
import com.alsano.widget.ExitDialog;
import com.alsano.widget.GuideDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs J6 (guide video), J10 (exit) and J11 (title ad and left menu) on HomeActivity. */
@Config(shadows = HomeExtrasTest.ShadowBoxVideoView.class)
public class HomeExtrasTest extends AppHarness {

    /** As on the box, a VideoView started before it has a video is not playing (Robolectric's says it is). */
    @Implements(VideoView.class)
    public static class ShadowBoxVideoView extends ShadowVideoView {
        @Implementation
        protected boolean isPlaying() {
            return super.isPlaying() && getVideoURIString() != null;
        }
    }

    private static final String FILES = "http://203.0.113.10/files/";

    @Test
    public void guidePlaysBeforeLessonOverPausedLessonAndItsEndResumesIt() throws IOException {
        HomeActivity home = startHome(2);
        VideoView lesson = home.findViewById(R.id.activity_home_videoview);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        VideoView guideVideo = guide.findViewById(R.id.dialog_guide_videoview);
        assertEquals(FILES + "video/before-lesson.mp4", shadowOf(guideVideo).getVideoURIString());
        assertTrue(guideVideo.isPlaying());
        assertFalse(lesson.isPlaying());

        shadowOf(guideVideo).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShowing());
        assertTrue(lesson.isPlaying());
    }

    @Test
    public void backClosesGuideWhichOnlyTheFirstStartShows() throws IOException {
        storeWelcomeChoice(2);
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = waitForHome(first.get());
        Dialog guide = ShadowDialog.getLatestDialog();
        press(guide, KeyEvent.KEYCODE_BACK);
        assertFalse(guide.isShowing());
        assertTrue(((VideoView) home.findViewById(R.id.activity_home_videoview)).isPlaying());
        first.pause().stop().destroy();

        waitForHome(launch(HomeActivity.class, null));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).count());
    }

    @Test
    public void backInSmallWindowAsksToExit() throws IOException {
        HomeActivity home = startHome(2);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        press(home, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        assertEquals("不想成为学霸了吗?", text(exit.findViewById(R.id.layout_exitexercise_textview_title)));
        assertEquals("继续学习", text(exit.findViewById(R.id.layout_exitexercise_textview_rightbtn)));
        assertEquals("先玩会儿", text(exit.findViewById(R.id.layout_exitexercise_textview_leftbtn)));
        move(exit, View.FOCUS_RIGHT);
        press(exit, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(exit.isShowing());
        move(exit, View.FOCUS_LEFT);
        press(exit, KeyEvent.KEYCODE_DPAD_CENTER);
        // finishAll also ends the process 1 s later: the clock must not move on from here
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void titleAdOpensItsWebPageAndLeftMenuTheChosenCover() throws IOException {
        HomeActivity home = startHome(1);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        home.findViewById(R.id.activity_home_imageview_adverttitle).performClick();
        WebActivity web = follow(home, WebActivity.class);
        WebView page = web.findViewById(R.id.activity_web_webview);
        assertEquals(FILES + "advert/index.html", shadowOf(page).getLastLoadedUrl());
        // the page, then a link followed inside it
        shadowOf(page).pushEntryToHistory(FILES + "advert/index.html");
        shadowOf(page).pushEntryToHistory(FILES + "advert/more.html");
        press(web, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        press(web, KeyEvent.KEYCODE_BACK);
        assertTrue(web.isFinishing());

        // theme 1 has no cover of its own: the chosen cover is the built-in one
        home.findViewById(R.id.activity_home_imageview_advertmenu).performClick();
        AdvertActivity advert = follow(home, AdvertActivity.class);
        ImageView picture = advert.findViewById(R.id.activity_advert_imageview_picture);
        assertEquals(R.drawable.cover_00, shadowOf(picture.getDrawable()).getCreatedFromResId());
        press(advert, KeyEvent.KEYCODE_BACK);
        assertTrue(advert.isFinishing());
    }

    @Test
    public void titleAdOfType1ShowsThemeBackground() throws IOException {
        server.setAdvert(1, "");
        HomeActivity home = startHome(2);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        home.findViewById(R.id.activity_home_imageview_adverttitle).performClick();
        AdvertActivity advert = follow(home, AdvertActivity.class);
        assertNull(advert.getIntent().getStringExtra("Activity_Intent"));
        ImageView picture = advert.findViewById(R.id.activity_advert_imageview_picture);
        waitFor("the theme background", () -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void titleAdOfType3PlaysTheNamedCourse() throws IOException {
        server.setAdvert(3, "3");
        HomeActivity home = startHome(2);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);
        VideoView lesson = home.findViewById(R.id.activity_home_videoview);
        assertEquals(FILES + "video/p201.mp4", shadowOf(lesson).getVideoURIString());

        home.findViewById(R.id.activity_home_imageview_adverttitle).performClick();
        waitFor("the named course", () -> (FILES + "video/p301.mp4").equals(shadowOf(lesson).getVideoURIString()));
        assertTrue(lesson.isPlaying());
        assertEquals("第1课 动词时态", text(home.findViewById(R.id.activity_home_textiview_lessonname)));
    }

    private HomeActivity startHome(int themeId) throws IOException {
        storeWelcomeChoice(themeId);
        return waitForHome(launch(HomeActivity.class, null));
    }

    /** Waits for the ad (and with it the first start's guide) and the lesson's video. */
    private static HomeActivity waitForHome(HomeActivity home) {
        VideoView lesson = home.findViewById(R.id.activity_home_videoview);
        waitFor("the title ad and the lesson", () -> home.findViewById(R.id.activity_home_imageview_adverttitle).isEnabled()
                && shadowOf(lesson).getVideoURIString() != null);
        return home;
    }

    /** Stores what the welcome job leaves behind: auth, the chosen theme's cover and the theme. */
    private void storeWelcomeChoice(int themeId) throws IOException {
        DeviceInfo device = new DeviceInfo();
        AuthBean auth = JSON.parseObject(post("/login/auth", new FormBody.Builder()
                .add("imei", device.getDeviceId2(app)).add("mac", device.getMacAddress(app)), null), AuthBean.class);
        auth.data.registToken = auth.data.accessToken;
        ThemeBean theme = JSON.parseObject(post("/operation/themeById",
                new FormBody.Builder().add("id", String.valueOf(themeId)), auth.data.accessToken), ThemeBean.class);
        LocalStore store = LocalStore.getInstance(app);
        store.write("Local1_Auth", auth);
        store.write("Local_WelcomeCover1", theme.data.cover == null ? "0" : theme.data.cover);
        store.write("Local_Theme", theme);
        store.write("Local_UploadTheme", String.valueOf(themeId));
    }

    private static String post(String path, FormBody.Builder form, String token) throws IOException {
        Request.Builder request = new Request.Builder().url("http://203.0.113.10" + path).post(form.build());
        if (token != null)
            request.addHeader("accessToken", token);
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** A D-pad move in a dialog: its window hands the focus to the next view that way, if any. */
    private static void move(Dialog dialog, int direction) {
        View next = dialog.getCurrentFocus().focusSearch(direction);
        if (next != null)
            next.requestFocus(direction);
    }

    /** A remote key to a dialog: down and up. */
    private static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
