/*
 * Looks up the four views of a rank row by resource id and stores them in the matching fields of a
 * RankAdapter.ClassifyHolder, then clears them on unbind. Every lookup happens in the constructor,
 * and unbind is allowed once; a second call throws.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class RankAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  private RankAdapter.ClassifyHolder target;

  public RankAdapter$ClassifyHolder_ViewBinding(RankAdapter.ClassifyHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageView; the quoted text names the field
    // in the error.
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.item_rank_imageview_rank, "field 'ivRank'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_rank_textview_name, "field 'tvName'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.item_rank_textview_score, "field 'tvScore'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.item_rank_textview_time, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    RankAdapter.ClassifyHolder target = this.target;
    // Clearing this.target first makes any repeated unbind reach this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row views.
    target.ivRank = null;
    target.tvName = null;
    target.tvScore = null;
    target.tvTime = null;
  }
}
