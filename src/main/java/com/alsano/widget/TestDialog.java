/*
 * A plain Dialog with only the given theme; it sets no content of its own.
 */
package com.alsano.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 测试对话框
 */
public class TestDialog extends Dialog {

    public TestDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
