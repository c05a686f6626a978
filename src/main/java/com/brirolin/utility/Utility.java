/*
 * Static helpers that show short or long Toasts and finish an Activity.
 */
package com.brirolin.utility;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Utility {

    public static void toastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // 離開畫面時結束 Activity
    public static void doFinishActivity(Activity activity) {
        // Skips the call when the Activity is already finishing, so repeated calls make no second
        // finish request.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
