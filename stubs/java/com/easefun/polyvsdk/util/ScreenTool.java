// Stand-in for the Polyv video SDK's ScreenTool: the activity's current display size.
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenTool {
    public static int[] getNormalWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
