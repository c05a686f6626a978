/*
 * Sends messages to android.util.Log at a level chosen by number.
 */
package com.brirolin.utility;

/**
 * 輸出訊息到 android.util.Log；level 0 debug, 1 info, 2 warning, 3 error
 */
public class Log {

    public static void toConsole(int level, String tag, String msg) {
        switch (level) {
            case 0: android.util.Log.d(tag, msg); break;
            case 1: android.util.Log.i(tag, msg); break;
            case 2: android.util.Log.w(tag, msg); break;
            // Any level other than 0, 1 or 2, such as 3 or -1, is logged as an error.
            default: android.util.Log.e(tag, msg); break;
        }
    }
}
