/*
 * Connects a PrimaryActivity to its layout. The constructor finds each required view in the given
 * root view and stores it in the activity's fields, sends clicks on one image view to the
 * activity's onClick, and loads a string array from resources. unbind reverses this by clearing
 * the fields and the click listener, and it may run only once per binding.
 */
package com.activity.lesson;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class PrimaryActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private PrimaryActivity target;

  /**
   * Kept only so unbind can detach the click listener, because the activity has no field for this
   * view.
   */
  private View viewOkToBuy;

  public PrimaryActivity_ViewBinding(final PrimaryActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under source or the view is not of the requested
    // class; the quoted text names the field in that error message.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.activity_primary_imageview_background, "field 'ivBackground'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.activity_primary_videoview, "field 'videoView'", VideoView.class);
    target.ivDefaultCover = Utils.findRequiredViewAsType(source, R.id.activity_primary_imageview_defaultcover, "field 'ivDefaultCover'", ImageView.class);
    target.tvLessonName = Utils.findRequiredViewAsType(source, R.id.activity_primary_textiview_lessonname, "field 'tvLessonName'", TextView.class);
    target.layoutLessonName = Utils.findRequiredViewAsType(source, R.id.activity_primary_layout_lessonname, "field 'layoutLessonName'", LinearLayout.class);
    target.layoutNetInfo = Utils.findRequiredViewAsType(source, R.id.activity_primary_layout_netinfo, "field 'layoutNetInfo'", LinearLayout.class);
    target.tvNetInfo = Utils.findRequiredViewAsType(source, R.id.activity_primary_textview_netinfo, "field 'tvNetInfo'", TextView.class);
    target.layoutLevel = Utils.findRequiredViewAsType(source, R.id.activity_personal_layout_level, "field 'layoutLevel'", RelativeLayout.class);
    target.hsvBackground = Utils.findRequiredViewAsType(source, R.id.activity_primary_hscrollview_background, "field 'hsvBackground'", HorizontalScrollView.class);
    target.rvLesson = Utils.findRequiredViewAsType(source, R.id.activity_primary_recyclerview_word, "field 'rvLesson'", RecyclerView.class);
    target.hsvWord = Utils.findRequiredViewAsType(source, R.id.activity_primary_hscrollview_lesson, "field 'hsvWord'", HorizontalScrollView.class);
    target.rvLevel = Utils.findRequiredViewAsType(source, R.id.activity_primary_recyclerview_level, "field 'rvLevel'", RecyclerView.class);
    target.ivBg1 = Utils.findRequiredViewAsType(source, R.id.activity_primary_imageview_bg_1, "field 'ivBg1'", ImageView.class);
    target.ivBg2 = Utils.findRequiredViewAsType(source, R.id.activity_primary_imageview_bg_2, "field 'ivBg2'", ImageView.class);
    viewOkToBuy = Utils.findRequiredView(source, R.id.activity_primary_imageview_oktobuy, "method 'onClick'");
    // The debouncing listener drops repeated clicks that arrive before the first one has been
    // handled, then passes the clicked view on to the activity.
    viewOkToBuy.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The array comes from the resources of the root view's context rather than from a view
    // lookup, so unbind leaves saNetInfo set.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.saNetInfo = res.getStringArray(R.array.sanetinfo);
  }

  @Override
  public void unbind() {
    // Reads and clears target before nulling the fields; a second call finds null and throws
    // IllegalStateException.
    PrimaryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.videoView = null;
    target.ivDefaultCover = null;
    target.tvLessonName = null;
    target.layoutLessonName = null;
    target.layoutNetInfo = null;
    target.tvNetInfo = null;
    target.layoutLevel = null;
    target.hsvBackground = null;
    target.rvLesson = null;
    target.hsvWord = null;
    target.rvLevel = null;
    target.ivBg1 = null;
    target.ivBg2 = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewOkToBuy.setOnClickListener(null);
    viewOkToBuy = null;
  }
}
