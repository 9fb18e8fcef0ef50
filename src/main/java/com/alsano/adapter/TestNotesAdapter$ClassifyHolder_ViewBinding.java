/*
 * Connects the five TextView fields of a test record row holder (date, right, error, time, score)
 * to views looked up by id in the row, and clears them when unbound. A missing id makes
 * construction fail. Unbind clears the target reference first, so a second call throws instead of
 * touching the holder again.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class TestNotesAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  private TestNotesAdapter.ClassifyHolder target;

  public TestNotesAdapter$ClassifyHolder_ViewBinding(TestNotesAdapter.ClassifyHolder target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.item_testnotes_textvie_date, "field 'tvDate'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.item_testnotes_textvie_right, "field 'tvRight'", TextView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.item_testnotes_textvie_error, "field 'tvError'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.item_testnotes_textvie_time, "field 'tvTime'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.item_testnotes_textvie_score, "field 'tvScore'", TextView.class);
  }

  @Override
  public void unbind() {
    TestNotesAdapter.ClassifyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvRight = null;
    target.tvError = null;
    target.tvTime = null;
    target.tvScore = null;
  }
}
