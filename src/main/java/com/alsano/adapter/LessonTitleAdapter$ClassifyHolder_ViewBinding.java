/*
 * Connects a lesson-title row holder to its layout. The constructor finds the name TextView by id
 * and stores it. unbind nulls it, and a second unbind call throws.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class LessonTitleAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  private LessonTitleAdapter.ClassifyHolder target;

  public LessonTitleAdapter$ClassifyHolder_ViewBinding(LessonTitleAdapter.ClassifyHolder target,
      View source) {
    this.target = target;

    // Fails with an exception naming tvName when the id is missing or the view is not a TextView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_lessontitle_textview_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    LessonTitleAdapter.ClassifyHolder target = this.target;
    // The target is nulled before the field is cleared, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
