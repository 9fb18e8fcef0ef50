/*
 * Binds the test-done screen's reminder image and finish text into a TestDoneFragment's fields,
 * throwing if either required view is missing. It routes debounced clicks on the finish text to
 * the fragment's onClick. unbind clears the fields and removes that listener.
 */
package com.quarevex.words;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class TestDoneFragment_ViewBinding implements Unbinder {
  private TestDoneFragment target;

  private View viewFinishTest;

  public TestDoneFragment_ViewBinding(final TestDoneFragment target, View source) {
    this.target = target;

    View view;
    target.ivRemind = Utils.findRequiredViewAsType(source, R.id.fragment_words_testdone_imageview_remind, "field 'ivRemind'", ImageView.class);
    // A single lookup provides both the tvFinishTest field and the onClick binding; castView then
    // checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.fragment_words_testdone_textview_finishtest, "field 'tvFinishTest' and method 'onClick'");
    target.tvFinishTest = Utils.castView(view, R.id.fragment_words_testdone_textview_finishtest, "field 'tvFinishTest'", TextView.class);
    viewFinishTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Works once only: this.target is nulled first, so a second call throws. The listener is removed
   * because it captures target.
   */
  @Override
  public void unbind() {
    TestDoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRemind = null;
    target.tvFinishTest = null;

    viewFinishTest.setOnClickListener(null);
    viewFinishTest = null;
  }
}
