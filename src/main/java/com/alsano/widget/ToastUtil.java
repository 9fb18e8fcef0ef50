package com.alsano.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new text replaces the shown one.
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast == null) {
            // The application context keeps the shared toast from holding on to an activity.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void close() {
        if (toast != null) {
            toast.cancel();
            // Nulled so the next show builds a new toast instead of reusing the cancelled one.
            toast = null;
        }
    }
}
