package com.cynolor.kquestions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cynolor.kquestions.activity.BeforeActionActivity;
import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.activity.WelcomeActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.ARSourseDetail;
import com.cynolor.kquestions.entity.FeedBackBeans;
import com.cynolor.kquestions.entity.OrderBeans;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.listener.ARDownloadListener;
import com.cynolor.kquestions.services.DownloadSignatureService;
import com.cynolor.kquestions.utils.ARResourseDownload;
import com.google.gson.Gson;
import com.talnodex.library.bean.AppUpdateModel;
import com.talnodex.library.utils.UpdateAppUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private static final String API = "https://api.quizapp.example/";

    private static String token() {
        return KQApplication.getInstance().getAccess_token();
    }

    /** The user as the server holds it now. */
    private static User serverUser(User u) throws Exception {
        String body = Drive.call("get/users/" + u.getId(), null, token())[1];
        return new Gson().fromJson(body, RequestResult.class).getUser();
    }

    private static ActivityController<MainActivity> meTabOf() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.mine_id).performClick();
        // Gives the tab switch 100 ms to build the profile views.
        Drive.idle(100);
        return c;
    }

    private static Activity meTab() {
        return meTabOf().get();
    }

    /** Taps an entry and opens the screen it starts. */
    private static Activity follow(Activity from, int id) throws Exception {
        // Drains earlier starts so Drive.follow opens the screen this tap starts.
        while (Drive.nextStarted() != null) {
        }
        Drive.tap(from.findViewById(id));
        return Drive.follow();
    }

    private static OrderBeans orders(User u) throws Exception {
        return new Gson().fromJson(Drive.call("get/users/" + u.getId() + "/orders", null, token())[1], OrderBeans.class);
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.collectionlist_id);
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Answers an edit dialog and waits for the change to come back saved ("修改成功"). */
    private static void saved(Runnable step) {
        // Clears the last toast so an earlier "修改成功" cannot end the wait.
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

        Drive.tap(main.findViewById(R.id.nicknameedt_id));
        saved(() -> {
            ((EditText) shadowOf(dialog()).getView()).setText("小明");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        Drive.tap(main.findViewById(R.id.email_lay_id));
        saved(() -> {
            ((EditText) shadowOf(dialog()).getView()).setText("xm@example.com");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        Drive.tap(main.findViewById(R.id.grade_lay_id));
        // Two years before the current year. With grade type 2 the profile shows "初中<year>年入学".
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        saved(() -> {
            ViewGroup pickers = (ViewGroup) shadowOf(dialog()).getView();
            ((NumberPicker) pickers.getChildAt(0)).setValue(2);
            ((NumberPicker) pickers.getChildAt(1)).setValue(year);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        Drive.tap(main.findViewById(R.id.city_lay_id));
        // List item 1 is the one expected to save as 上海.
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
        // Besides the server, the locally saved user carries the new city.
        assertEquals("上海", KQApplication.getInstance().getUserInfo().getCity());
    }

    /** Hands the avatar picker's answer back as the gallery would; waits for the toast, if one is given. */
    private static void pick(Activity main, Intent data, String toast) throws Exception {
        ShadowToast.reset();
        Intent picker;
        // Skips other activities started for a result until the gallery picker's GET_CONTENT
        // request turns up.
        do {
            picker = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, data);
        if (toast != null) {
            Drive.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Answers the app's pending permission request as the system dialog would; names the permissions asked. */
    private static String answerPermissions(Activity a, boolean grant) {
        Intent ask;
        do {
            ask = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.getAction()));
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // One result per requested name, all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // A grant is also recorded in the application's permission state, so later permission
            // checks agree with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The reply mirrors the system permission activity's result: the names and, in the same
        // order, their results.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return Arrays.toString(names);
    }

    private static Intent file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return new Intent().setData(Uri.fromFile(f));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAvatarIsUploadedToQiniuAndShownOnTheProfile() throws Exception {
        User u = Drive.signIn("0");
        Activity main = meTab();
        // Refuses the permission request the screen makes on opening. Tapping the avatar must then
        // ask again, for storage alone.
        answerPermissions(main, false);
        Drive.tap(main.findViewById(R.id.aouth_id));
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", answerPermissions(main, true));
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the stored bytes can be compared
        // with these exact bytes.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        pick(main, file("head.png", png), "上传成功");
        Drive.until(() -> !KQApplication.getInstance().getUserInfo().getAvatar_url().isEmpty());
        String url = KQApplication.getInstance().getUserInfo().getAvatar_url();
        assertEquals(url, serverUser(u).getAvatar_url());
        assertTrue(url, url.startsWith("https://api.quizapp.example/uploads/avatars/" + u.getId() + "/"));
        // The upload is stored under target/server/uploads at the URL's path from "avatars/" on.
        // For example, .../uploads/avatars/7/x.png maps to target/server/uploads/avatars/7/x.png.
        byte[] stored = Files.readAllBytes(new File("target/server/uploads/" + url.substring(url.indexOf("avatars/"))).toPath());
        assertArrayEquals(png, stored);
        ImageView head = main.findViewById(R.id.aouth_id);
        Drive.until(() -> {
            Bitmap shown = head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : null;
            // Checks the centre pixel so scaling or cropping of the shown image does not matter.
            return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
        Drive.screenshot(main, "avatar");
    }

    @Test
    public void avatarPickThatIsNoImageOrFailsToUploadSaysSo() throws Exception {
        User u = Drive.signIn("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<MainActivity> c = meTabOf();
        Activity main = c.get();
        View avatar = main.findViewById(R.id.aouth_id);
        Drive.tap(avatar);
        // A result with no data, a file that is not an image, and an empty image each end with
        // their own toast, and the avatar stays empty.
        pick(main, new Intent(), "选择图片文件出错");
        Drive.tap(avatar);
        pick(main, file("clip.gif", new byte[]{1, 2, 3}), "选择图片文件不正确");
        Drive.tap(avatar);
        pick(main, file("empty.jpg", new byte[0]), "头像上传失败");
        assertEquals("", KQApplication.getInstance().getUserInfo().getAvatar_url());
        // the user leaves while a picture uploads; its answer comes to a screen that is gone
        Drive.tap(avatar);
        pick(main, file("late.png", new byte[]{1, 2, 3}), null);
        Drive.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Destroys the screen while the upload's progress dialog is still showing.
        c.pause().stop().destroy();
        // The upload still completes on the server. The idle below lets its late answer reach the
        // destroyed screen.
        Drive.until(() -> !serverUser(u).getAvatar_url().isEmpty());
        Drive.idle(1000);
    }

    @Test
    public void membershipPlansListedAndOrderStaysUnpaidWithoutWeChat() throws Exception {
        User u = Drive.signIn("0");
        Activity members = follow(meTab(), R.id.members_btn_id);
        ListView list = members.findViewById(R.id.collectionlist_id);
        Drive.until(() -> list.getCount() == 2);
        View row = row(members, 0);
        assertEquals("月度会员", text(row, R.id.title_id));
        assertEquals("19.90", text(row, R.id.price_id));
        assertEquals("29.90元", text(row, R.id.original_price));
        // The discount is the price over the original price in tenths: 19.90 / 29.90 ≈ 0.666,
        // shown as 6.7折.
        assertEquals("6.7折", text(row, R.id.discount_id));
        ShadowToast.reset();
        row.findViewById(R.id.recharge_btn).performClick();
        Drive.until(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        OrderBeans o = orders(u);
        assertEquals(1, o.getAll());
        // The fee is stored in hundredths of a yuan: 19.90 becomes 1990.
        assertEquals(1990, o.getRecords().get(0).getTotal_fee());
        assertEquals(0, o.getRecords().get(0).getOrder_status());
        page(members, R.id.service_agreement_id, "服务协议", "protocol_v1.0.html");
    }

    @Test
    public void orderListLabelsPaidAndUnpaidOrdersAndRepayNeedsWeChat() throws Exception {
        User u = Drive.signIn("0");
        String place = "{\"order\":{\"products\":[{\"related_id\":%d,\"amount\":1}]}}";
        String paid = Drive.call("orders/place", String.format(place, 1), token())[1];
        Drive.call("orders/place", String.format(place, 2), token());
        Drive.call("test/orders/" + new JSONObject(paid).getInt("order_id") + "/paid", "{}", null);
        KQApplication.getInstance().saveUserInfo(serverUser(u));
        ActivityController<MainActivity> main = meTabOf();
        // 30 days is 30 * 86400000 = 2,592,000,000 ms, which is more than Integer.MAX_VALUE
        // (2,147,483,647). The L suffix keeps the product a long. Locale.US keeps the digits
        // ASCII.
        String end = new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals("VIP学生会员，有效期至" + end, text(main.get(), R.id.user_role_remark));
        Activity list = follow(main.get(), R.id.my_order_lay_id);
        Drive.until(() -> ((ListView) list.findViewById(R.id.collectionlist_id)).getCount() == 2);
        // Rows come newest first, so row 0 is the order placed second (related_id 2), which was
        // left unpaid.
        View unpaid = row(list, 0), done = row(list, 1);
        assertEquals("年度会员", text(unpaid, R.id.title_id));
        assertEquals("￥199.0", text(unpaid, R.id.price_id));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.goon_pay_id).getVisibility());
        assertEquals("已支付", text(done, R.id.order_state_id));
        assertEquals(View.GONE, done.findViewById(R.id.goon_pay_id).getVisibility());
        ShadowToast.reset();
        ListView lv = list.findViewById(R.id.collectionlist_id);
        lv.performItemClick(unpaid, 0, 0);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders(u).getRecords().get(0).getOrder_status());
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.goon_pay_id).getVisibility());
    }

    @Test
    public void feedbackShowsHistoryPagesAndSendsAMessage() throws Exception {
        User u = Drive.signIn("0");
        String path = "users/" + u.getId() + "/feedbacks";
        // 22 entries is two more than one page of 20, so the pull below has an older page to
        // fetch.
        for (int i = 1; i <= 22; i++) {
            Drive.call(path + "/create", "{\"feedback\":{\"text\":\"第" + i + "条\"}}", token());
        }
        Activity chat = follow(meTab(), R.id.talk_lay_id);
        ListView lv = chat.findViewById(R.id.projectlist_id);
        Adapter talks = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        Drive.until(() -> talks.getCount() == 20);
        // The first page holds the 20 newest entries, oldest first. With 22 sent, that is 第3条
        // through 第22条.
        assertEquals("第3条", ((FeedBackBeans) talks.getItem(0)).getText());
        Drive.pull(lv); // from the oldest shown, for the older page
        Drive.idle(2000);
        Drive.until(() -> talks.getCount() == 22);
        // After the older page arrives, the two oldest are placed ahead of the first page.
        assertEquals("第1条", ((FeedBackBeans) talks.getItem(0)).getText());
        EditText input = chat.findViewById(R.id.sendmesssage_edt);
        Drive.tap(chat.findViewById(R.id.send_btn_id));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        input.setText("想要更多练习题");
        Drive.tap(chat.findViewById(R.id.send_btn_id));
        Drive.until(() -> talks.getCount() == 23 && input.length() == 0);
        // The sent message is appended last, at index 22 of the 23 entries.
        assertEquals("想要更多练习题", ((FeedBackBeans) talks.getItem(22)).getText());
        assertTrue(Drive.call(path, null, token())[1].contains("想要更多练习题"));
        // a history load that fails still ends the pull
        Drive.call("test/users/" + u.getId() + "/flags", "{\"banned\":true}", null);
        Drive.pull(lv);
        Drive.idle(2000);
        // The failed load must still put the pull header back to zero.
        Drive.until(() -> Drive.pullHeader(lv) == 0);
    }

    /** Opens the page an entry starts and checks its WebView loads that page, which the stand-in serves. */
    private static void page(Activity from, int id, String title, String file) throws Exception {
        Activity web = follow(from, id);
        assertEquals(title, text(web, R.id.title_id));
        String url = "https://content.docs-host.example/" + file;
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.the_agreement_id)).getLastLoadedUrl());
        // Fetches the same address to confirm it answers 200 with HTML.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
    }

    @Test
    public void settingsOpenFaqAndAboutPagesAndLogOutToTheStart() throws Exception {
        Drive.signIn("0");
        Activity main = meTab();
        Activity settings = follow(main, R.id.setting_btn);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changpwd_id).getVisibility());
        page(settings, R.id.problems_list_id, "常见问题", "problems_html.html");
        page(settings, R.id.about_us_id, "关于我们", "about_html.html");
        Drive.tap(settings.findViewById(R.id.login_out_btn));
        // Logging out clears the saved access token.
        assertTrue(TextUtils.isEmpty(KQApplication.getInstance().getAccess_token()));
        assertTrue(main.isFinishing());
        // Logging out passes through BeforeActionActivity first, then WelcomeActivity.
        assertEquals(BeforeActionActivity.class, Drive.follow().getClass());
        assertEquals(WelcomeActivity.class, Drive.follow().getClass());
    }

    /** Waits for the app to start an activity with the action, passing over others it started. */
    private static Intent started(String action) {
        Intent[] next = new Intent[1];
        Drive.until(() -> (next[0] = Drive.nextStarted()) != null && action.equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void newerVersionOnTheServerIsOfferedAndItsApkDownloaded() throws Exception {
        Drive.signIn("0");
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions already granted, no permission request interrupts the startup
        // version check.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(MainActivity.class).setup();
        Drive.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d == null ? null : d.findViewById(com.talnodex.library.R.id.textview_dialog_msg);
            return msg != null && "检测到有新版本，确定要升级吗？".equals(msg.getText().toString());
        });
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.talnodex.library.R.id.button_sure).performClick();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!DownloadSignatureService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(API + "apk/kquestions-1.1.0.apk", service.getStringExtra("signatureurl"));
        // Robolectric only records started services, so the service is built and run here
        // directly.
        Robolectric.buildService(DownloadSignatureService.class, service).create().startCommand(0, 1);
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "kquestions-1.1.0.apk");
        assertEquals(4096, apk.length());
    }

    /** An update of the type, as the server's version check would describe it. */
    private static AppUpdateModel update(int type, String url) {
        return new Gson().fromJson("{\"type\":" + type + ",\"msg\":\"新版本" + type + "\",\"url\":\"" + url + "\",\"apkName\":\"kq.apk\"}",
                AppUpdateModel.class);
    }

    private static String message(Dialog d) {
        TextView t = d.findViewById(com.talnodex.library.R.id.textview_dialog_msg);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void updateAsksBeforeMobileDataAndOffersAFailedForcedDownloadAgain() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // the phone has no Wi-Fi: the prompt asks before downloading over mobile data
        ConnectivityManager net = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No Wi-Fi network info means the phone is not on Wi-Fi.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The helper is first obtained with an activity that then finishes. The prompt below must
        // attach to the second activity, not the finished one.
        UpdateAppUtil.getInstance(first);
        first.finish();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateAppUtil.getInstance(second).update(update(UpdateAppUtil.TYPE_DEFAULT, API + "apk/kquestions-1.1.0.apk"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the activity that showed it.
        assertEquals(second, ((ContextWrapper) prompt.getContext()).getBaseContext());
        prompt.findViewById(com.talnodex.library.R.id.button_sure).performClick();
        assertEquals("当前非WiFi状态，是否开始下载？", message(ShadowDialog.getLatestDialog()));
        // on Wi-Fi, a forced update whose address cannot be downloaded is offered again
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // "kq.apk" is not a full address, so the download cannot start.
        UpdateAppUtil.getInstance(second).update(update(UpdateAppUtil.TYPE_FORCE, "kq.apk"));
        ShadowDialog.getLatestDialog().findViewById(com.talnodex.library.R.id.button_sure).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // update() builds its message from the type, so "新版本60" shows the forced update's dialog
        // was offered again.
        assertEquals("新版本60", message(again));
        assertTrue(again.isShowing());
        // No "downloading" dialog may be left showing after the failed forced download.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("新版本下载中".equals(message(d)) && d.isShowing());
        }
    }

    @Test
    public void arAsksPermissionsThenDownloadsAResourceAndOpensItInUnity() throws Exception {
        Drive.signIn("0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The scan entry on the main screen opens the AR list. Refusing its permission request
        // closes that screen.
        Activity refused = follow(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.scan_btn);
        answerPermissions(refused, false);
        assertTrue(refused.isFinishing());
        // Reopens the same screen with the intent it was first started with.
        Activity ar = Drive.open(refused.getIntent());
        assertEquals("[android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE]", answerPermissions(ar, true));
        ListView list = ar.findViewById(R.id.ar_list_id);
        assertEquals(2, list.getCount());
        // one row starts the solar system's download and shows the dinosaurs before it ends
        View row = list.getAdapter().getView(1, null, list);
        TextView label = row.findViewById(R.id.download_txt_id);
        assertEquals(View.VISIBLE, row.findViewById(R.id.vip_play_id).getVisibility());
        row.findViewById(R.id.item_ar_id).performClick();
        File solar = new File(KQApplication.getInstance().cacheDir, "111");
        assertFalse(new File(solar, "xmlData.txt").exists());
        assertEquals("下载中", label.getText().toString());
        // The row view used for position 1 is reused for position 0. Its label must show position
        // 0's own state, not the running download of position 1.
        list.getAdapter().getView(0, row, list);
        assertEquals("恐龙世界", text(row, R.id.title_id));
        assertEquals(View.GONE, row.findViewById(R.id.vip_play_id).getVisibility());
        assertEquals("未下载", label.getText().toString());
        assertTrue(label.isEnabled());
        Drive.until(() -> new File(solar, "xmlData.txt").length() > 0);
        assertEquals(64, new File(solar, "planets.unity3d").length());
        // Position 1's download finishing must not change the label of the row now bound to
        // position 0.
        assertEquals("未下载", label.getText().toString());
        Drive.idle(1000); // the row ignores a second tap within 1 s
        row.findViewById(R.id.item_ar_id).performClick();
        File dir = new File(KQApplication.getInstance().cacheDir, "110");
        Drive.until(() -> "进入扫描".equals(label.getText().toString()));
        assertEquals(64, new File(dir, "scene.unity3d").length());
        assertEquals(32, new File(dir, "target.dat").length());
        assertTrue(new File(dir, "xmlData.txt").length() > 0);
        Drive.idle(1000);
        row.findViewById(R.id.item_ar_id).performClick();
        Intent unity = started("school.qw.ar.unityplayernativeactivity");
        // The path handed to Unity ends with a separator.
        assertEquals(dir.getAbsolutePath() + "/", unity.getStringExtra("filePath"));
        Activity player = Drive.open(unity);
        assertEquals(player, UnityPlayer.currentActivity);
        // shown for the solar system, the row's label no longer opens the dinosaurs
        list.getAdapter().getView(1, row, list);
        Drive.idle(1000);
        // Waits past the one-second tap guard first, so this tap counts.
        label.performClick();
        for (Intent i; (i = Drive.nextStarted()) != null; ) {
            assertFalse("school.qw.ar.unityplayernativeactivity".equals(i.getAction()));
        }
        // a file the server lacks ends the download with an error
        ARResourseDownload missing = ARResourseDownload.getArResourseDownload(1, 12);
        missing.setDownloadDetail(new Gson().fromJson("{\"resources\":[{\"fileType\":\"dat\",\"filnamea\":\"gone\",\"groupId\":1,\"subId\":12}]}",
                ARSourseDetail.class));
        // A one-slot array lets the listener, an anonymous class, record the failure.
        boolean[] failed = {false};
        missing.startDownload(new ARDownloadListener() {
            public void onStart() {
            }

            public void onSuccess() {
            }

            public void onError() {
                failed[0] = true;
            }
        });
        Drive.until(() -> failed[0]);
    }
}
