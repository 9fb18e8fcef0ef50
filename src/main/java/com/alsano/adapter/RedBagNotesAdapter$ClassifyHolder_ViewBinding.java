/*
 * Binds the three TextView fields of a red bag record row holder to views found by id in the row,
 * and clears them again on unbind. The constructor does every lookup at once, and each view is
 * required, so a layout missing one of the ids fails at construction.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class RedBagNotesAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  private RedBagNotesAdapter.ClassifyHolder target;

  public RedBagNotesAdapter$ClassifyHolder_ViewBinding(RedBagNotesAdapter.ClassifyHolder target, View source) {
    this.target = target;

    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.item_redbagnotes_status, "field 'tvStatus'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.item_redbagnotes_money, "field 'tvMoney'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.item_redbagnotes_date, "field 'tvDate'", TextView.class);
  }

  @Override
  public void unbind() {
    RedBagNotesAdapter.ClassifyHolder target = this.target;
    // The first unbind nulls target, so a second call fails here instead of touching the holder
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStatus = null;
    target.tvMoney = null;
    target.tvDate = null;
  }
}
