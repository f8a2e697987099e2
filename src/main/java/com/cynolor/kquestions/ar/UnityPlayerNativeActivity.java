package com.cynolor.kquestions.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity AR player. The downloaded resource folder (with its xmlData.txt) travels in the
 * "filePath" extra, which the Unity side reads from this activity's intent.
 */
public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    public static Intent newInstance(Context ctx, String filePath) {
        // Built from the action string alone; ctx is not used.
        Intent i = new Intent(ActivityIntentCon.UNITYPLAYERNATIVEACTIVITY);
        // The Unity side reads this key, so it must stay "filePath".
        i.putExtra("filePath", filePath);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Gives the player view focus so it receives key input.
        mUnityPlayer.requestFocus();
    }

    /**
     * Called from the Unity side to show a short message.
     */
    public void showToast(String msg) {
        // Hands the message to the UI thread, so it does not matter which thread makes the call.
        runOnUiThread(new MyRunnable(msg));
    }
}
