/*
 * Binds the title TextView and RecyclerView of a ListDetailActivity from a view tree and clears
 * both fields again on unbind.
 */
package com.activity.exercise;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class ListDetailActivity_ViewBinding implements Unbinder {
  private ListDetailActivity target;

  public ListDetailActivity_ViewBinding(ListDetailActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, naming the field in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_exercisedetail_textview_title, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_exercisedetail_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListDetailActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.recyclerView = null;

  }
}
