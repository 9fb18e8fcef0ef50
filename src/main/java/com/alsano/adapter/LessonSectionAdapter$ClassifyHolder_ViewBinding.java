/*
 * Connects a lesson-section row holder to its layout. The constructor finds each view of the row
 * by id and stores it in the matching holder field. unbind then sets every one of those fields
 * back to null. Calling unbind a second time throws.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class LessonSectionAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind. A null here marks the bindings as already cleared.
   */
  private LessonSectionAdapter.ClassifyHolder target;

  /**
   * Each lookup fails with an exception when source has no view with that id or the view has a
   * different type. The quoted text names the field in that error. The holder is usable only after
   * this constructor has returned.
   */
  public LessonSectionAdapter$ClassifyHolder_ViewBinding(LessonSectionAdapter.ClassifyHolder target,
      View source) {
    this.target = target;

    target.ivExercise = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_exercise, "field 'ivExercise'", ImageView.class);
    target.layoutSelection = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_layout_selection, "field 'layoutSelection'", RelativeLayout.class);
    target.ivSelectionufo = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_selectionufo, "field 'ivSelectionufo'", ImageView.class);
    target.ivSelectionplay = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_selectionplay, "field 'ivSelectionplay'", ImageView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    target.ivProgressufo = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_progressufo, "field 'ivProgressufo'", ImageView.class);
    target.ivScore0 = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_score0, "field 'ivScore0'", ImageView.class);
    target.ivScore1 = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_score1, "field 'ivScore1'", ImageView.class);
    target.ivScore2 = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_score2, "field 'ivScore2'", ImageView.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_layout_score, "field 'layoutScore'", LinearLayout.class);
    // ivProgressscore is looked up as a LinearLayout, matching the type it is declared with in the
    // holder.
    target.ivProgressscore = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_progressscore, "field 'ivProgressscore'", LinearLayout.class);
    target.layoutLock = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_layout_lock, "field 'layoutLock'", RelativeLayout.class);
    target.ivLockufo = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_lockufo, "field 'ivLockufo'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_textview_name, "field 'tvName'", TextView.class);
    target.ivPoint = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_point, "field 'ivPoint'", ImageView.class);
    target.ivRedBag = Utils.findRequiredViewAsType(source, R.id.item_lessonsection_imageview_redbag, "field 'ivRedBag'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local and nulls the field before clearing the views. Any later
    // unbind call therefore hits the null check and throws instead of running the clearing a
    // second time.
    LessonSectionAdapter.ClassifyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all sixteen fields, so the holder keeps no reference to the row's views once unbind
    // returns.
    target.ivExercise = null;
    target.layoutSelection = null;
    target.ivSelectionufo = null;
    target.ivSelectionplay = null;
    target.layoutProgress = null;
    target.ivProgressufo = null;
    target.ivScore0 = null;
    target.ivScore1 = null;
    target.ivScore2 = null;
    target.layoutScore = null;
    target.ivProgressscore = null;
    target.layoutLock = null;
    target.ivLockufo = null;
    target.tvName = null;
    target.ivPoint = null;
    target.ivRedBag = null;
  }
}
