/*
 * STAND-IN HOST LAUNCHER, not part of the app: plays the TV box's part for README's "Start"; its name keeps it out
 * of the default test run. Starts the content stand-in on the proxy port, grants the manifest's permissions, launches
 * the launcher activity at TV size with touch mode off (a remote, no touch screen), runs the main looper (clock 4x real
 * time, so countdowns run), starts each activity the app asks for, plays the front screen's videos as the box's player
 * does (prepared once given, on with the clock, ended after 60 s), and sends the keys of -Dkeys (KEYCODE_* names
 * without the prefix; WAIT lets 5 s pass, SCAN is a phone scanning the login QR, END makes the playing video jump to
 * its end) into the front window's input pipeline. After the start and each key it prints the front screen's visible
 * texts (* = in the focused view) and the focused view's id, and saves target/start/NN-Activity.png.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = StartApp.BoxVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The box's video player: a video once given is prepared, plays on with the clock and ends after 60 s. */
    @Implements(VideoView.class)
    public static class BoxVideoView extends ShadowVideoView {
        private boolean prepared;

        @Implementation
        @Override
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            prepared = false;
            super.seekTo(0);
        }

        @Implementation
        @Override
        protected boolean isPlaying() {
            return getVideoURIString() != null && super.isPlaying();
        }

        /** The player's part of a clock step: prepares a new video, moves a playing one on, ends it at its length. */
        void tick(int millis) {
            if (getVideoURIString() == null)
                return;
            if (!prepared) {
                prepared = true;
                // Every video gets a fixed length of 60 s here, whatever the media holds; a real
                // VideoView reports the length of the media it loaded.
                setDuration(60000);
                System.out.println("[box] video prepared: " + getVideoURIString());
                // The prepared listener receives null here, unlike VideoView, which passes its
                // MediaPlayer.
                if (getOnPreparedListener() != null)
                    getOnPreparedListener().onPrepared(null);
            } else if (isPlaying()) {
                super.seekTo(Math.min(getCurrentPosition() + millis, getDuration()));
                if (getCurrentPosition() < getDuration())
                    return;
                super.pause();
                System.out.println("[box] video ended: " + getVideoURIString());
                // The completion listener receives null here, unlike VideoView, which passes its
                // MediaPlayer.
                if (getOnCompletionListener() != null)
                    getOnCompletionListener().onCompletion(null);
            }
        }
    }

    private static final File DIR = new File("target/start");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int screens;
    private int toasts;

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(Integer.getInteger("http.proxyPort"));
        for (File old : DIR.mkdirs() ? new File[0] : DIR.listFiles())
            old.delete();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(0);
        show("start");
        for (String key : System.getProperty("keys", "").trim().split("\\s*,\\s*")) {
            if (key.isEmpty() || stack.isEmpty())
                continue;
            if (key.equals("SCAN")) {
                server.signIn();
            } else if (key.equals("END")) {
                for (VideoView video : videos())
                    if (video.isPlaying())
                        video.seekTo(video.getDuration());
            } else if (!key.equals("WAIT")) {
                press(KeyEvent.class.getField("KEYCODE_" + key).getInt(null));
            }
            settle(key.equals("WAIT") ? 5000 : 0);
            show(key);
        }
        server.stop();
    }

    private Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    /** The front activity's window and, over it, the window of the dialog it shows last. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(front().getWindow().getDecorView());
        View dialogWindow = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && ownedBy(dialog, front()))
                dialogWindow = dialog.getWindow().getDecorView();
        if (dialogWindow != null)
            windows.add(dialogWindow);
        return windows;
    }

    private static boolean ownedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        while (context != activity && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context == activity;
    }

    /** The video views of the front windows. */
    private List<VideoView> videos() {
        List<VideoView> videos = new ArrayList<>();
        for (View window : windows())
            collect(window, videos);
        return videos;
    }

    private static void collect(View view, List<VideoView> videos) {
        if (view instanceof VideoView)
            videos.add((VideoView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), videos);
    }

    /** Starts an activity in front, as the system would, and stops the one it covers. */
    private void launch(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("host: nothing here answers " + intent);
            return;
        }
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause();
        stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().windowFocusChanged(true));
        if (stack.size() > 1)
            stack.get(stack.size() - 2).windowFocusChanged(false).stop();
    }

    /** Starts what the app asked for; destroys finished activities and resumes the one uncovered. */
    private void follow() throws ClassNotFoundException {
        Intent next;
        while (!stack.isEmpty() && (next = shadowOf(front()).getNextStartedActivity()) != null)
            launch(next);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing())
                continue;
            boolean wasFront = i == stack.size() - 1;
            ActivityController<? extends Activity> controller = stack.remove(i);
            (wasFront ? controller.pause().stop() : controller).destroy();
            if (wasFront && !stack.isEmpty())
                stack.get(stack.size() - 1).restart().resume().topActivityResumed(true).windowFocusChanged(true);
        }
    }

    /** Runs the main looper for minMillis of clock or more, until the screen is unchanged for 1 s (25 s of clock at most). */
    private void settle(long minMillis) throws Exception {
        String last = "";
        long quietSince = System.currentTimeMillis();
        for (long clock = 100; clock < minMillis + 25000; clock += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            if (stack.isEmpty())
                return;
            for (VideoView video : videos())
                ((BoxVideoView) Shadow.extract(video)).tick(100);
            String seen = front().getClass().getName() + String.join("|", texts());
            if (!seen.equals(last)) {
                last = seen;
                quietSince = System.currentTimeMillis();
            } else if (clock >= minMillis && System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /** A remote key, down and up, into the input pipeline of the top window, which has the input focus. */
    private void press(int keyCode) {
        View top = windows().get(windows().size() - 1);
        if (!top.hasWindowFocus())
            top.getViewRootImpl().windowFocusChanged(true);
        top.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        top.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View window : windows()) {
            if (!out.isEmpty())
                out.add("[dialog]");
            walk(window, false, out);
        }
        return out;
    }

    private static void walk(View view, boolean focused, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        focused |= view.findFocus() == view;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add((focused ? "* " : "  ") + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                walk(((ViewGroup) view).getChildAt(i), focused, out);
    }

    /** Prints the front screen's visible texts and the newest toast, and saves the screen as a PNG. */
    private void show(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== after " + step + ": the app has closed");
            return;
        }
        String name = front().getClass().getSimpleName();
        System.out.printf("== %02d after %s: %s%n", ++screens, step, name);
        texts().forEach(text -> System.out.println("   " + text));
        List<View> windows = windows();
        View focused = windows.get(windows.size() - 1).findFocus();
        if (focused != null && focused.getId() != View.NO_ID)
            System.out.println("   [focus] " + focused.getResources().getResourceEntryName(focused.getId()));
        if (toasts < (toasts = ShadowToast.shownToastCount()))
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File(DIR, String.format("%02d-%s.png", screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
