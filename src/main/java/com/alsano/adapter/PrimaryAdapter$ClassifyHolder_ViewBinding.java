/*
 * Looks up each view of a primary-list row by its resource id and stores it in the matching field
 * of a PrimaryAdapter.ClassifyHolder, and later clears those same fields. The constructor does
 * every lookup in one pass, so a missing id or a view of the wrong class fails when the row is
 * created rather than when a field is first used. unbind must be called at most once after
 * construction: the first call drops the holder reference, and any later call throws.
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

public class PrimaryAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in; null after unbind, which is the signal that the bindings
   * are already cleared.
   */
  private PrimaryAdapter.ClassifyHolder target;

  public PrimaryAdapter$ClassifyHolder_ViewBinding(PrimaryAdapter.ClassifyHolder target,
      View source) {
    // The reference is kept only so unbind can reach the same holder later; the lookups below
    // write straight into the holder's fields.
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, and the quoted text names the field in that error.
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.item_primary_layout_parent, "field 'layoutParent'", RelativeLayout.class);
    target.ivExercise = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_exercise, "field 'ivExercise'", ImageView.class);
    target.ivRedBag = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_redbag, "field 'ivRedBag'", ImageView.class);
    target.layoutUnlock = Utils.findRequiredViewAsType(source, R.id.item_primary_layout_unlock, "field 'layoutUnlock'", RelativeLayout.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_play, "field 'ivPlay'", ImageView.class);
    target.ivUnlock = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_unlock, "field 'ivUnlock'", ImageView.class);
    target.ivScore0 = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_score0, "field 'ivScore0'", ImageView.class);
    target.ivScore1 = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_score1, "field 'ivScore1'", ImageView.class);
    target.ivScore2 = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_score2, "field 'ivScore2'", ImageView.class);
    target.ivScore = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_score, "field 'ivScore'", ImageView.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.item_primary_layout_score, "field 'layoutScore'", LinearLayout.class);
    // Bound as a LinearLayout, matching the type the field is declared with in the holder.
    target.ivProgressscore = Utils.findRequiredViewAsType(source, R.id.item_primary_layout_progressscore, "field 'ivProgressscore'", LinearLayout.class);
    target.layoutLock = Utils.findRequiredViewAsType(source, R.id.item_primary_layout_lock, "field 'layoutLock'", RelativeLayout.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_lock, "field 'ivLock'", ImageView.class);
    target.tvWord = Utils.findRequiredViewAsType(source, R.id.item_primary_textview_word, "field 'tvWord'", TextView.class);
    target.layoutLevelUp = Utils.findRequiredViewAsType(source, R.id.item_primary_layout_levelup, "field 'layoutLevelUp'", RelativeLayout.class);
    target.ivLevelUp = Utils.findRequiredViewAsType(source, R.id.item_primary_imageview_levelup, "field 'ivLevelUp'", ImageView.class);
    target.tvLevelUp = Utils.findRequiredViewAsType(source, R.id.item_primary_textview_levelup, "field 'tvLevelUp'", TextView.class);
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.item_primary_textview_no, "field 'tvNo'", TextView.class);
  }

  @Override
  public void unbind() {
    PrimaryAdapter.ClassifyHolder target = this.target;
    // Clearing this.target before the fields are nulled makes any repeated call hit this exception
    // instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is nulled so the holder no longer keeps references to the row's views.
    target.layoutParent = null;
    target.ivExercise = null;
    target.ivRedBag = null;
    target.layoutUnlock = null;
    target.ivPlay = null;
    target.ivUnlock = null;
    target.ivScore0 = null;
    target.ivScore1 = null;
    target.ivScore2 = null;
    target.ivScore = null;
    target.layoutScore = null;
    target.ivProgressscore = null;
    target.layoutLock = null;
    target.ivLock = null;
    target.tvWord = null;
    target.layoutLevelUp = null;
    target.ivLevelUp = null;
    target.tvLevelUp = null;
    target.tvNo = null;
  }
}
