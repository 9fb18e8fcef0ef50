/*
 * Wires the home screen's views into a HomeActivity. The constructor looks up each required view
 * under source by id, stores typed references in the activity's fields, and attaches click and
 * focus listeners that forward to the activity's handler methods. Views that get listeners are
 * also kept in private fields so unbind can detach those listeners later. unbind nulls the
 * activity's view fields and the kept views, and can run only once because a second call throws.
 * The last binding step loads the activity's saNetInfo string array from resources.
 */
package com.alsano.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;
import com.alsano.widget.AutoText;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private HomeActivity target;

  /**
   * Each view field here holds a view that received a listener, kept only so unbind can clear that
   * listener; views bound to activity fields alone are not kept.
   */
  private View viewAdvertTitle;

  private View viewAdvertMenu;

  private View viewVideoView;

  private View viewThinkingPrimary;

  private View viewThinkingJunior;

  private View viewThinkingSenior;

  private View viewPersonalCenter;

  private View viewOkToBuy;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and methods that depend on this view and is used in
    // the exception message when the id is missing from source, so a layout that drops this id
    // fails at bind time.
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_adverttitle, "field 'ivAdvertTitle' and method 'onClick'");
    // castView checks the found view against ImageView and throws if the layout declares a
    // different type under this id.
    target.ivAdvertTitle = Utils.castView(view, R.id.activity_home_imageview_adverttitle, "field 'ivAdvertTitle'", ImageView.class);
    viewAdvertTitle = view;
    // The debouncing listener ignores rapid repeated clicks and passes the raw View on; onClick is
    // shared by the advert title, video layout and buy views, so it has to tell them apart by the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_advertmenu, "field 'ivAdvertMenu', method 'onFuncionClick', and method 'onLessonFocusChanged'");
    target.ivAdvertMenu = Utils.castView(view, R.id.activity_home_imageview_advertmenu, "field 'ivAdvertMenu'", ImageView.class);
    viewAdvertMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam converts v to ImageView to match onFuncionClick's parameter; this view and the
        // personal center view share that handler.
        target.onFuncionClick(Utils.castParam(v, "doClick", 0, "onFuncionClick", 0, ImageView.class));
      }
    });
    // Focus changes go to onLessonFocusChanged with hasFocus, the same handler used by the three
    // lesson images and the personal center view.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onLessonFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onLessonFocusChanged", 0, ImageView.class), hasFocus);
      }
    });
    // findRequiredViewAsType does lookup and type check in one step, used for views that need a
    // field but no listener.
    target.tvLessonName = Utils.findRequiredViewAsType(source, R.id.activity_home_textiview_lessonname, "field 'tvLessonName'", TextView.class);
    target.ivDefaultCover = Utils.findRequiredViewAsType(source, R.id.activity_home_imageview_defaultcover, "field 'ivDefaultCover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_home_layout_videoview, "field 'layoutVideoView' and method 'onClick'");
    target.layoutVideoView = Utils.castView(view, R.id.activity_home_layout_videoview, "field 'layoutVideoView'", RelativeLayout.class);
    viewVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivDefaultBg = Utils.findRequiredViewAsType(source, R.id.activity_home_imageview_defaultbg, "field 'ivDefaultBg'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.activity_home_videoview, "field 'videoView'", VideoView.class);
    target.layoutLessonName = Utils.findRequiredViewAsType(source, R.id.activity_home_layout_lessonname, "field 'layoutLessonName'", LinearLayout.class);
    target.layoutNetInfo = Utils.findRequiredViewAsType(source, R.id.activity_home_layout_netinfo, "field 'layoutNetInfo'", LinearLayout.class);
    target.tvNetInfo = Utils.findRequiredViewAsType(source, R.id.activity_home_textview_netinfo, "field 'tvNetInfo'", TextView.class);
    target.layoutFreeLesson = Utils.findRequiredViewAsType(source, R.id.activity_home_layout_freelesson, "field 'layoutFreeLesson'", LinearLayout.class);
    target.ivExpand = Utils.findRequiredViewAsType(source, R.id.activity_home_imageview_videoexpand, "field 'ivExpand'", ImageView.class);
    target.tvTxtAdvert = Utils.findRequiredViewAsType(source, R.id.activity_home_textiview_txtadvert, "field 'tvTxtAdvert'", AutoText.class);
    // The three lesson images get no field of their own here; they receive listeners now and are
    // collected into ivLessons further down, so each of their ids is looked up twice.
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_thinkingprimary, "method 'onLessonClick' and method 'onLessonFocusChanged'");
    viewThinkingPrimary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLessonClick(Utils.castParam(v, "doClick", 0, "onLessonClick", 0, ImageView.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onLessonFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onLessonFocusChanged", 0, ImageView.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_thinkingjunior, "method 'onLessonClick' and method 'onLessonFocusChanged'");
    viewThinkingJunior = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLessonClick(Utils.castParam(v, "doClick", 0, "onLessonClick", 0, ImageView.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onLessonFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onLessonFocusChanged", 0, ImageView.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_thinkingsenior, "method 'onLessonClick' and method 'onLessonFocusChanged'");
    viewThinkingSenior = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLessonClick(Utils.castParam(v, "doClick", 0, "onLessonClick", 0, ImageView.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onLessonFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onLessonFocusChanged", 0, ImageView.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_personalcenter, "method 'onFuncionClick' and method 'onLessonFocusChanged'");
    viewPersonalCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncionClick(Utils.castParam(v, "doClick", 0, "onFuncionClick", 0, ImageView.class));
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onLessonFocusChanged(Utils.castParam(v, "onFocusChange", 0, "onLessonFocusChanged", 0, ImageView.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_home_imageview_oktobuy, "method 'onClick'");
    viewOkToBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // arrayOf keeps argument order, so index 0 is the primary image, 1 junior and 2 senior;
    // reordering these lines changes which index each lesson has.
    target.ivLessons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.activity_home_imageview_thinkingprimary, "field 'ivLessons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_home_imageview_thinkingjunior, "field 'ivLessons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.activity_home_imageview_thinkingsenior, "field 'ivLessons'", ImageView.class));

    // Resources come from the source view's context, so the string array is read from the same
    // configuration the layout was inflated with.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.saNetInfo = res.getStringArray(R.array.sanetinfo);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the rest of the work makes any later unbind hit the guard above;
    // the local copy is used for the remaining steps.
    this.target = null;

    // Nulling each view field the constructor set means the activity no longer references these
    // views after unbind.
    target.ivAdvertTitle = null;
    target.ivAdvertMenu = null;
    target.tvLessonName = null;
    target.ivDefaultCover = null;
    target.layoutVideoView = null;
    target.ivDefaultBg = null;
    target.videoView = null;
    target.layoutLessonName = null;
    target.layoutNetInfo = null;
    target.tvNetInfo = null;
    target.layoutFreeLesson = null;
    target.ivExpand = null;
    target.tvTxtAdvert = null;
    target.ivLessons = null;

    // Each kept view has exactly the listeners the constructor set cleared, so views that got a
    // focus listener also get setOnFocusChangeListener(null); a listener added in the constructor
    // needs a matching clear here.
    viewAdvertTitle.setOnClickListener(null);
    viewAdvertTitle = null;
    viewAdvertMenu.setOnClickListener(null);
    viewAdvertMenu.setOnFocusChangeListener(null);
    viewAdvertMenu = null;
    viewVideoView.setOnClickListener(null);
    viewVideoView = null;
    viewThinkingPrimary.setOnClickListener(null);
    viewThinkingPrimary.setOnFocusChangeListener(null);
    viewThinkingPrimary = null;
    viewThinkingJunior.setOnClickListener(null);
    viewThinkingJunior.setOnFocusChangeListener(null);
    viewThinkingJunior = null;
    viewThinkingSenior.setOnClickListener(null);
    viewThinkingSenior.setOnFocusChangeListener(null);
    viewThinkingSenior = null;
    viewPersonalCenter.setOnClickListener(null);
    viewPersonalCenter.setOnFocusChangeListener(null);
    viewPersonalCenter = null;
    viewOkToBuy.setOnClickListener(null);
    viewOkToBuy = null;
  }
}
