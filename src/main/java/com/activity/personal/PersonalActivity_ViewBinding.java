/*
 * Connects a PersonalActivity to the views of its layout and later undoes that link. The
 * constructor finds each required view in source by id and stores it in a field of the activity.
 * It attaches click listeners that forward to the activity's onClick, or, for the three title
 * tabs, click and focus listeners that forward to onTabClick and onTabFocusChange. Every view that
 * gets a listener is also kept in a field here, so unbind can detach it after clearing the
 * activity's fields. unbind may run once; a second call throws.
 */
package com.activity.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class PersonalActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private PersonalActivity target;

  /**
   * Each view field here holds a view that got a listener, kept only so unbind can remove that
   * listener later.
   */
  private View viewErrorWords;

  private View viewParentControl;

  private View viewExit;

  private View viewTest;

  private View viewRedBag;

  private View viewGuide;

  private View viewPrimary;

  private View viewJunior;

  private View viewSenior;

  /**
   * Must run after the activity's content view holds all these ids. Any missing id or wrong view
   * type stops binding with an exception.
   */
  public PersonalActivity_ViewBinding(PersonalActivity target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once and then cast, so the field and
    // the listener share one view object. The description string names both bindings in the error
    // text if the id is absent.
    view = Utils.findRequiredView(source, R.id.activity_personal_layout_errorwords, "field 'layoutErrorWords' and method 'onClick'");
    target.layoutErrorWords = Utils.castView(view, R.id.activity_personal_layout_errorwords, "field 'layoutErrorWords'", LinearLayout.class);
    viewErrorWords = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous debounced
    // click has been handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All these click views share a single onClick, which tells them apart by the view passed
        // in.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_personal_textview_parentcontrol, "field 'tvParentControl' and method 'onClick'");
    target.tvParentControl = Utils.castView(view, R.id.activity_personal_textview_parentcontrol, "field 'tvParentControl'", TextView.class);
    viewParentControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views needed only as fields are found and type-checked in one call and get no listener.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.activity_personal_imageview_background, "field 'ivBackground'", ImageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_time, "field 'tvTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_personal_textview_exit, "field 'tvExit' and method 'onClick'");
    target.tvExit = Utils.castView(view, R.id.activity_personal_textview_exit, "field 'tvExit'", TextView.class);
    viewExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_score, "field 'tvScore'", TextView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_rank, "field 'tvRank'", TextView.class);
    target.tvRedBag = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_redbag, "field 'tvRedBag'", TextView.class);
    target.tvHandWord = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_handword, "field 'tvHandWord'", TextView.class);
    target.tvErrorWord = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_errorword, "field 'tvErrorWord'", TextView.class);
    target.tvNikeName = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_name, "field 'tvNikeName'", TextView.class);
    target.tvTestScore = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_testscore, "field 'tvTestScore'", TextView.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.activity_personal_layout_score, "field 'layoutScore'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_personal_layout_test, "field 'layoutTest' and method 'onClick'");
    target.layoutTest = Utils.castView(view, R.id.activity_personal_layout_test, "field 'layoutTest'", LinearLayout.class);
    viewTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutForm = Utils.findRequiredViewAsType(source, R.id.activity_personal_layout_form, "field 'layoutForm'", LinearLayout.class);
    target.rvRank = Utils.findRequiredViewAsType(source, R.id.activity_personal_recyclerview, "field 'rvRank'", RecyclerView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_version, "field 'tvVersion'", TextView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.activity_personal_imageview_head, "field 'ivHead'", ImageView.class);
    // The red bag and guide layouts have no field in the activity; this binding's own field is the
    // only reference kept to them.
    view = Utils.findRequiredView(source, R.id.activity_personal_layout_redbag, "method 'onClick'");
    viewRedBag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_personal_layout_guide, "method 'onClick'");
    viewGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The three tabs are listed again in tvTitleTabs below; their order there is the tab order.
    view = Utils.findRequiredView(source, R.id.activity_personal_textview_primary, "method 'onTabClick' and method 'onTabFocusChange'");
    viewPrimary = view;
    // Each tab gets a debounced click listener and a plain focus listener; only the click one is
    // debounced.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam turns the View argument into the TextView that onTabClick expects. If the tab
        // is not a TextView, it fails and names both methods.
        target.onTabClick(Utils.castParam(v, "doClick", 0, "onTabClick", 0, TextView.class));
      }
    });
    // Focus gain and focus loss both reach onTabFocusChange, and hasFocus tells which.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onTabFocusChange(Utils.castParam(v, "onFocusChange", 0, "onTabFocusChange", 0, TextView.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_personal_textview_junior, "method 'onTabClick' and method 'onTabFocusChange'");
    viewJunior = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(Utils.castParam(v, "doClick", 0, "onTabClick", 0, TextView.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onTabFocusChange(Utils.castParam(v, "onFocusChange", 0, "onTabFocusChange", 0, TextView.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_personal_textview_senior, "method 'onTabClick' and method 'onTabFocusChange'");
    viewSenior = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(Utils.castParam(v, "doClick", 0, "onTabClick", 0, TextView.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onTabFocusChange(Utils.castParam(v, "onFocusChange", 0, "onTabFocusChange", 0, TextView.class), hasFocus);
      }
    });
    // Seven date views are collected in id order, so tvDates[0] is date1 and tvDates[6] is date7.
    target.tvDates = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date1, "field 'tvDates'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date2, "field 'tvDates'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date3, "field 'tvDates'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date4, "field 'tvDates'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date5, "field 'tvDates'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date6, "field 'tvDates'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_date7, "field 'tvDates'", TextView.class));
    // These are the same three tab views bound above; looking them up again adds no listener.
    target.tvTitleTabs = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_primary, "field 'tvTitleTabs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_junior, "field 'tvTitleTabs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_personal_textview_senior, "field 'tvTitleTabs'", TextView.class));
  }

  /**
   * Clears the activity's fields first and then removes the listeners. Removing them also releases
   * the anonymous listeners, which hold the activity captured in the constructor.
   */
  @Override
  public void unbind() {
    PersonalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind hits the check above instead of failing on the view fields
    // already set to null.
    this.target = null;

    target.layoutErrorWords = null;
    target.tvParentControl = null;
    target.ivBackground = null;
    target.tvTime = null;
    target.tvExit = null;
    target.tvScore = null;
    target.tvRank = null;
    target.tvRedBag = null;
    target.tvHandWord = null;
    target.tvErrorWord = null;
    target.tvNikeName = null;
    target.tvTestScore = null;
    target.layoutScore = null;
    target.layoutTest = null;
    target.layoutForm = null;
    target.rvRank = null;
    target.tvVersion = null;
    target.ivHead = null;
    target.tvDates = null;
    target.tvTitleTabs = null;

    viewErrorWords.setOnClickListener(null);
    viewErrorWords = null;
    viewParentControl.setOnClickListener(null);
    viewParentControl = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
    viewTest.setOnClickListener(null);
    viewTest = null;
    viewRedBag.setOnClickListener(null);
    viewRedBag = null;
    viewGuide.setOnClickListener(null);
    viewGuide = null;
    // Only the tab views had a focus listener, so only they need one removed.
    viewPrimary.setOnClickListener(null);
    viewPrimary.setOnFocusChangeListener(null);
    viewPrimary = null;
    viewJunior.setOnClickListener(null);
    viewJunior.setOnFocusChangeListener(null);
    viewJunior = null;
    viewSenior.setOnClickListener(null);
    viewSenior.setOnFocusChangeListener(null);
    viewSenior = null;
  }
}
