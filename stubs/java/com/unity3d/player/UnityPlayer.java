// Stand-in for the Unity engine's UnityPlayer: no Unity engine can be had here; a plain view that records the
// activity it runs in as currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) currentActivity = (Activity) context;
    }
}
