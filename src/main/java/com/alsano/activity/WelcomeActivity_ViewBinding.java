/*
 * Binds four views of a WelcomeActivity by id: the background picture, the timer text, the
 * selector layout and the cover list. unbind clears them and may run only once.
 */
package com.alsano.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // Each lookup checks that the id exists under source and that the view has the named class.
    // Either failure throws, with the field name in the message.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.activity_welcome_imageview_background, "field 'ivBackground'", ImageView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.activit_welcome_textview_timer, "field 'tvTimer'", TextView.class);
    target.layoutSelector = Utils.findRequiredViewAsType(source, R.id.activity_welcome_layout_selector, "field 'layoutSelector'", LinearLayout.class);
    target.rvCover = Utils.findRequiredViewAsType(source, R.id.activity_welcome_recyclerview_cover, "field 'rvCover'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // target is nulled before the fields, so a second call is caught by this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.tvTimer = null;
    target.layoutSelector = null;
    target.rvCover = null;
  }
}
