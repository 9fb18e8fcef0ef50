/*
 * A plain Dialog with only the given theme; it sets no content of its own.
 */
package com.alsano.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 重试对话框
 */
public class RetryDialog extends Dialog {

    public RetryDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
