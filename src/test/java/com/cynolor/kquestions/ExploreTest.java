/*
 * Drives the student's explore screens end to end under Robolectric: each test signs in a new
 * student, opens a screen through Drive and follows every started intent into the next activity.
 * What the lists show is read by building each adapter row and is compared with what the server
 * answers for the same target. When a content has no comments yet, a test first creates one
 * through the server API, so the comment checks compare real rows. pageLoaded plays the WebView
 * finishing its page, which is what lets the detail screen go on to its comments.
 */
package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.activity.BeforeActionActivity;
import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.activity.ProjectDetailActivity;
import com.cynolor.kquestions.activity.ProjectsSerachActivity;
import com.cynolor.kquestions.adapter.SerachProjectsAdapter;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.entity.Projects;
import com.cynolor.kquestions.entity.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Content pages are addressed as this prefix plus the id and ".html"; for example, id 502
     * gives PAGE + "502.html", the URL that the search test expects in the detail intent.
     */
    private static final String PAGE = "https://content.docs-host.example/contents/";

    @Test
    public void exploreTabListsProjectsTheirContentsAndAContentPageWithComments() throws Exception {
        Drive.signIn("0");
        String token = KQApplication.getInstance().getAccess_token();
        // Comments on a content are shared by all accounts, so one is created only when the server
        // holds none; otherwise the final comparison could pass on two empty lists.
        if (Drive.commentIds("contents/503", token).isEmpty()) {
            comment(503, token);
        }
        // Starting from the first screen walks the real launch path, and follow waits for whatever
        // screen it starts.
        Robolectric.buildActivity(BeforeActionActivity.class).setup();
        Activity main = Drive.follow();
        while (Drive.nextStarted() != null) {
            // the permission request MainActivity makes on start
        }
        ListView projects = exploreTab(main);
        // The project list arrives from the server asynchronously; the server holds two projects,
        // so the wait ends once both rows exist.
        Drive.until(() -> rows(projects).size() == 2);
        assertEquals(Arrays.asList("太阳系探索", "身边的化学"), titles(projects, R.id.tvTitle));
        rows(projects).get(1).findViewById(R.id.imgTitle).performClick();
        Activity list = Drive.follow();
        assertEquals("身边的化学", ((TextView) list.findViewById(R.id.title_id)).getText().toString());
        ListView contents = (ListView) list.findViewById(R.id.projectlist_id);
        assertEquals(Arrays.asList("发酵粉为什么能让面包变松软"), titles(contents, R.id.tvTitle));
        Drive.tap(list.findViewById(R.id.search_btn));
        // The search screen is only checked through its intent and is never opened: the action,
        // the search kind, and the project title as the two extras.
        Intent search = Drive.nextStarted();
        assertEquals(Arrays.asList("school.qw.projectsserachactivity", ProjectsSerachActivity.SERACH_EXPLORATION, "身边的化学"),
                Arrays.asList(search.getAction(), search.getStringExtra("ARG_PARAM1"), search.getStringExtra("ARG_PARAM2")));
        rows(contents).get(0).findViewById(R.id.theclick_layout_id).performClick();
        Activity detail = Drive.follow();
        assertEquals("身边的化学", ((TextView) detail.findViewById(R.id.title_id)).getText().toString());
        // The comment list is read only after the page reports full progress, since the comments
        // load after that.
        ListView comments = pageLoaded(detail, PAGE + "503.html");
        // The screen shows only the first page of comments, so the server's ids are cut to at most
        // 20; for example, 23 ids give the first 20. The server is queried again on each poll
        // because other tests may add comments.
        Drive.until(() -> {
            List<Integer> ids = Drive.commentIds("contents/503", token);
            return Drive.shownCommentIds(comments).equals(ids.subList(0, Math.min(20, ids.size())));
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.thecomment_tag_line).getVisibility());
    }

    @Test
    public void exploreTabSaysNoDataWhenTheLoadFails() throws Exception {
        User me = Drive.signIn("0");
        // A test-only endpoint bans this user, so the project request fails; the main screen is
        // opened directly through its implicit action.
        Drive.call("test/users/" + me.getId() + "/flags", "{\"banned\":true}", null);
        Activity main = Drive.open(new Intent("school.qw.mainactivity"));
        ListView projects = exploreTab(main);
        Drive.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(projects).isEmpty());
        // let back in, a pull loads the list; a pull that fails ends its refresh too
        Drive.call("test/users/" + me.getId() + "/flags", "{\"banned\":false}", null);
        // The 2000 ms idle lets the refresh's delayed work run; a header height of 0 afterwards
        // shows that the refresh ended after success.
        Drive.pull(projects);
        Drive.idle(2000);
        Drive.until(() -> rows(projects).size() == 2);
        assertEquals(0, Drive.pullHeader(projects));
        Drive.call("test/users/" + me.getId() + "/flags", "{\"banned\":true}", null);
        // The toast is reset so that the wait below cannot match the toast left by the first
        // failure.
        ShadowToast.reset();
        Drive.pull(projects);
        Drive.idle(2000);
        Drive.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Drive.pullHeader(projects));
    }

    /**
     * Has no assertions: it passes as long as answers that reach destroyed screens raise nothing.
     */
    @Test
    public void leavingTheExploreTabBeforeItsListOrRefreshArrives() throws Exception {
        Drive.signIn("0");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ListView projects = exploreTab(first.get());
        Drive.until(() -> rows(projects).size() == 2);
        Drive.pull(projects);
        // The pull started above is still running when the screen is destroyed; the 2500 ms idle
        // then lets its delayed work and answer run against it.
        first.pause().stop().destroy();
        Drive.idle(2500);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        second.get().findViewById(R.id.exploration_id).performClick();
        second.get().getSupportFragmentManager().executePendingTransactions(); // the tab opens and asks for its list
        second.pause().stop().destroy();
        // xUtils answers on its own threads, so real time must pass before the idle hands their
        // callbacks to the destroyed second screen.
        Thread.sleep(1000);
        Drive.idle(100);
    }

    @Test
    public void commentOnAContentIsListedAndABlankOneRefused() throws Exception {
        Drive.signIn("0");
        String token = KQApplication.getInstance().getAccess_token();
        if (Drive.commentIds("contents/501", token).isEmpty()) {
            comment(501, token);
        }
        // Opens the detail screen directly with a title, the page URL and the content id.
        Activity detail = Drive.open(ProjectDetailActivity.getIntent("太阳系探索", PAGE + "501.html", 501));
        ListView comments = pageLoaded(detail, PAGE + "501.html");
        Drive.until(() -> !Drive.shownCommentIds(comments).isEmpty());
        Drive.tap(detail.findViewById(R.id.search_btn));
        // The comment screen is started for a result; its intent is copied so that the same
        // request can be answered later.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        Activity write = Drive.open(new Intent(started.intent));
        ((EditText) write.findViewById(R.id.comment_id)).setText("  ");
        Drive.tap(write.findViewById(R.id.search_btn));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        // nanoTime makes the text unique, so matching it proves that the row is this submission.
        String text = "行星真有趣" + System.nanoTime();
        ((EditText) write.findViewById(R.id.comment_id)).setText(text);
        Drive.tap(write.findViewById(R.id.search_btn));
        Drive.until(write::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Hands the comment screen's result back to the detail screen, as the platform would after
        // it finishes.
        shadowOf(detail).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // The index equals the number of shown comments, so the cast works only if exactly one
        // non-comment item comes before the comments; the item at that index is then the last
        // comment.
        Comments last = (Comments) comments.getAdapter().getItem(Drive.shownCommentIds(comments).size());
        assertEquals(text, last.getText());
        assertTrue(Drive.commentIds("contents/501", token).contains(last.getId()));
    }

    @Test
    public void searchContentsShowsMatchesThatOpenTheirPage() throws Exception {
        Drive.signIn("0");
        Activity search = Drive.open(ProjectsSerachActivity.getInstance(ProjectsSerachActivity.SERACH_EXPLORATION, "太阳系探索"));
        ListView list = (ListView) search.findViewById(R.id.projectlist_id);
        ((EditText) search.findViewById(R.id.serach_view_id)).setText("火星");
        Drive.tap(search.findViewById(R.id.serach_btn));
        // The adapter is set only once results arrive, so a null adapter means the search is still
        // running.
        Drive.until(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("火星上有水吗"), titles(list, R.id.tvTitle));
        // The date of the match is shown in the year-month-day form.
        assertTrue(((TextView) rows(list).get(0).findViewById(R.id.time_id)).getText().toString().matches("2023-11-2\\d"));
        // a row that showed a dated project with a picture, reused for one with neither
        SerachProjectsAdapter a = new SerachProjectsAdapter(new SoftReference<>(search), Arrays.asList(list.getAdapter().getItem(0),
                new Gson().fromJson("{\"id\":9,\"brief\":\"草稿\"}", Projects.RecordsBean.class)));
        View row = a.getView(0, null, list);
        ImageView picture = row.findViewById(R.id.imgTitle);
        // Waits until the picture loader has replaced the default image, so the row really held a
        // picture before it is reused.
        Drive.until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.video_default);
        // Rebinding the same row view to the bare record must hide the date and restore the
        // default picture instead of keeping the first record's picture.
        a.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.time_id).getVisibility());
        assertEquals(R.mipmap.video_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // A match opens its page with the project title, the page URL and the id as a string.
        rows(list).get(0).findViewById(R.id.theclick_layout_id).performClick();
        Intent page = Drive.nextStarted();
        assertEquals(Arrays.asList("school.qw.projectdetailactivity", "太阳系探索", PAGE + "502.html", "502"), Arrays.asList(page.getAction(),
                page.getStringExtra("PARMSTITLE"), page.getStringExtra("PARMSURL"), page.getStringExtra("PARMSID")));
    }

    /** Taps the student's second tab and answers its project list once the tab is shown. */
    private static ListView exploreTab(Activity main) {
        main.findViewById(R.id.exploration_id).performClick();
        android.support.v4.app.FragmentManager tabs = ((FragmentActivity) main).getSupportFragmentManager();
        // The explore tab is the second fragment; waiting for two fragments ensures that its view
        // exists.
        Drive.until(() -> tabs.getFragments().size() == 2);
        // The list inside the tab has the same id as the tab button on the main screen.
        return (ListView) tabs.getFragments().get(1).getView().findViewById(R.id.exploration_id);
    }

    /** Checks the content page the screen loads and tells it the page has finished loading, as the WebView does. */
    private static ListView pageLoaded(Activity detail, String url) {
        WebView web = (WebView) detail.findViewById(R.id.content_id);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView never finishes loading by itself, so full progress is sent by
        // hand.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return (ListView) detail.findViewById(R.id.commentlist_id);
    }


    /**
     * Null items, such as header rows added without data, are skipped, so the first entry is the
     * first real row; each row view is built fresh and is not attached to the list.
     */
    private static List<View> rows(ListView list) {
        List<View> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null) {
                out.add(a.getView(i, null, list));
            }
        }
        return out;
    }

    /**
     * Reads the TextView with the given id from each real row, in list order.
     */
    private static List<String> titles(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) {
            out.add(((TextView) r.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void comment(int content, String token) throws Exception {
        // The content id is sent as a JSON string, not a number.
        Drive.call("create/comment/", "{\"comment\":{\"title\":\"t\",\"text\":\"读后感\",\"content_id\":\"" + content + "\"}}", token);
    }

}
