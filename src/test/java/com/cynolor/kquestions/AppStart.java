package com.cynolor.kquestions;

import android.app.Activity;
import android.content.Intent;

import com.cynolor.kquestions.activity.BeforeActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=AppStart): launches the launcher with the real KQApplication
 * against the backend stand-in, follows the screens it opens, prints the one it reached and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(BeforeActionActivity.class).setup().get();
        // At most five hops, so screens that keep starting others cannot loop forever. The loop
        // stops early once nothing new was started.
        for (int hop = 0; hop < 5; hop++) {
            Drive.idle(1000);
            Intent next = Drive.nextStarted();
            if (next == null) {
                break;
            }
            screen = Drive.open(next);
        }
        // Prints the last screen opened, or the launcher itself if it started nothing.
        System.out.println("Reached screen: " + screen.getClass().getName()
                + ", screenshot: " + Drive.screenshot(screen, "start").getAbsolutePath());
    }
}
