package com.alsano.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls as a ticker without needing the focus.
 */
public class AutoText extends TextView {

    public AutoText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marquee scrolling needs a single line and MARQUEE ellipsizing; a repeat limit of -1
        // keeps it scrolling forever.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The marquee runs only on a focused view.
        return true;
    }
}
