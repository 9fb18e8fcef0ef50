/*
 * Binds LoginActivity's two layouts, the QR and avatar images and the nickname text from source,
 * and sends clicks on the logout image to the activity's onClick through a debouncing listener.
 * Only the logout view is kept in a field, because it is the only view whose listener unbind must
 * clear. unbind nulls the activity's fields and the kept view, and throws if called a second time.
 */
package com.alsano.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewLoginOut;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so a layout that
    // loses one of these ids fails at bind time.
    target.layoutLoginIn = Utils.findRequiredViewAsType(source, R.id.activity_login_layout_login_in, "field 'layoutLoginIn'", LinearLayout.class);
    target.ivQR = Utils.findRequiredViewAsType(source, R.id.activity_login_imageview_login, "field 'ivQR'", ImageView.class);
    target.layoutLoginOut = Utils.findRequiredViewAsType(source, R.id.activity_login_layout_login_out, "field 'layoutLoginOut'", LinearLayout.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.activity_login_imageview_head, "field 'ivHead'", ImageView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.activity_login_textview_nickname, "field 'tvNickName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_login_imageview_loginout, "method 'onClick'");
    viewLoginOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutLoginIn = null;
    target.ivQR = null;
    target.layoutLoginOut = null;
    target.ivHead = null;
    target.tvNickName = null;

    // Clearing the listener stops the logout view from calling the activity after unbind.
    viewLoginOut.setOnClickListener(null);
    viewLoginOut = null;
  }
}
