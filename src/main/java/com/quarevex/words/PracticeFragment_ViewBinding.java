/*
 * Binds the views of the word practice screen to a PracticeFragment's fields and sends their click
 * and focus events to the fragment's handlers. The constructor looks up each view by id in the
 * inflated source view. A required view that is missing or of the wrong type throws and names the
 * field in the message. The four answer layouts share one click handler and one focus handler, and
 * they are also gathered into the layoutAnswers array. unbind undoes all of this once: it clears
 * the fields, detaches every listener it attached, and throws if it is called again.
 */
package com.quarevex.words;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class PracticeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are already
   * gone, so a second unbind fails.
   */
  private PracticeFragment target;

  /**
   * Kept only so unbind can remove the click listener from the voice image.
   */
  private View viewVoice;

  /**
   * Each answer view is kept so unbind can remove both its click listener and its focus listener.
   */
  private View viewAnswerA;

  private View viewAnswerB;

  private View viewAnswerC;

  private View viewAnswerD;

  public PracticeFragment_ViewBinding(final PracticeFragment target, View source) {
    this.target = target;

    View view;
    target.tvLessonName = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_lessonname, "field 'tvLessonName'", TextView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_timer, "field 'tvTimer'", TextView.class);
    target.layoutAnswer = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_layout_answer, "field 'layoutAnswer'", LinearLayout.class);
    target.tvAnswerError = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_answer_error, "field 'tvAnswerError'", TextView.class);
    target.tvAnswerRight = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_answer_right, "field 'tvAnswerRight'", TextView.class);
    target.tvWords = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_words, "field 'tvWords'", TextView.class);
    // One lookup serves both the ivVoice field and the onClick binding, so the error text names
    // both; castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.fragment_words_practice_imageview_vocie, "field 'ivVoice' and method 'onClick'");
    target.ivVoice = Utils.castView(view, R.id.fragment_words_practice_imageview_vocie, "field 'ivVoice'", ImageView.class);
    viewVoice = view;
    // The debouncing listener suppresses repeated clicks that arrive in quick succession, then
    // forwards the click to the fragment's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvSoundMark = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_soundmark, "field 'tvSoundMark'", TextView.class);
    target.tvAnswerA = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_answer_a, "field 'tvAnswerA'", TextView.class);
    target.tvAnswerB = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_answer_b, "field 'tvAnswerB'", TextView.class);
    target.tvAnswerC = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_answer_c, "field 'tvAnswerC'", TextView.class);
    target.tvAnswerD = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_answer_d, "field 'tvAnswerD'", TextView.class);
    // Answer A gets both a click listener and a focus listener; castParam casts the plain View
    // from each callback to LinearLayout before calling the fragment's handlers.
    view = Utils.findRequiredView(source, R.id.fragment_words_practice_layout_answer_a, "field 'layoutAnswerA', method 'onAnswerClick', and method 'onAnswerFocusChanged'");
    target.layoutAnswerA = Utils.castView(view, R.id.fragment_words_practice_layout_answer_a, "field 'layoutAnswerA'", LinearLayout.class);
    viewAnswerA = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnswerClick(Utils.castParam(v, "doClick", 0, "onAnswerClick", 0, LinearLayout.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onAnswerFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onAnswerFocusChanged", 0, LinearLayout.class), hasFocus);
      }
    });
    // Answer B is wired the same way as A, to the same two handlers; the fragment must tell the
    // answers apart from the view it receives.
    view = Utils.findRequiredView(source, R.id.fragment_words_practice_layout_answer_b, "field 'layoutAnswerB', method 'onAnswerClick', and method 'onAnswerFocusChanged'");
    target.layoutAnswerB = Utils.castView(view, R.id.fragment_words_practice_layout_answer_b, "field 'layoutAnswerB'", LinearLayout.class);
    viewAnswerB = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnswerClick(Utils.castParam(v, "doClick", 0, "onAnswerClick", 0, LinearLayout.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onAnswerFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onAnswerFocusChanged", 0, LinearLayout.class), hasFocus);
      }
    });
    // Answer C follows the same pattern as A and B.
    view = Utils.findRequiredView(source, R.id.fragment_words_practice_layout_answer_c, "field 'layoutAnswerC', method 'onAnswerClick', and method 'onAnswerFocusChanged'");
    target.layoutAnswerC = Utils.castView(view, R.id.fragment_words_practice_layout_answer_c, "field 'layoutAnswerC'", LinearLayout.class);
    viewAnswerC = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnswerClick(Utils.castParam(v, "doClick", 0, "onAnswerClick", 0, LinearLayout.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onAnswerFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onAnswerFocusChanged", 0, LinearLayout.class), hasFocus);
      }
    });
    // Answer D is the last of the four answers wired to the shared handlers.
    view = Utils.findRequiredView(source, R.id.fragment_words_practice_layout_answer_d, "field 'layoutAnswerD', method 'onAnswerClick', and method 'onAnswerFocusChanged'");
    target.layoutAnswerD = Utils.castView(view, R.id.fragment_words_practice_layout_answer_d, "field 'layoutAnswerD'", LinearLayout.class);
    viewAnswerD = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnswerClick(Utils.castParam(v, "doClick", 0, "onAnswerClick", 0, LinearLayout.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onAnswerFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onAnswerFocusChanged", 0, LinearLayout.class), hasFocus);
      }
    });
    target.tvChina = Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_textview_china, "field 'tvChina'", TextView.class);
    // The array is built in the fixed order A, B, C, D from the same ids used above, so index 0
    // holds answer A and index 3 holds answer D.
    target.layoutAnswers = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_layout_answer_a, "field 'layoutAnswers'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_layout_answer_b, "field 'layoutAnswers'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_layout_answer_c, "field 'layoutAnswers'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fragment_words_practice_layout_answer_d, "field 'layoutAnswers'", LinearLayout.class));
  }

  /**
   * Clears this.target before touching anything else, so a repeated call hits the null check and
   * throws instead of clearing twice.
   */
  @Override
  public void unbind() {
    PracticeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views whose layout has been torn down.
    target.tvLessonName = null;
    target.tvTimer = null;
    target.layoutAnswer = null;
    target.tvAnswerError = null;
    target.tvAnswerRight = null;
    target.tvWords = null;
    target.ivVoice = null;
    target.tvSoundMark = null;
    target.tvAnswerA = null;
    target.tvAnswerB = null;
    target.tvAnswerC = null;
    target.tvAnswerD = null;
    target.layoutAnswerA = null;
    target.layoutAnswerB = null;
    target.layoutAnswerC = null;
    target.layoutAnswerD = null;
    target.tvChina = null;
    target.layoutAnswers = null;

    // The anonymous listeners capture target; detaching them keeps views that are still alive from
    // keeping the fragment reachable or calling into it after unbind.
    viewVoice.setOnClickListener(null);
    viewVoice = null;
    viewAnswerA.setOnClickListener(null);
    viewAnswerA.setOnFocusChangeListener(null);
    viewAnswerA = null;
    viewAnswerB.setOnClickListener(null);
    viewAnswerB.setOnFocusChangeListener(null);
    viewAnswerB = null;
    viewAnswerC.setOnClickListener(null);
    viewAnswerC.setOnFocusChangeListener(null);
    viewAnswerC = null;
    viewAnswerD.setOnClickListener(null);
    viewAnswerD.setOnFocusChangeListener(null);
    viewAnswerD = null;
  }
}
