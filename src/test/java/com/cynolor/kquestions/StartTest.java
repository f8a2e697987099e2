/*
 * Robolectric tests that launch BeforeActionActivity and, through Drive.follow, check which screen
 * it leads to in four app states: a new install, a signed-in user, a signed-out user and a
 * registered user with no role. The last two call changeFirstStart and updateVersion first, which
 * the new-install test doesn't, and they expect no welcome pages.
 */
package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;

import com.cynolor.kquestions.activity.BeforeActionActivity;
import com.cynolor.kquestions.activity.ChoseRoleActivity;
import com.cynolor.kquestions.activity.LoginActivity;
import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.activity.WelcomeActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.RequestResult;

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

    @Test
    public void loggedOutUserReachesLogin() {
        KQApplication.getInstance().changeFirstStart();
        KQApplication.getInstance().updateVersion();
        Robolectric.buildActivity(BeforeActionActivity.class).setup();
        assertEquals(LoginActivity.class, Drive.follow().getClass());
    }

    @Test
    public void userWithoutRoleReachesRoleChoice() throws Exception {
        KQApplication app = KQApplication.getInstance();
        app.changeFirstStart();
        app.updateVersion();
        // Registering a new phone number and saving its token and user signs that user in without
        // a role being chosen.
        RequestResult r = Drive.register(Drive.newPhone());
        app.saveTokenInfo(r);
        app.saveUserInfo(r);
        Robolectric.buildActivity(BeforeActionActivity.class).setup();
        assertEquals(ChoseRoleActivity.class, Drive.follow().getClass());
    }
}
