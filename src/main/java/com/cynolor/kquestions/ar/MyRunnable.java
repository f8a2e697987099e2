/*
 * Shows its text as a short Android toast on the activity that UnityPlayer reports as current.
 */
package com.cynolor.kquestions.ar;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class MyRunnable implements Runnable {
    public String text;

    public MyRunnable(String msg) {
        text = msg;
    }

    @Override
    public void run() {
        Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show();
    }
}
