/*
 * Binds the ready screen's timer image and timer text into a ReadyFragment's fields, throwing if
 * either required view is missing. unbind clears both fields and throws on a second call.
 */
package com.quarevex.words;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class ReadyFragment_ViewBinding implements Unbinder {
  private ReadyFragment target;

  public ReadyFragment_ViewBinding(ReadyFragment target, View source) {
    this.target = target;

    target.ivTimer = Utils.findRequiredViewAsType(source, R.id.fragment_words_ready_imageview_timer, "field 'ivTimer'", ImageView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.fragment_words_ready_textview_timer, "field 'tvTimer'", TextView.class);
  }

  /**
   * Nulls this.target first so a repeated unbind trips the null check.
   */
  @Override
  public void unbind() {
    ReadyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTimer = null;
    target.tvTimer = null;
  }
}
