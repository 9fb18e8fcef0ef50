/*
 * Asks for confirmation with a title and two buttons whose texts come from setText. The left
 * button dismisses and then calls ActivityStack.finishAll. The right button only dismisses. show
 * moves the focus to the right button, so a confirming press without moving first keeps the user
 * in the app.
 */
package com.alsano.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsano.device.ActivityStack;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

/**
 * 退出对话框: the left button leaves the app, the right one only closes the dialog.
 */
public class ExitDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvLeft;
    private TextView tvRight;

    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);

        View layout = LayoutInflater.from(context).inflate(R.layout.layout_exitexercise, new LinearLayout(context), false);
        new LayoutScaler().scaleViewTree(layout);
        setContentView(layout);

        tvTitle = (TextView) layout.findViewById(R.id.layout_exitexercise_textview_title);
        tvLeft = (TextView) layout.findViewById(R.id.layout_exitexercise_textview_leftbtn);
        tvRight = (TextView) layout.findViewById(R.id.layout_exitexercise_textview_rightbtn);

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finishAll, while its activity still exists.
                dismiss();
                //退出应用
                ActivityStack.finishAll();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Until this is called, the texts stay as the layout defines them.
     */
    public void setText(String title, String left, String right) {
        tvTitle.setText(title);
        tvLeft.setText(left);
        tvRight.setText(right);
    }

    @Override
    public void show() {
        // Focus is requested after super.show, once the views are attached to the window.
        super.show();
        //默认选中继续学习
        tvRight.requestFocus();
    }
}
