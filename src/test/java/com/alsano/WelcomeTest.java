package com.alsano;

import android.content.Intent;
import android.view.View;

import com.alsano.activity.WelcomeActivity;
import com.alsano.qisuen.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class WelcomeTest extends AppHarness {

    @Test
    public void launcherShowsCoverGridAndTimer() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
        WelcomeActivity welcome = launch(WelcomeActivity.class, start);
        assertNotNull(welcome.findViewById(R.id.activity_welcome_recyclerview_cover));
        assertEquals("(9s)进首页", text(welcome.findViewById(R.id.activit_welcome_textview_timer)));
        waitFor("the cover grid", () ->
                welcome.findViewById(R.id.activity_welcome_layout_selector).getVisibility() == View.VISIBLE);
    }
}
