/*
 * Robolectric tests that drive the lesson screens end to end: lesson detail with outline, comments
 * and video, favouriting, video download, lesson QR scan, the practice page and the share popup.
 * Every test but the share one first signs in through Drive.signIn. Each then opens screens with
 * Drive.open or Robolectric, acts on views found by id, and checks toasts, drawable resource ids,
 * activity results and replies fetched with Drive.call, whose element 1 is the text the tests
 * parse as JSON. State outlives a single screen, held in KQApplication's saved token and user, the
 * shadow toast log and the qrcode.frame system property, so the order of setup calls within each
 * test matters.
 */
package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.fragment.PracticeFragment;
import com.cynolor.kquestions.utils.Consts;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnodex.library.bean.ShareBean;
import com.talnodex.library.utils.SharePopupWindow;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    @Before
    public void setUp() {
        // Before each test the application's native library folder is pointed at the JVM temp
        // directory, so code under test that reads nativeLibraryDir gets a folder that exists on
        // the test machine.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
    }

    private static Activity openLesson(int id) {
        // Only the lesson id varies between tests; the second argument is the same fixed string
        // every time.
        return Drive.open(PublicLessonsDetailActivity.newInstance(id, "课"));
    }

    /** Makes the signed-in user a member: an order placed and marked paid by the test route. */
    private static void becomeMember(User user) throws Exception {
        // Must run after Drive.signIn: the order is placed with the saved access token and for the
        // given user's id.
        String token = KQApplication.getInstance().getAccess_token();
        // Orders one unit of the product with related_id 1; the reply is parsed as JSON and only
        // its order_id is used.
        JsonObject order = new Gson().fromJson(Drive.call("orders/place", "{\"order\":{\"uid\":" + user.getId()
                + ",\"products\":[{\"related_id\":1,\"amount\":1}]}}", token)[1], JsonObject.class);
        // The test route is called without a token, and its reply carries the updated user.
        String paid = Drive.call("test/orders/" + order.get("order_id").getAsInt() + "/paid", "{}", null)[1];
        // The user from the paid reply replaces the one saved at sign-in, so screens that read the
        // saved user see the membership.
        KQApplication.getInstance().saveUserInfo(new Gson().fromJson(paid, RequestResult.class).getUser());
    }

    /** Taps the start button on the video cover. */
    private static IjkVideoView startVideo(Activity a) {
        ViewGroup cover = a.findViewById(R.id.firststartview_id);
        // The cover has to be visible before its start button can be tapped.
        Drive.until(() -> cover.getVisibility() == View.VISIBLE);
        ((ViewGroup) cover.getChildAt(0)).getChildAt(1).performClick();
        return a.findViewById(R.id.videoview);
    }

    @Test
    public void memberOpensMembersOnlyLessonWithOutlineCommentsAndVideo() throws Exception {
        User user = Drive.signIn("0");
        becomeMember(user);
        // The comment is posted before the lesson opens, so the list loaded with the screen
        // already holds it as its first item.
        Drive.call("create/comment", "{\"comment\":{\"text\":\"讲得清楚\",\"lesson_id\":102}}", KQApplication.getInstance().getAccess_token());
        Activity a = openLesson(102);
        TextView outline = a.findViewById(R.id.outline_txt_id);
        Drive.until(() -> outline.getText().length() > 0);
        // The outline is compared after trim, so spacing around it in the reply doesn't matter.
        assertEquals("重力的方向总是竖直向下。", outline.getText().toString().trim());
        assertEquals(a.getString(R.string.chapter_pingjia_str), ((TextView) a.findViewById(R.id.coursedetail_tab_id)).getText().toString());
        ListView comments = a.findViewById(R.id.commentlist_id);
        Drive.until(() -> comments.getAdapter() != null);
        // The list has a header view, so its adapter is a HeaderViewListAdapter and item 0 of the
        // wrapped adapter is the first comment rather than the header.
        assertEquals("讲得清楚", ((Comments) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getItem(0)).getText());
        IjkVideoView video = startVideo(a);
        assertTrue(video.isPlaying());
        // For a member the screen stays open, unlike the refused cases in the next test.
        assertFalse(a.isFinishing());
    }

    @Test
    public void membersOnlyOrMissingLessonIsRefusedAndCloses() throws Exception {
        Drive.signIn("0");
        // Lesson 102 is members-only and this user never becomes a member; 999 is expected to be
        // missing. Both must give the same is_vip_role toast and close the screen.
        for (int id : new int[]{102, 999}) {
            // Cleared each round, so the toast left by lesson 102 can't satisfy the check for 999.
            ShadowToast.reset();
            Activity a = openLesson(id);
            Drive.until(a::isFinishing);
            assertEquals(a.getString(R.string.is_vip_role), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void favouriteAndUnfavouriteFromLessonScreen() throws Exception {
        User user = Drive.signIn("0");
        Activity a = openLesson(101);
        // The favourite star is the view with id search_btn.
        ImageView star = a.findViewById(R.id.search_btn);
        star.performClick();
        // The test waits for the toast first, so the icon check below runs only after the click
        // has been handled.
        Drive.until(() -> a.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.collect_sel, shadowOf(star.getDrawable()).getCreatedFromResId());
        String token = KQApplication.getInstance().getAccess_token();
        // The check matches the reply text with a space after the colon, so it depends on how the
        // server formats its JSON.
        assertTrue(Drive.call("users/" + user.getId() + "/fav/lessons", null, token)[1].contains("\"id\": 101"));
        Activity again = openLesson(101);
        ImageView star2 = again.findViewById(R.id.search_btn);
        // A fresh screen takes the favourite state from the server, so its star must start
        // selected.
        Drive.until(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.mipmap.collect_sel);
        star2.performClick();
        // Any activity can resolve the string, so a is used even though the click was on the
        // second screen.
        Drive.until(() -> a.getString(R.string.collection_dismiss).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.collect, shadowOf(star2.getDrawable()).getCreatedFromResId());
        // After unfavouriting, the screen sets result code 103 for its caller.
        assertEquals(103, shadowOf(again).getResultCode());
        // The favourites list must be exactly empty afterwards.
        assertEquals("[]", Drive.call("users/" + user.getId() + "/fav/lessons", null, token)[1]);
    }

    @Test
    public void downloadLessonVideoAfterGrantingStorageAndSeeItInOfflineList() throws Exception {
        // Set before initPolyvCilent so that any storage lookup it makes sees mounted storage; the
        // PolyvDevMountInfo stub, for one, records a card path only when the state is
        // MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KQApplication.getInstance().initPolyvCilent();
        Drive.signIn("0");
        Activity a = openLesson(101);
        View download = a.findViewById(R.id.scan_btn);
        // The click is made only once the button is enabled.
        Drive.until(download::isEnabled);
        download.performClick();
        // The click asks for a permission instead of downloading. Robolectric records the request
        // but doesn't answer it, so the test grants the permissions and calls
        // onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted; one permission asked gives {0}.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        View loading = a.findViewById(R.id.downloading_id);
        Drive.until(() -> loading.getVisibility() == View.VISIBLE);
        // While the loading view shows, the download button must be disabled.
        assertFalse(download.isEnabled());
        // The offline list is opened by its intent action and must show this lesson as its only
        // row.
        Activity list = Drive.open(new Intent("school.qw.polyvdownloadlistactivity"));
        ListView rows = list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("什么是力", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The file is expected under the Polyv download folder, and the test waits until it
        // reaches its full size.
        File video = new File(PolyvSDKClient.getInstance().getDownloadDir(), "l101_v.mp4");
        Drive.until(() -> video.length() == 65536);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanLessonCodeOpensThatLesson() throws Exception {
        Drive.signIn("0");
        // Camera and storage are granted up front, so the scanner opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a code whose lesson is no number closes the scanner and opens nothing
        Drive.qrFrame("https://api.quizapp.example/" + Consts.REOUTLESSONS + "/1O3");
        Activity bad = Drive.open(new Intent("school.qw.scanactivity"));
        Drive.until(bad::isFinishing);
        // Every intent started so far is drained, and none of them may open the lesson detail
        // screen.
        for (Intent i; (i = Drive.nextStarted()) != null; ) {
            assertFalse("school.qw.publiclessonsdetailactivity".equals(i.getAction()));
        }
        // This frame holds a code for lesson 103.
        Drive.qrFrame("https://api.quizapp.example/" + Consts.REOUTLESSONS + "/103");
        Activity scan = Drive.open(new Intent("school.qw.scanactivity"));
        // A one-slot array lets the lambda hand back the intent it found; intents with other
        // actions are taken and skipped until the lesson one appears.
        Intent[] next = new Intent[1];
        Drive.until(() -> (next[0] = Drive.nextStarted()) != null && "school.qw.publiclessonsdetailactivity".equals(next[0].getAction()));
        // The frame property is cleared so later tests don't scan this image; the QRCodeView stub
        // reads it each time the camera starts.
        System.clearProperty("qrcode.frame");
        assertTrue(scan.isFinishing());
        // The intent the scanner started is opened, to check that it leads to lesson 103's
        // outline.
        Activity lesson = Drive.open(next[0]);
        TextView outline = lesson.findViewById(R.id.outline_txt_id);
        Drive.until(() -> outline.getText().toString().trim().equals("一切物体在没有受到力的作用时，总保持静止或匀速直线运动状态。"));
    }

    @Test
    public void practiceFragmentListsExercisesAndGradesAnswers() throws Exception {
        Drive.signIn("0");
        // A bare FragmentActivity hosts the page, and commitNow adds it at once so its views can
        // be looked up right after.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PracticeFragment.newInstance("101")).commitNow();
        ViewGroup items = host.findViewById(R.id.the_practice_lay_id);
        // Three children are expected, yet the toasts below count two questions in all.
        Drive.until(() -> items.getChildCount() == 3);
        assertEquals("1. 力的单位是什么？", ((TextView) items.getChildAt(0).findViewById(R.id.combo_nick_name_text)).getText().toString());
        View ok = host.findViewById(R.id.ok_id);
        ok.performClick();
        // With nothing answered, OK gives an unanswered count instead of a grade.
        assertEquals("还有2道题没有作答", ShadowToast.getTextOfLatestToast());
        // question 1's answer is B (index 1), question 2's is A (index 0): answer the first right, the second wrong
        option(items.getChildAt(0), 1).performClick();
        // Index 2 is not question 2's answer (index 0), so this one is graded wrong.
        option(items.getChildAt(1), 2).performClick();
        ok.performClick();
        assertEquals("答对1题，答错1题", ShadowToast.getTextOfLatestToast());
        // paged away and back, the page builds its questions anew and grades only those
        Fragment page = host.getSupportFragmentManager().getFragments().get(0);
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        ViewGroup again = host.findViewById(R.id.the_practice_lay_id);
        Drive.until(() -> again.getChildCount() == 3);
        option(again.getChildAt(0), 1).performClick();
        option(again.getChildAt(1), 0).performClick();
        host.findViewById(R.id.ok_id).performClick();
        assertEquals("答对2题，答错0题", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the clickable part of option index within a question row: the product_linear inside
     * that option's child of combo_products_container.
     */
    private static View option(View question, int index) {
        ViewGroup options = question.findViewById(R.id.combo_products_container);
        return options.getChildAt(index).findViewById(R.id.product_linear);
    }

    @Test
    public void sharePopupSharesThroughUmengAndReports() {
        // The popup needs only a running activity, so an empty FragmentActivity is used.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-slot array records the platform passed to onResult; it stays null if sharing fails
        // or is cancelled, since those callbacks do nothing.
        SHARE_MEDIA[] done = new SHARE_MEDIA[1];
        new SharePopupWindow(host, new UMShareListener() {
            public void onResult(SHARE_MEDIA p) {
                done[0] = p;
            }

            public void onError(SHARE_MEDIA p, Throwable t) {
            }

            public void onCancel(SHARE_MEDIA p) {
            }
        }).show(new Gson().fromJson("{\"title\":\"什么是力\",\"content\":\"一起学\",\"targetUrl\":\"https://api.quizapp.example/route/lessons/101\"}", ShareBean.class));
        // The popup is found through the shadow application, which tracks the last popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Tapping the WeChat friend row must close the popup and later report WEIXIN to onResult.
        popup.getContentView().findViewById(com.talnodex.library.R.id.wxFriendLL).performClick();
        assertFalse(popup.isShowing());
        Drive.until(() -> done[0] == SHARE_MEDIA.WEIXIN);
    }
}
