/*
 * Binds the word, meaning and result views of a test detail row holder by id when constructed, and
 * sets them back to null on unbind. Each lookup is required, so a row layout lacking one of the
 * ids fails at construction, and unbind can be called only once.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class TestDetailAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  private TestDetailAdapter.ClassifyHolder target;

  public TestDetailAdapter$ClassifyHolder_ViewBinding(TestDetailAdapter.ClassifyHolder target, View source) {
    this.target = target;

    target.tvWord = Utils.findRequiredViewAsType(source, R.id.item_testdetail_textview_word, "field 'tvWord'", TextView.class);
    target.tvMean = Utils.findRequiredViewAsType(source, R.id.item_testdetail_textview_mean, "field 'tvMean'", TextView.class);
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.item_testdetail_imageview_result, "field 'ivResult'", ImageView.class);
  }

  @Override
  public void unbind() {
    TestDetailAdapter.ClassifyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWord = null;
    target.tvMean = null;
    target.ivResult = null;
  }
}
