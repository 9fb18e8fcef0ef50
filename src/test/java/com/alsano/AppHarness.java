package com.alsano;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.activity.personal.PersonalActivity;
import com.alibaba.fastjson.JSON;
import com.alsano.activity.HomeActivity;
import com.alsano.activity.WelcomeActivity;
import com.alsano.bean.AuthBean;
import com.alsano.bean.ThemeBean;
import com.alsano.data.LocalStore;
import com.alsano.data.UserDataManager;
import com.alsano.device.DeviceInfo;
import com.alsano.qisuen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the box does: a fresh content stand-in per test on the proxy port, the manifest's
 * permissions granted, TV size, a remote instead of a touch screen, activities driven through their
 * controllers and destroyed afterwards, and each test a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = AppHarness.ShadowBoxVideoView.class)
public abstract class AppHarness {

    /** The content server's address (reached through the proxy, so the stand-in answers) and its files. */
    protected static final String HOST = "https://203.0.113.10";
    protected static final String FILES = "http://203.0.113.10/files/";

    /** As on the box, a VideoView plays only once it has a video: start() before setVideoURI plays nothing
     *  (Robolectric's own says it is playing). */
    @Implements(VideoView.class)
    public static class ShadowBoxVideoView extends ShadowVideoView {
        @Implementation
        @Override
        protected boolean isPlaying() {
            return getVideoURIString() != null && super.isPlaying();
        }
    }

    protected ContentServer server;
    protected Application app;
    /**
     * Every activity started through start(), in launch order, so stopBox can end them newest
     * first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBox() throws ReflectiveOperationException {
        server = ContentServer.start(Integer.getInteger("http.proxyPort"));
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so no screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A box has a remote, not a touch screen: focus moves with the D-pad from the start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Every video is 60000 ms long and prepared with no delay, so a player is ready without
        // moving the clock. Completion never comes by itself; tests fire it by hand.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A new process: no click of an earlier test still held off by ButterKnife's (static) guard,
        // no session or courses in memory.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so no instance is passed.
        enabled.setBoolean(null, true);
        UserDataManager.getInstance().save(null);
        UserDataManager.getInstance().setCurriculums(null);
    }

    @After
    public void stopBox() {
        // Newest first, so an activity started from another is ended before the one that started
        // it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            // Passed over when the test already destroyed it itself, so each lifecycle is ended
            // once.
            if (!activity.isDestroyed())
                controllers.get(i).pause().stop().destroy();
        }
        // Stopped first, so the cleartext list holds every request of the test.
        server.stop();
        // the access token and the box's ids go over https only
        assertEquals("asked for over plain http", new ArrayList<String>(), server.cleartext());
    }

    // ------------------------------------------------------------------ screens

    /** Starts an activity as the system would: create, start, resume, visible. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** The same, for a test that drives the activity's lifecycle itself (pause, resume, destroy). */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so stopBox ends it even when the test doesn't.
        controllers.add(controller);
        return controller;
    }

    /** Starts the activity that the given one asked for last, and returns it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return startNext(from, type).get();
    }

    /** The same, for a test that drives that activity's lifecycle itself. */
    protected <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        // This takes the intent off the list, so a second follow for the same start fails. Tests
        // that only look use peekNextStartedActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null when the activity started nothing, which the message then shows.
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        return start(type, next);
    }

    /** The welcome screen as the launcher opens it, its first cover picked: the box is registered and the theme stored. */
    protected WelcomeActivity pickFirstCover() {
        // A null intent, as when the launcher opens it.
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        RecyclerView covers = welcome.findViewById(R.id.activity_welcome_recyclerview_cover);
        // The grid fills only after the cover list has arrived over the network.
        waitFor("the cover grid", () -> covers.getChildCount() > 0);
        click(covers.getChildAt(0));
        // The theme is written by the welcome job after the click, so the store is polled until it
        // is there.
        waitFor("the chosen theme", () -> LocalStore.getInstance(app).read("Local_Theme", String.class) != null);
        return welcome;
    }

    /** Home's personal centre icon → the personal centre with its stats loaded (for a logged-in user). */
    protected PersonalActivity personal(HomeActivity home) {
        click(home.findViewById(R.id.activity_home_imageview_personalcenter));
        PersonalActivity personal = follow(home, PersonalActivity.class);
        // The error-word text is empty until the stats have been loaded.
        waitFor("the stats", () -> !text(personal.findViewById(R.id.activity_personal_textview_errorword)).isEmpty());
        return personal;
    }

    /**
     * Stores what the welcome job leaves behind when the given theme is picked, without its screen: the box's auth
     * from a real /login/auth, the theme, its cover ("0" for the built-in one) and the theme upload still to do.
     * guideSeen: the first start's guide video was played already (home shows it only while none is stored).
     */
    protected void storeWelcomeChoice(int themeId, boolean guideSeen) {
        DeviceInfo device = new DeviceInfo();
        AuthBean auth = JSON.parseObject(post("/login/auth", "imei", device.getDeviceId(app),
                "mac", device.getMacAddress(app)), AuthBean.class);
        // Until a login, both tokens are the same. After a logout the app sets accessToken back to
        // registToken.
        auth.data.registToken = auth.data.accessToken;
        LocalStore store = LocalStore.getInstance(app);
        // Stored before the theme request, so post() sends this token with it. The auth request
        // itself went out with none.
        store.write("Local1_Auth", auth);
        ThemeBean theme = JSON.parseObject(post("/operation/themeById", "id", String.valueOf(themeId)), ThemeBean.class);
        String cover = theme.data.cover;
        // A missing or empty cover is stored as "0".
        store.write("Local_WelcomeCover1", cover == null || cover.isEmpty() ? "0" : cover);
        store.write("Local_Theme", theme);
        store.write("Local_UploadTheme", String.valueOf(themeId));
        if (guideSeen)
            store.write("Local_VideoUrl", JSON.parseObject(post("/operation/getAds", "location", "0")).get("data"));
    }

    // ------------------------------------------------------------------ the stand-in

    /** Asks the stand-in as the app does: a form POST, with the token the box has stored (none before it has one). */
    protected String post(String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        // Key, value pairs in turn. An odd count throws on the last key.
        for (int i = 0; i < form.length; i += 2)
            body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(HOST + path).post(body.build());
        // Read again on every call, so a login or logout in between changes the header.
        AuthBean auth = LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class);
        if (auth != null)
            request.addHeader("accessToken", auth.data.accessToken);
        try {
            // string() reads the whole body and closes it.
            return new OkHttpClient().newCall(request.build()).execute().body().string();
        } catch (IOException e) {
            // Unchecked, so tests need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** What the app's own screens would have sent before (a practice, a deposit, an exam...): must be taken. */
    protected void submit(String path, String... form) {
        // A check on the raw text, so the answer must hold "status":2000 written with no space.
        assertTrue(post(path, form).contains("\"status\":2000"));
    }

    // ------------------------------------------------------------------ the remote and the looper

    /** Remote keys to the activity's front window: the dialog it shows last, else its own. */
    protected static void press(Activity activity, int... keyCodes) {
        for (int keyCode : keyCodes)
            press(frontWindow(activity), keyCode);
    }

    /** Remote keys to a dialog's window. */
    protected static void press(Dialog dialog, int... keyCodes) {
        for (int keyCode : keyCodes)
            press(dialog.getWindow(), keyCode);
    }

    /** Gives the activity's front window the focus, as the box gives it to the window in front. */
    protected static void focusWindow(Activity activity) {
        focusWindow(frontWindow(activity));
    }

    /** A key as the box delivers it: to the focused window, through its input stages (so a D-pad key the screen
     *  leaves alone moves the focus), down, then up once what the down posted has run. */
    private static void press(Window window, int keyCode) {
        // Unfocused windows don't get keys, so focus comes first.
        focusWindow(window);
        // Through ViewRootImpl, not View.dispatchKeyEvent, so unhandled D-pad keys reach the focus
        // search.
        ViewRootImpl root = window.getDecorView().getViewRootImpl();
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp with repeat count 0: a single short press, never a long
        // press.
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        idle();
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        idle();
    }

    private static void focusWindow(Window window) {
        // Done only when the window lacks focus, so focus callbacks don't fire again on every key.
        if (!window.getDecorView().hasWindowFocus()) {
            window.getDecorView().getViewRootImpl().windowFocusChanged(true);
            // The focus change is handled through the looper, so it runs here before the key.
            idle();
        }
    }

    private static Window frontWindow(Activity activity) {
        Window window = activity.getWindow();
        // Shown dialogs come in the order they were shown, so the last one still showing wins.
        // Dismissed dialogs and those of other activities are passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && ownedBy(dialog, activity))
                window = dialog.getWindow();
        return window;
    }

    private static boolean ownedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Unwraps theme wrappers and other wrappers. It stops at the activity, which is itself a
        // ContextWrapper, or at the first context that wraps nothing.
        while (context != activity && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context == activity;
    }

    /** A click, then the looper runs what it posted (ButterKnife lets the next click through only then). */
    protected static void click(View view) {
        // performClick returns false for a view with no click listener, which fails here.
        assertTrue(view.performClick());
        idle();
    }

    /** Runs what is due on the main looper, without moving the clock. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on in small steps, so delayed messages, and what each step posts, run on time
     *  (with Robolectric's Choreographer paused, a frame comes at each step). */
    protected static void idle(int seconds) {
        // Ten steps of 100 ms per second. For example, idle(3) is 30 steps, 3000 ms. A delay
        // between steps runs at the next step.
        for (int i = 0; i < seconds * 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Runs what the last step posted.
        idle();
    }

    /** Idles the main looper, with short sleeps for OkHttp's own threads, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Wall time, not looper time: the looper clock never moves while waiting. The limit is 10
        // s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs callbacks that background threads posted since the last check.
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                // Gives OkHttp's threads time to deliver before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    // ------------------------------------------------------------------ views

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The resource an image view's picture was made from (0 while it has none). */
    protected static int res(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    protected static int res(Activity activity, int id) {
        return res(activity.findViewById(id));
    }
}
