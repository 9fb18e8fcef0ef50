package com.alsano.data;

/**
 * The text shown for a server status code.
 */
public class StatusMessages {

    public static String getMessage(int status) {
        switch (status) {
            case 2000:
                return "请求成功";
            default:
                // Any code but 2000 shows its number; for example, 5001 gives "服务器异常(5001)".
                return "服务器异常(" + status + ")";
        }
    }
}
