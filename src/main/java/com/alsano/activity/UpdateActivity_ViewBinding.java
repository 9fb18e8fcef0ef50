/*
 * Wires UpdateActivity's views and strings. The constructor finds the three text views by ID in
 * the given root view, routes clicks on the update and cancel views to the activity's single
 * onClick, and loads the five string fields from resources. unbind releases the views and
 * listeners again.
 */
package com.alsano.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View updateView;
  private View cancelView;

  public UpdateActivity_ViewBinding(UpdateActivity target, View source) {
    this.target = target;

    View view;
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.activity_update_textview_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_update_textview_update, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, R.id.activity_update_textview_update, "field 'tvUpdate'", TextView.class);
    updateView = view;
    // ButterKnife's debouncing listener ignores a click that comes right after another, so a quick
    // double tap reaches onClick once; onClick then tells the two views apart by ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_update_textview_cancle, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.activity_update_textview_cancle, "field 'tvCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    target.sUpdate = res.getString(R.string.update);
    target.sRetry = res.getString(R.string.retry);
    target.sDownloadFail = res.getString(R.string.downloadfail);
    target.sDownloading = res.getString(R.string.downloading);
    target.sInstall = res.getString(R.string.install);
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    // A second unbind throws, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the views and listeners are released; the string fields keep their values.
    target.tvContent = null;
    target.tvUpdate = null;
    target.tvCancel = null;

    updateView.setOnClickListener(null);
    updateView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
