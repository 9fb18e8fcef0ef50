package com.alsano;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alsano.activity.HomeActivity;
import com.alsano.activity.WelcomeActivity;
import com.alsano.bean.AuthBean;
import com.alsano.bean.ThemeBean;
import com.alsano.data.LocalStore;
import com.alsano.data.StatusMessages;
import com.alsano.qisuen.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppHarness {

    /** J1, first run: the launcher opens the cover grid; D-pad right to the second cover, OK; countdown to home. */
    @Test
    public void firstRunPicksCoverWithRemoteAndCountsDownToHome() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry resolves to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
        WelcomeActivity welcome = launch(WelcomeActivity.class, start);
        RecyclerView grid = welcome.findViewById(R.id.activity_welcome_recyclerview_cover);
        waitFor("the cover grid", () -> selector(welcome).getVisibility() == View.VISIBLE && grid.getChildCount() == 4);

        // when no cover has focus yet, the first arrow lights the first one, as on the box
        if (grid.getFocusedChild() == null)
            press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(grid.getChildAt(0), grid.getFocusedChild());
        press(welcome, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(grid.getChildAt(1), grid.getFocusedChild());
        press(welcome, KeyEvent.KEYCODE_DPAD_CENTER);

        LocalStore store = LocalStore.getInstance(app);
        // Picking the second cover stores the cover URL of theme 2 right away.
        assertEquals("http://203.0.113.10/files/theme/2/cover.png", store.read("Local_WelcomeCover1", String.class));
        assertEquals(View.GONE, selector(welcome).getVisibility());
        // The theme itself arrives asynchronously after the cover is stored.
        waitFor("the chosen theme", () -> store.read("Local_Theme", ThemeBean.class) != null);
        assertEquals(2, store.read("Local_Theme", ThemeBean.class).data.id);
        // one second at a time: each redraw moves the looper clock on a frame, so the ticks drift a little
        for (int left = 8; left > 0; left--) {
            assertEquals("(" + left + "s)进首页", timer(welcome));
            idle(1);
        }
        // The countdown runs from 8 through 0, and home starts one second after "(0s)" is shown,
        // nine seconds in all.
        assertEquals("(0s)进首页", timer(welcome));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        idle(1);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** A later start shows the stored cover at once and counts down; BACK stops it and re-opens the grid.
     *  The box here has no phone-state right (as on current platforms): it registers with its MAC-based id. */
    @Test
    public void laterStartShowsCoverAndBackReopensGrid() {
        // Phone-state permission is denied, so the box registers with its MAC-based id.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // stored as a pick of the cover-less first theme stores it, cover "0" and theme (the pick itself is the test above)
        storeWelcomeChoice(1, false);
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        waitFor("the countdown", () -> timer(welcome).equals("(8s)进首页"));
        assertEquals(View.GONE, selector(welcome).getVisibility());
        assertNotNull(((ImageView) welcome.findViewById(R.id.activity_welcome_imageview_background)).getDrawable());

        press(welcome, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, selector(welcome).getVisibility());
        // BACK resets the timer text to 9 s and stops it. Ten idle seconds then show that it does
        // not move and that home never starts.
        assertEquals("(9s)进首页", timer(welcome));
        idle(10);
        assertEquals("(9s)进首页", timer(welcome));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    /** A status other than 2000 from /login/auth shows its message and the box registers again 5 s later. */
    @Test
    public void badAuthStatusShowsMessageAndRetries() {
        server.failNext("/login/auth", "busy");
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        // The "busy" failure answers with a status whose message, for 5000, is what the toast
        // shows.
        waitFor("the message", () -> StatusMessages.getMessage(5000).equals(ShadowToast.getTextOfLatestToast()));
        // No auth is stored after the failed answer.
        assertNull(LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class));
        // Six seconds covers the 5 s delay before the box registers again.
        idle(6);
        waitFor("the cover grid", () -> selector(welcome).getVisibility() == View.VISIBLE);
        assertNotNull(LocalStore.getInstance(app).read("Local1_Auth", AuthBean.class));
    }

    /** The theme server busy or unreachable: the grid and the picked theme are asked for again until they come and
     *  the countdown starts; a cover stored without its theme (the box left before it came) opens the grid again. */
    @Test
    public void themeFailuresAreAskedAgain() {
        server.failNext("/operation/listTheme", "busy");
        server.failNext("/operation/themeById", "drop");
        ActivityController<WelcomeActivity> first = start(WelcomeActivity.class, null);
        RecyclerView grid = first.get().findViewById(R.id.activity_welcome_recyclerview_cover);
        // The looper runs on each poll, so the delayed retry of the theme list can fire.
        waitFor("the cover grid, asked again", () -> { idle(1); return grid.getChildCount() == 4; });
        click(grid.getChildAt(0));
        // The two BACK presses leave while the theme request has dropped, so a cover is stored
        // without its theme.
        press(first.get(), KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        first.pause().stop().destroy();

        // On this second start the theme request fails twice, first dropped and then busy, before
        // it is answered.
        server.failNext("/operation/themeById", "drop", "busy");
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        RecyclerView covers = welcome.findViewById(R.id.activity_welcome_recyclerview_cover);
        waitFor("the cover grid", () -> selector(welcome).getVisibility() == View.VISIBLE && covers.getChildCount() == 4);
        click(covers.getChildAt(1));
        LocalStore store = LocalStore.getInstance(app);
        waitFor("the theme, asked again", () -> { idle(1); return store.read("Local_Theme", ThemeBean.class) != null; });
        assertEquals(2, store.read("Local_Theme", ThemeBean.class).data.id);
        // The retries use up a second or so of the countdown, so either 7 s or 8 s may be showing.
        assertTrue(timer(welcome).matches("\\([78]s\\)进首页"));
    }

    private static View selector(Activity welcome) {
        return welcome.findViewById(R.id.activity_welcome_layout_selector);
    }

    private static String timer(Activity welcome) {
        return text(welcome.findViewById(R.id.activit_welcome_textview_timer));
    }
}
