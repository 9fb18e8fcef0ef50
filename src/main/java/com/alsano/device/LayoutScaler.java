/*
 * Scales a view tree built in code so sizes, margins, paddings, text and list dividers follow the
 * screen, using one factor that the static fields share across all instances. initScale must run
 * first with an Activity context; it sets density and scale only while scale is still 0, so later
 * calls keep the first result. scaleViewTree then walks the tree depth-first and applies scaleView
 * to each node, multiplying the current values in place, so running it twice on the same views
 * compounds the factor. Tags NO, margin or padding change how a single view is treated.
 */
package com.alsano.device;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *         Android 多分辨率适配
 * 
 */
public class LayoutScaler {
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Pixels per dp, read from the context's resources in initScale; 0 until then.
	 */
	private static float density = 0;
	/**
	 * Zero means not yet computed; while it stays 0, scaleView sets every scaled value to 0 and
	 * dpToPx returns 0.
	 */
	private static float scale = 0;// 屏幕分辨率的缩放比例

	/**
	 * 缩放代码布局的尺寸、间距、字体
	 */
	private void scaleView(View view) {
		// 修改布局尺寸，需要整体设置的tag=NO、margin、padding时，需要判断是否需要缩放，如果不需要，直接退出下面缩放处理
		if (view.getTag() != null && view.getTag().equals("NO")) {
			// Only this view is left alone; scaleViewTree still visits its children.
			return;
		}

		// 修改布局尺寸、间距
		if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			if (relativeLayoutParams.width > 0)// 负值为match_parent或wrap_content，不缩放
				relativeLayoutParams.width = (int) (relativeLayoutParams.width * scale);
			if (relativeLayoutParams.height > 0)
				relativeLayoutParams.height = (int) (relativeLayoutParams.height * scale);
			// Margins are scaled whatever their sign, then zeroed below when the tag is margin.
			relativeLayoutParams.leftMargin = (int) (relativeLayoutParams.leftMargin * scale);
			relativeLayoutParams.rightMargin = (int) (relativeLayoutParams.rightMargin * scale);
			relativeLayoutParams.topMargin = (int) (relativeLayoutParams.topMargin * scale);
			relativeLayoutParams.bottomMargin = (int) (relativeLayoutParams.bottomMargin * scale);
			// tag为不需要margin的时候，设置其间距为0
			if (view.getTag() != null && view.getTag().equals("margin")) {
				relativeLayoutParams.leftMargin = 0;
				relativeLayoutParams.rightMargin = 0;
				relativeLayoutParams.topMargin = 0;
				relativeLayoutParams.bottomMargin = 0;
			}
			// 重新设置布局属性
			view.setLayoutParams(relativeLayoutParams);
		} else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			if (linearLayoutParams.width > 0)
				linearLayoutParams.width = (int) (linearLayoutParams.width * scale);
			if (linearLayoutParams.height > 0)
				linearLayoutParams.height = (int) (linearLayoutParams.height * scale);
			linearLayoutParams.leftMargin = (int) (linearLayoutParams.leftMargin * scale);
			linearLayoutParams.rightMargin = (int) (linearLayoutParams.rightMargin * scale);
			linearLayoutParams.topMargin = (int) (linearLayoutParams.topMargin * scale);
			linearLayoutParams.bottomMargin = (int) (linearLayoutParams.bottomMargin * scale);
			// tag为不需要margin的时候，设置其间距为0
			if (view.getTag() != null && view.getTag().equals("margin")) {
				linearLayoutParams.leftMargin = 0;
				linearLayoutParams.rightMargin = 0;
				linearLayoutParams.topMargin = 0;
				linearLayoutParams.bottomMargin = 0;
			}
			view.setLayoutParams(linearLayoutParams);
		} else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			if (frameLayoutParams.width > 0)
				frameLayoutParams.width = (int) (frameLayoutParams.width * scale);
			if (frameLayoutParams.height > 0)
				frameLayoutParams.height = (int) (frameLayoutParams.height * scale);
			frameLayoutParams.leftMargin = (int) (frameLayoutParams.leftMargin * scale);
			frameLayoutParams.rightMargin = (int) (frameLayoutParams.rightMargin * scale);
			frameLayoutParams.topMargin = (int) (frameLayoutParams.topMargin * scale);
			frameLayoutParams.bottomMargin = (int) (frameLayoutParams.bottomMargin * scale);
			// tag为不需要margin的时候，设置其间距为0
			if (view.getTag() != null && view.getTag().equals("margin")) {
				frameLayoutParams.leftMargin = 0;
				frameLayoutParams.rightMargin = 0;
				frameLayoutParams.topMargin = 0;
				frameLayoutParams.bottomMargin = 0;
			}
			view.setLayoutParams(frameLayoutParams);

			// 修改最大高度
			if (view instanceof TextView && view.getHeight() > 0) {
				TextView textView = (TextView) view;
				// getHeight is 0 before layout, so a pass made before the first layout leaves the
				// max height alone rather than setting it to 0.
				textView.setMaxHeight((int) (textView.getHeight() * scale));
			}
		} else if (view.getLayoutParams() instanceof AbsListView.LayoutParams) {
			// AbsListView.LayoutParams carries no margins, so only width and height are scaled.
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view
					.getLayoutParams();
			if (layoutParams.width > 0)
				layoutParams.width = (int) (layoutParams.width * scale);
			if (layoutParams.height > 0)
				layoutParams.height = (int) (layoutParams.height * scale);
			view.setLayoutParams(layoutParams);
		} else if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
			// This branch has no margin-tag check, so a RecyclerView child keeps its scaled
			// margins.
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view
					.getLayoutParams();
			if (layoutParams.width > 0)
				layoutParams.width = (int) (layoutParams.width * scale);
			if (layoutParams.height > 0)
				layoutParams.height = (int) (layoutParams.height * scale);
			layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);
			layoutParams.rightMargin = (int) (layoutParams.rightMargin * scale);
			layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
			layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scale);
			view.setLayoutParams(layoutParams);
		}

		// 修改间距
		int topPading = (int) (view.getPaddingTop() * scale);
		int bottomPading = (int) (view.getPaddingBottom() * scale);
		int leftPading = (int) (view.getPaddingLeft() * scale);
		int rightPading = (int) (view.getPaddingRight() * scale);
		// tag为不需要padding的时候，直接设置间距为0
		if (view.getTag() != null && view.getTag().equals("padding")) {
			// The padding tag zeros all four sides instead of scaling them.
			view.setPadding(0, 0, 0, 0);
		} else {
			view.setPadding(leftPading, topPading, rightPading, bottomPading);
		}

		// 修改字体大小
		if (view instanceof TextView) {
			TextView v = (TextView) view;
			// getTextSize is already in pixels, so the size is set back in COMPLEX_UNIT_PX to
			// avoid applying density again: 24 px at scale 1.5 becomes 36 px.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getTextSize() * scale);
		}
		// 缩放listview分割线
		if (view instanceof ListView) {
			((ListView) view).setDividerHeight((int) (((ListView) view).getDividerHeight() * scale));
		}
	}

	/**
	 * 换算dp值为像素值
	 * 
	 */
	public int dpToPx(float dp) {
		// dp turns into pixels by density and is then multiplied by scale, e.g. 10 dp at density 2
		// and scale 1.5 gives 30 px.
		return (int) (dp * density * scale);
	}

	/**
	 * mode = 0: 水平方向比例适配; mode = 1: 垂直方向比例适配; mode = 2:
	 * 水平方向与垂直方向最小比较值比例适配，这样分辨率比较大的情况下Activity不会超出屏幕。
	 */
	public void initScale(Context context, int mode) {
		// Only the first call that sets a nonzero scale computes it, and the mode of later calls
		// is ignored; a mode other than 0, 1 or 2 leaves scale at 0 so the next call tries again.
		if (scale == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			// Needs an Activity context; the default display's metrics give the screen size in
			// pixels.
			Activity act = (Activity) context;

			Display display = act.getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			density = context.getResources().getDisplayMetrics().density;

			// Each factor is the screen size in dp over 960 wide or 540 high, e.g. 1920x1080 px at
			// density 2 is 960x540 dp, giving 1.0 for both.
			float scaleW = dm.widthPixels / 960.0f / density;
			float scaleH = dm.heightPixels / 540.0f / density;
			if (mode == 0) {
				scale = scaleW;
			} else if (mode == 1) {
				scale = scaleH;
			} else if (mode == 2) {
				// Mode 2 takes the smaller factor, e.g. 2400x1080 px at density 2 gives scaleW
				// 1.25 and scaleH 1.0, so scale becomes 1.0.
				scale = (scaleW > scaleH ? scaleH : scaleW);
			}
		}

	}

	/**
	 * 递归遍历ViewTree的所有View节点，缩放Layout
	 * 
	 */
	public void scaleViewTree(View rootView) {
		// The parent is scaled before its children.
		scaleView(rootView);

		// Views that are not groups end the recursion here.
		if (!(rootView instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) rootView;
		// Children are visited in index order, each subtree fully before the next; count is read
		// once, before any child is scaled.
		int count = group.getChildCount();
		if (count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			scaleViewTree(group.getChildAt(i));
		}
	}
}
