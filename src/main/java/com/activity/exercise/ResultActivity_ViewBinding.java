/*
 * Binds the eight view fields of a ResultActivity and routes clicks on the detail and exit views
 * to its onClick; unbind undoes both. detailView and exitView are kept only so unbind can remove
 * their listeners.
 */
package com.activity.exercise;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  private View detailView;

  private View exitView;

  public ResultActivity_ViewBinding(ResultActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_imageview_head, "field 'ivHead'", ImageView.class);
    target.tvNikeName = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_textview_nickname, "field 'tvNikeName'", TextView.class);
    target.ivStar = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_imageview_star, "field 'ivStar'", ImageView.class);
    target.layoutbar = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_layout_colourbar, "field 'layoutbar'", RelativeLayout.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_textview_score, "field 'tvScore'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_textview_remark, "field 'tvRemark'", TextView.class);
    target.layoutRemark = Utils.findRequiredViewAsType(source, R.id.activity_erciseresult_layout_remark, "field 'layoutRemark'", RelativeLayout.class);
    // The detail view is looked up once and serves both as the tvDetail field and as a click
    // source, so the message names both uses.
    view = Utils.findRequiredView(source, R.id.activity_erciseresult_textview_detail, "field 'tvDetail' and method 'onClick'");
    target.tvDetail = Utils.castView(view, R.id.activity_erciseresult_textview_detail, "field 'tvDetail'", TextView.class);
    detailView = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after one it has just handled
    // before passing them to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The exit view has no field; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.activity_erciseresult_textview_exit, "method 'onClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ResultActivity target = this.target;
    // Calling unbind twice throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHead = null;
    target.tvNikeName = null;
    target.ivStar = null;
    target.layoutbar = null;
    target.tvScore = null;
    target.tvRemark = null;
    target.layoutRemark = null;
    target.tvDetail = null;

    // The listeners are removed so that, after unbind, the views no longer call into the activity.
    detailView.setOnClickListener(null);
    detailView = null;
    exitView.setOnClickListener(null);
    exitView = null;

  }
}
