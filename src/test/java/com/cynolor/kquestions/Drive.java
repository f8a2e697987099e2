package com.cynolor.kquestions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: runs the app as a user would, screen after screen, against the backend stand-in. */
public final class Drive {
    private Drive() {
    }

    /** Idles the main looper (and its delayed posts) until the condition holds; xUtils answers on its own threads. */
    public static void until(Callable<Boolean> done) {
        // The 15 s limit is wall-clock time, not looper time. The condition is checked before any
        // idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // idleFor only moves Robolectric's clock. The real sleep after it gives xUtils'
                // worker threads time to answer and post back.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets posted and delayed work run for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Creates, starts and resumes the activity an intent names, resolving implicit actions through the manifest. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            String name;
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            } else {
                List<ResolveInfo> r = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
                if (r.isEmpty()) {
                    throw new AssertionError("no activity for " + intent);
                }
                // When several activities match, the first one resolved is used.
                name = r.get(0).activityInfo.name;
            }
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
            // setup() runs create, start, resume and visible, so the activity can be used at once.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps a view the app binds with xUtils, which drops a tap within 300 ms (wall clock) of the last one. */
    public static void tap(View v) {
        try {
            // 320 ms is just over the 300 ms window. Without it a second tap in quick succession
            // would be silently dropped.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
    }

    /** Ids of all comments the server holds for a target ("lessons/101", "contents/501"...), page after page. */
    public static List<Integer> commentIds(String target, String token) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // The offset is the id of the last comment received, not a count, so paging follows ids.
        for (int last = 0; ; ) {
            List<Comments> page = new Gson().fromJson(call("get/" + target + "/comments?uid=1&offset=" + last, null, token)[1],
                    new TypeToken<List<Comments>>() { }.getType());
            for (Comments c : page) {
                ids.add(last = c.getId());
            }
            // A page of fewer than 20 ends the walk. An exact multiple of 20 costs one more
            // request, which comes back empty.
            if (page.size() < 20) {
                return ids;
            }
        }
    }

    /** Ids of the comments a list shows, in order. */
    public static List<Integer> shownCommentIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Items that are not comments, such as headers, are skipped, so only comment ids are
            // compared.
            if (a.getItem(i) instanceof Comments) {
                ids.add(((Comments) a.getItem(i)).getId());
            }
        }
        return ids;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start another screen and opens it. */
    public static Activity follow() {
        // A one-slot array, because the lambda may only capture effectively final locals.
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    /** The SMS code that the backend stand-in logged last for the phone. */
    public static String smsCode(String phone) throws Exception {
        String log = new String(Files.readAllBytes(new File("target/server/server.log").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("SMS " + phone + " (\\d+)").matcher(log);
        String code = null;
        // The last match wins, so a code requested again replaces the earlier one. Returns null
        // when the phone was never logged.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A phone number no other test has used with the backend stand-in. */
    public static String newPhone() {
        // nextInt gives 0..899999998, so the suffix is always 9 digits and the number 11. For
        // example, 0 gives "13100000000". Uniqueness is only likely, not checked.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** Calls the backend stand-in directly (JSON body, optional token); answers the HTTP status and body. */
    public static String[] call(String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.quizapp.example/" + path).openConnection();
        c.setRequestMethod(json == null ? "GET" : "POST");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // Bodies of 4xx/5xx answers come from the error stream, which may be null. The loop guards
        // against that.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        // [0] is the status as text and [1] the body.
        return new String[]{String.valueOf(status), b.toString("UTF-8")};
    }

    /** Registers a new account on the backend stand-in (password "secret1"), without storing it in the app. */
    public static RequestResult register(String phone) throws Exception {
        // The code must be logged by this request before smsCode reads the log.
        call("post/sms/request", "{\"sms\":{\"phone\":\"" + phone + "\"}}", null);
        String body = call("post/sms/validate", "{\"sms\":{\"phone\":\"" + phone + "\",\"sms_code\":\""
                + smsCode(phone) + "\",\"password\":\"secret1\",\"nick_name\":\"同学" + phone.substring(7) + "\"}}", null)[1];
        return new Gson().fromJson(body, RequestResult.class);
    }

    /** A new account with the role given ("0" student, "1" teacher), logged in on the app as after the welcome pages. */
    public static User signIn(String utype) throws Exception {
        RequestResult r = register(newPhone());
        User user = r.getUser();
        // The role is changed on the server, then mirrored on the returned user, so the copy
        // stored in the app matches without another fetch.
        call("users/" + user.getId() + "/change_utype", "{\"utype\":\"" + utype + "\"}", r.getAccess_token());
        user.setUtype(utype);
        KQApplication app = KQApplication.getInstance();
        app.changeFirstStart();
        app.updateVersion();
        app.saveTokenInfo(r);
        app.saveUserInfo(user);
        return user;
    }

    /** Points the camera stand-in at a QR code of the text: a PNG that the system property qrcode.frame names. */
    public static void qrFrame(String text) throws Exception {
        // In the BitMatrix, x is the column and y the row, matching setPixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("qrcode.frame", png.getPath());
    }

    /** Pulls a list down from its top and lets go, as a finger would. */
    public static void pull(ListView list) {
        // The drag has to start with the first row at the top, or the list scrolls instead of
        // pulling. The idle lets that layout happen.
        list.setSelection(0);
        idle(100);
        int[] pull = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < pull.length; i++) {
            // Points run at y = 100, 250, 400 and 550, a 450 px downward drag at x = 10, released
            // at the bottom.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, pull[i], 10, 100 + 150 * i, 0));
        }
    }

    /** Height of a pull-to-refresh list's header: 0 once no refresh is running. */
    public static int pullHeader(ListView list) {
        // Position 0 of the wrapping adapter is the refresh header. Its first child's layout
        // height is what grows during a pull.
        return ((ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getChildAt(0).getLayoutParams().height;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which the decor view has before layout, so
        // each side is at least 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
