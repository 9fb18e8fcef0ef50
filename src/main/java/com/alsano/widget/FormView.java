/*
 * Draws one bar for each SituationBean. The width is split into equal slots, and each bar is a
 * third of its slot, centered in it. A bar's height is its learning minutes, clamped to 0 to 100,
 * as a share of the view height. setData replaces the list and redraws.
 */
package com.alsano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alsano.bean.SituationBean;

import java.util.List;

/**
 * Bar chart of the learning minutes, one bar a day; a full bar is 100 minutes.
 */
public class FormView extends View {

    private List<SituationBean> data;
    private Paint paint;

    public FormView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFB400"));
    }

    public void setData(List<SituationBean> data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a width of 600 and 5 days, each slot is 120 wide and each bar 40 wide, starting 40
        // into its slot.
        float slot = (float) getWidth() / data.size();
        float barWidth = slot / 3;
        int height = getHeight();
        for (int i = 0; i < data.size(); i++) {
            int minutes = Math.max(0, Math.min(100, data.get(i).getLearnTime()));
            float left = slot * i + (slot - barWidth) / 2;
            // A height of 200 with 30 minutes gives a top of 200 - 60 = 140. 150 minutes is
            // clamped to 100 and fills the full height.
            float top = height - height * minutes / 100.0f;
            canvas.drawRect(left, top, left + barWidth, height, paint);
        }
    }
}
