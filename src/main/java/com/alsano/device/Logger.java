/*
 * Each level method joins its parts into one message and writes it with the matching Log call.
 */
package com.alsano.device;

import android.util.Log;

/**
 * Log output over android.util.Log. The parts are joined with a space; a Throwable part adds its
 * stack trace.
 */
public class Logger {

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * A space goes before a part only when the text so far is non-empty: ("a", 3, null) gives "a 3
     * null", but ("", "b") gives "b". No parts gives an empty message.
     */
    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (text.length() > 0)
                text.append(" ");
            if (part instanceof Throwable)
                text.append(Log.getStackTraceString((Throwable) part));
            else
                text.append(part);
        }
        return text.toString();
    }
}
