package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;

import com.cynolor.kquestions.activity.BeforeActionActivity;
import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newInstallReachesWelcomePages() {
        Robolectric.buildActivity(BeforeActionActivity.class).setup();
        assertEquals(WelcomeActivity.class, Drive.follow().getClass());
    }

    @Test
    public void loggedInStudentReachesMainTabsOnceCoursesLoad() throws Exception {
        Drive.signIn("0");
        Robolectric.buildActivity(BeforeActionActivity.class).setup();
        assertEquals(MainActivity.class, Drive.follow().getClass());
    }
}
