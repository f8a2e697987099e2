package com.cynolor.kquestions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private static String token() {
        return KQApplication.getInstance().getAccess_token();
    }

    /** The user as the server holds it now. */
    private static User serverUser(User u) throws Exception {
        String body = Drive.call("get/users/" + u.getId(), null, token())[1];
        return new Gson().fromJson(body, com.cynolor.kquestions.entity.RequestResult.class).getUser();
    }

    private static Activity meTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.mine_id));
        Drive.idle(100);
        return main;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a row, waits for the change to come back saved ("修改成功"). */
    private static void saved(Runnable step) {
        ShadowToast.reset();
        step.run();
        Drive.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void meTabShowsProfileAndSavesNicknameEmailGradeCity() throws Exception {
        User u = Drive.signIn("0");
        Activity main = meTab();
        assertEquals(u.getNick(), text(main, R.id.nicknameedt_id));
        assertEquals(u.getPhone(), text(main, R.id.phone_id));

        tap(main.findViewById(R.id.nicknameedt_id));
        saved(() -> {
            ((EditText) shadowOf(dialog()).getView()).setText("小明");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        tap(main.findViewById(R.id.email_lay_id));
        saved(() -> {
            ((EditText) shadowOf(dialog()).getView()).setText("xm@example.com");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        tap(main.findViewById(R.id.grade_lay_id));
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        saved(() -> {
            ViewGroup pickers = (ViewGroup) shadowOf(dialog()).getView();
            ((NumberPicker) pickers.getChildAt(0)).setValue(2);
            ((NumberPicker) pickers.getChildAt(1)).setValue(year);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        tap(main.findViewById(R.id.city_lay_id));
        saved(() -> shadowOf(dialog()).clickOnItem(1));

        assertEquals("小明", text(main, R.id.nicknameedt_id));
        assertEquals("xm@example.com", text(main, R.id.email_id));
        assertEquals("初中" + year + "年入学", text(main, R.id.grade_id));
        assertEquals("上海", text(main, R.id.city_id));
        User s = serverUser(u);
        assertEquals("小明", s.getNick());
        assertEquals("xm@example.com", s.getEmail());
        assertEquals(2, s.getGrade_type());
        assertEquals(year, s.getGrade_year());
        assertEquals("上海", s.getCity());
        assertEquals("上海", KQApplication.getInstance().getUserInfo().getCity());
    }

    /** xUtils' @Event drops a click that comes within 300 ms of the last one, as a double tap. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(310);
        v.performClick();
    }

    /** Taps the avatar and hands the picker's answer back as the gallery would; waits for the toast. */
    private static void pick(Activity main, Intent data, String toast) throws Exception {
        ShadowToast.reset();
        tap(main.findViewById(R.id.aouth_id));
        Intent picker = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, data);
        Drive.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return new Intent().setData(Uri.fromFile(f));
    }

    @Test
    public void newAvatarIsUploadedToQiniuAndShownOnTheProfile() throws Exception {
        User u = Drive.signIn("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity main = meTab();
        byte[] png = new byte[300];
        new Random().nextBytes(png);
        System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, 0, png, 0, 4);
        pick(main, file("head.png", png), "上传成功");
        String url = KQApplication.getInstance().getUserInfo().getAvatar_url();
        assertEquals(url, serverUser(u).getAvatar_url());
        assertTrue(url, url.startsWith("https://api.quizapp.example/uploads/avatars/" + u.getId() + "/"));
        byte[] stored = Files.readAllBytes(new File("target/server/uploads/" + url.substring(url.indexOf("avatars/"))).toPath());
        assertArrayEquals(png, stored);
    }

    @Test
    public void avatarPickThatIsNoImageOrFailsToUploadSaysSo() throws Exception {
        Drive.signIn("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity main = meTab();
        pick(main, new Intent(), "选择图片文件出错");
        pick(main, file("clip.gif", new byte[]{1, 2, 3}), "选择图片文件不正确");
        pick(main, file("empty.jpg", new byte[0]), "头像上传失败");
        assertEquals("", KQApplication.getInstance().getUserInfo().getAvatar_url());
    }
}
