/*
 * Robolectric tests for the update screen that the welcome screen opens when the content server
 * reports a newer version. Each test first sets the reported version and whether it is forced,
 * then calls openUpdate. That helper starts the welcome screen, waits until it queues the next
 * activity and follows it. It keeps the welcome controller and activity in fields so the tests can
 * check or drive them afterwards. The tests then check download progress and the install intent,
 * the forced BACK, retry after a failed download, or cancel.
 */
package com.alsano;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alsano.activity.UpdateActivity;
import com.alsano.activity.WelcomeActivity;
import com.alsano.qisuen.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppHarness {

    /** J2: the server reports a newer version; update downloads the APK with progress and asks to install it. */
    @Test
    public void newerVersionDownloadsAndInstalls() {
        // Version 2, not forced, so the cancel button is offered.
        server.setVersion(2, false);
        UpdateActivity update = openUpdate();
        assertTrue(text(update.findViewById(R.id.activity_update_textview_content)).contains("新增模拟测试排名"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.activity_update_textview_cancle).getVisibility());
        TextView button = update.findViewById(R.id.activity_update_textview_update);
        // The progress texts pass too quickly to read afterwards, so a watcher records each text
        // the button takes; the last entry is the install label, which puts 100% just before it.
        List<String> shown = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });

        press(update, KeyEvent.KEYCODE_DPAD_CENTER);
        // Once the download starts, cancel is hidden.
        assertEquals(View.GONE, update.findViewById(R.id.activity_update_textview_cancle).getVisibility());
        waitFor("the install intent", () -> shadowOf(update).peekNextStartedActivity() != null);
        assertTrue(shown.get(0).matches("下载中\\(\\d+%\\)"));
        assertEquals("下载中(100%)", shown.get(shown.size() - 2));
        assertEquals(update.getString(R.string.install), text(button));
        Intent install = shadowOf(update).getNextStartedActivity();
        // The APK lands in the app's files directory under a name that carries the version 2 set
        // above.
        File apk = new File(update.getFilesDir(), "qisuen-2.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // More than 40000 bytes shows that real content arrived, not an empty file.
        assertTrue(apk.length() > 40000);
    }

    /** A forced update offers no cancel, and BACK ends every activity of the app. */
    @Test
    public void forcedUpdateBackEndsEveryActivity() {
        server.setVersion(2, true);
        UpdateActivity update = openUpdate();
        assertEquals(View.GONE, update.findViewById(R.id.activity_update_textview_cancle).getVisibility());
        press(update, KeyEvent.KEYCODE_BACK);
        // ActivityStack.finishAll also ends the process 1 s later: the clock must not move on from here
        assertTrue(update.isFinishing());
        // finishAll also ends the welcome screen behind the update screen.
        assertTrue(welcome.isFinishing());
    }

    /** A failed download turns the button into retry, and retry downloads once the server answers again. */
    @Test
    public void failedDownloadOffersRetry() {
        server.setVersion(2, false);
        UpdateActivity update = openUpdate();
        // With the server stopped, the download fails.
        server.stop();
        press(update, KeyEvent.KEYCODE_DPAD_CENTER);
        TextView button = update.findViewById(R.id.activity_update_textview_update);
        waitFor("the retry", () -> text(button).equals(update.getString(R.string.retry)));
        assertTrue(button.isEnabled());

        // A new server on the proxy port the app's HTTP traffic goes to, so the second press
        // reaches it.
        server = ContentServer.start(Integer.getInteger("http.proxyPort"));
        press(update, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("the install intent", () -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(update).getNextStartedActivity().getAction());
    }

    /** Cancelling an update that is not forced goes on as for a current version: back on welcome, the theme grid. */
    @Test
    public void cancelledUpdateGoesOnToTheCoverGrid() {
        server.setVersion(2, false);
        UpdateActivity update = openUpdate();
        // Welcome is paused and stopped as it would be behind the update screen, so restart and
        // resume run its return path.
        welcomeController.pause().stop();
        // RIGHT moves focus from update to cancel, then OK cancels.
        press(update, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(update.isFinishing());
        welcomeController.restart().resume();
        RecyclerView grid = welcome.findViewById(R.id.activity_welcome_recyclerview_cover);
        waitFor("the cover grid", () -> grid.getChildCount() == 4);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_layout_selector).getVisibility());
    }

    private ActivityController<WelcomeActivity> welcomeController;
    private WelcomeActivity welcome;

    private UpdateActivity openUpdate() {
        welcomeController = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        welcome = welcomeController.get();
        // Polls until the welcome screen queues its next activity, which is then followed as the
        // update screen.
        waitFor("the update screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        return follow(welcome, UpdateActivity.class);
    }
}
