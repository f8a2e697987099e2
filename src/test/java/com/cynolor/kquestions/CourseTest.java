/*
 * Robolectric tests for a student's course tab and the screens it opens. They cover the chapter
 * list and outline, switching course through the choose-course dialog, paged reviews, commenting
 * on a lesson, the course cache, pull to refresh, scanning a course code and lesson search. Most
 * tests sign in through Drive and reach the tab through courseTab, then read state from
 * CourseFragment's child fragments and the dialogs and lists they show. Comment counts are topped
 * up through the API before paging is checked. Started screens are taken from the shadow's queue
 * and opened by hand, and their results are handed back through receiveResult.
 */
package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.activity.BeforeActionActivity;
import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.fragment.ChapterOutlineFragment;
import com.cynolor.kquestions.fragment.CourseFragment;
import com.cynolor.kquestions.fragment.CourseListFragment;
import com.cynolor.kquestions.fragment.CourseTalkFragment;
import com.talnodex.library.utils.ACache;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * The change-course button's text for the two courses, in the dialog's order.
     */
    private static final String PHYSICS = "初中物理·力与运动", CHEMISTRY = "初中化学·走进化学";

    @Test
    public void courseTabShowsChaptersIntroSwitchesCourseAndOpensLessons() throws Exception {
        View v = courseTab(true).getView();
        CourseFragment f = courseFragment(v);
        // Waits until the courses have loaded and the first, physics, is selected.
        Drive.until(() -> PHYSICS.equals(text(v, R.id.changecourse_btn)));
        // The chapter list shows chapter titles and their lessons as text rows.
        assertTrue(texts(child(f, CourseListFragment.class)).containsAll(Arrays.asList("第一章 认识力", "什么是力", "第二章 运动和力", "摩擦力")));
        assertEquals("从生活中的现象出发，认识力与运动。", text(child(f, ChapterOutlineFragment.class), R.id.outline_txt_id).trim());
        // The dialog lists both courses; picking index 1 switches the button and the outline at
        // once.
        AlertDialog d = chooseCourse(v);
        assertEquals(Arrays.asList(PHYSICS, CHEMISTRY), Arrays.asList(d.getListView().getAdapter().getItem(0), d.getListView().getAdapter().getItem(1)));
        shadowOf(d).clickOnItem(1);
        assertEquals(CHEMISTRY, text(v, R.id.changecourse_btn));
        assertEquals("认识物质的组成与变化。", text(child(f, ChapterOutlineFragment.class), R.id.outline_txt_id).trim());
        // a members-only lesson stays closed to a student without membership; a free one opens
        View chapters = child(f, CourseListFragment.class);
        ((View) find(chapters, "氧气的性质").getParent()).performClick();
        // The click goes to the row, the parent of the lesson text; a members-only lesson starts
        // nothing.
        assertNull(Drive.nextStarted());
        ((View) find(chapters, "物理变化和化学变化").getParent()).performClick();
        Intent lesson = Drive.nextStarted();
        assertEquals("school.qw.publiclessonsdetailactivity", lesson.getAction());
        // The free lesson opens its detail screen by action, with lesson id 201 as PARMSID.
        assertEquals(201, lesson.getIntExtra("PARMSID", 0));
    }

    @Test
    public void courseReviewsPageByTheLastCommentIdAndRestartOnCourseSwitch() throws Exception {
        View v = courseTab(true).getView();
        CourseFragment f = courseFragment(v);
        String token = KQApplication.getInstance().getAccess_token();
        // Ensures at least one review on course 1 and at least 21 on course 2, through lessons 101
        // and 202, so course 2 spans more than one page of 20.
        if (Drive.commentIds("courses/1", token).isEmpty()) {
            comment("101", token);
        }
        for (int i = Drive.commentIds("courses/2", token).size(); i < 21; i++) {
            comment("202", token);
        }
        Drive.until(() -> PHYSICS.equals(text(v, R.id.changecourse_btn)));
        Drive.tap(v.findViewById(R.id.coursetalk_tab_id));
        ListView reviews = (ListView) child(f, CourseTalkFragment.class).findViewById(R.id.commentlist_id);
        // The reviews tab shows the first 20 ids of course 1, in server order.
        Drive.until(() -> Drive.shownCommentIds(reviews).equals(first(Drive.commentIds("courses/1", token), 20)));
        shadowOf(chooseCourse(v)).clickOnItem(1);
        // Switching course replaces the list with course 2's first page.
        Drive.until(() -> Drive.shownCommentIds(reviews).equals(first(Drive.commentIds("courses/2", token), 20)));
        // The last adapter row holds the load-more text, which must be visible here.
        TextView more = footer(reviews);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Tapping it appends the next page: the first 40 ids, or all of them when there are fewer,
        // for example 21.
        Drive.until(() -> Drive.shownCommentIds(reviews).equals(first(Drive.commentIds("courses/2", token), 40)));
        shadowOf(chooseCourse(v)).clickOnItem(0);
        // Switching back starts course 1 from its first page instead of appending to course 2's
        // list.
        Drive.until(() -> Drive.shownCommentIds(reviews).equals(first(Drive.commentIds("courses/1", token), 20)));
    }

    @Test
    public void commentOnALessonIsAddedToItsList() throws Exception {
        Drive.signIn("0");
        String token = KQApplication.getInstance().getAccess_token();
        if (Drive.commentIds("lessons/201", token).isEmpty()) {
            comment("201", token);
        }
        // Gives the lesson screen a writable native-library folder before it opens.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        FragmentActivity lesson = (FragmentActivity) Drive.open(PublicLessonsDetailActivity.newInstance(201, "物理变化和化学变化"));
        // Fragment index 1 is the lesson's comment list.
        Fragment talk = lesson.getSupportFragmentManager().getFragments().get(1);
        ListView list = (ListView) talk.getView().findViewById(R.id.commentlist_id);
        Drive.until(() -> !Drive.shownCommentIds(list).isEmpty());
        Drive.tap(talk.getView().findViewById(R.id.create_comment_id));
        // The write-comment screen is started for a result, with the lesson id as COURSEID.
        ShadowActivity.IntentForResult started = shadowOf(lesson).getNextStartedActivityForResult();
        assertEquals("201", started.intent.getStringExtra("COURSEID"));
        Activity write = Drive.open(new Intent(started.intent));
        // nanoTime makes the text unique, so the check cannot match an earlier run's comment.
        String text = "讲得很清楚" + System.nanoTime();
        ((EditText) write.findViewById(R.id.comment_id)).setText(text);
        Drive.tap(write.findViewById(R.id.search_btn));
        Drive.until(write::isFinishing);
        // Robolectric does not deliver the finished screen's result on its own, so it is handed
        // back here.
        shadowOf(lesson).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        List<Integer> ids = Drive.shownCommentIds(list);
        // The new comment is read at adapter position ids.size(), one past the last index of the
        // shown ids. The last shown id must also exist on the server.
        assertEquals(text, ((Comments) list.getAdapter().getItem(ids.size())).getText());
        assertTrue(Drive.commentIds("lessons/201", token).contains(ids.get(ids.size() - 1)));
    }

    @Test
    public void courseCacheMissLoadsTheStudentsCoursesWithTheirVersion() throws Exception {
        // Opened without the splash, so the course list is loaded into the cache here.
        View v = courseTab(false).getView();
        Drive.until(() -> PHYSICS.equals(text(v, R.id.changecourse_btn)));
        ACache cache = ACache.get(KQApplication.getInstance());
        // The load stores version c1 and both courses, and no lesson cache.
        assertEquals("c1", cache.getAsString("COURSEVER"));
        assertEquals(2, cache.getAsJSONArray("COURSECACHE").length());
        assertNull(cache.getAsJSONArray("LESSONSCACHE"));
    }

    @Test
    public void pullToRefreshReplacesStaleCachedCourses() throws Exception {
        Drive.signIn("0");
        ACache cache = ACache.get(KQApplication.getInstance());
        // Stale cache: version c0 with three courses, the third of them id 9.
        cache.put("COURSEVER", "c0");
        cache.put("COURSECACHE", new JSONArray("[{\"id\":1,\"name\":\"旧课程\",\"desc\":\"\",\"chapters\":[],\"video\":{\"url\":\"v\"}},"
                + "{\"id\":2,\"name\":\"旧课程二\",\"desc\":\"\",\"chapters\":[],\"video\":{\"url\":\"v\"}},"
                + "{\"id\":9,\"name\":\"旧课程三\",\"desc\":\"\",\"chapters\":[],\"video\":{\"url\":\"v\"}}]"));
        View v = ((MainActivity) Drive.open(new Intent("school.qw.mainactivity"))).getSupportFragmentManager().getFragments().get(0).getView();
        // The tab first shows the cached list.
        assertEquals("旧课程", text(v, R.id.changecourse_btn));
        // the third course is chosen; the fresh list has only two, so the first is shown
        shadowOf(chooseCourse(v)).clickOnItem(2);
        assertEquals("旧课程三", text(v, R.id.changecourse_btn));
        View pull = v.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, eleven moves of 60 px each, then up at y 820: 660 px of downward drag on
        // the refresh view.
        for (int i = 0, y = 100; i <= 12; i++, y += 60) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        Drive.until(() -> PHYSICS.equals(text(v, R.id.changecourse_btn)));
        // After the refresh the cache holds the fresh version.
        assertEquals("c1", cache.getAsString("COURSEVER"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningACourseCodeFromTheCourseTabShowsThatCourse() throws Exception {
        View v = courseTab(true).getView();
        Drive.until(() -> PHYSICS.equals(text(v, R.id.changecourse_btn)));
        MainActivity main = (MainActivity) v.getContext();
        // Camera and storage are granted up front, so the scan button goes straight on to the AR
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Drive.tap(v.findViewById(R.id.scan_btn));
        // MainActivity may start other screens for a result too, so the AR one is picked by its
        // action.
        Intent toAr = forResult(main, "school.qw.armainactivity");
        Activity ar = Drive.open(new Intent(toAr));
        // a code whose course is no number closes the scanner with nothing to hand back
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan(ar, "https://api.quizapp.example/route/courses/2x")).getResultCode());
        assertFalse(ar.isFinishing());
        // A numeric course code closes the AR screen, and main turns its result into course 2,
        // chemistry.
        scan(ar, "https://api.quizapp.example/route/courses/2");
        assertTrue(ar.isFinishing());
        shadowOf(main).receiveResult(toAr, shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
        assertEquals(CHEMISTRY, text(v, R.id.changecourse_btn));
    }

    /** The next screen the activity started for a result with the action, passing over others. */
    private static Intent forResult(Activity a, String action) {
        // Each call takes started intents off the queue, so those passed over are used up; the
        // first one with the action is returned.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(i.intent.getAction())) {
                return i.intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** Opens the scanner from the AR screen on a code and hands its answer back once it closes. */
    private static Activity scan(Activity ar, String code) throws Exception {
        // Sets the code the scanner will read.
        Drive.qrFrame(code);
        Drive.tap(ar.findViewById(R.id.scan_btn_id));
        Intent toScan = forResult(ar, "school.qw.scanactivity");
        Activity scan = Drive.open(new Intent(toScan));
        Drive.until(scan::isFinishing);
        // Cleared after the scanner closes, so no code is left for the next call.
        System.clearProperty("qrcode.frame");
        // The scanner's result goes back to the AR screen, which decides whether it closes.
        shadowOf(ar).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return scan;
    }

    @Test
    public void searchFindsTheStudentsLessonsAndRefusesAnEmptyQuery() throws Exception {
        View v = courseTab(true).getView();
        Drive.tap(v.findViewById(R.id.serach_btn));
        android.app.Activity search = Drive.follow();
        ListView list = (ListView) search.findViewById(R.id.projectlist_id);
        // An empty query, even after a second of idling, leaves the list without an adapter.
        Drive.tap(search.findViewById(R.id.serach_btn));
        Drive.idle(1000);
        assertNull(list.getAdapter());
        ((EditText) search.findViewById(R.id.serach_view_id)).setText("力");
        Drive.tap(search.findViewById(R.id.serach_btn));
        Drive.until(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter, so names are read even for rows that are off
            // screen.
            names.add(text(row(list, i), R.id.text_id));
        }
        // The query matches three lessons, in this order.
        assertEquals(Arrays.asList("什么是力", "重力与弹力", "摩擦力"), names);
        // The third is members-only: it shows the VIP mark, and a tap gives the not-VIP toast and
        // starts nothing.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.is_vip).getVisibility());
        row(list, 2).findViewById(R.id.text_id).performClick();
        assertEquals("您还不是VIP会员哦！", ShadowToast.getTextOfLatestToast());
        assertNull(Drive.nextStarted());
        row(list, 0).findViewById(R.id.text_id).performClick();
        // The first result opens lesson 101.
        assertEquals(101, Drive.nextStarted().getIntExtra("PARMSID", 0));
        ((EditText) search.findViewById(R.id.serach_view_id)).setText("没有这样的课");
        Drive.tap(search.findViewById(R.id.serach_btn));
        // A query with no match gives an empty adapter and shows the empty view.
        Drive.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyView).getVisibility());
    }

    /** The course tab of a new student, reached through the splash (or opened directly, with no cached courses). */
    private static Fragment courseTab(boolean splash) throws Exception {
        // Signs in before either path, so MainActivity opens with an account.
        Drive.signIn("0");
        MainActivity m;
        if (splash) {
            Robolectric.buildActivity(BeforeActionActivity.class).setup();
            // On the splash path, the next started screen is taken as MainActivity.
            m = (MainActivity) Drive.follow();
        } else {
            m = (MainActivity) Drive.open(new Intent("school.qw.mainactivity"));
        }
        // Drains every queued started intent, so later nextStarted checks see only what the test
        // itself triggers.
        while (Drive.nextStarted() != null) {
            // the permission request MainActivity makes on start
        }
        // Fragment 0 of MainActivity is the course tab.
        return m.getSupportFragmentManager().getFragments().get(0);
    }


    /** Opens the choose-course dialog. */
    private static AlertDialog chooseCourse(View v) throws InterruptedException {
        Drive.tap(v.findViewById(R.id.changecourse_btn));
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and returns the latest AlertDialog; with
        // none shown, the index drops below zero and get throws.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
    }

    private static CourseFragment courseFragment(View v) {
        return (CourseFragment) ((MainActivity) v.getContext()).getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Returns the view of the first child fragment of class c, and fails the test when there is
     * none.
     */
    private static View child(CourseFragment f, Class<?> c) {
        for (Fragment x : f.getChildFragmentManager().getFragments()) {
            if (c.isInstance(x)) {
                return x.getView();
            }
        }
        throw new AssertionError("no " + c);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects, depth first in child order, the text of every TextView under v.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Depth-first search for the first TextView whose text equals s; null when none matches.
     */
    private static TextView find(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row from the adapter for position i rather than reading the one on screen.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static TextView footer(ListView list) {
        ListAdapter a = list.getAdapter();
        // The last adapter item is taken as a group whose first child is the footer text.
        return (TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    /**
     * Up to n leading ids, as a view of the list: with 21 ids and n 40, all 21 come back.
     */
    private static List<Integer> first(List<Integer> ids, int n) {
        return ids.subList(0, Math.min(n, ids.size()));
    }

    private static void comment(String lesson, String token) throws Exception {
        // Posts a review on the given lesson through the API, using the given token.
        Drive.call("create/comment/", "{\"comment\":{\"title\":\"t\",\"text\":\"评价" + lesson + "\",\"lesson_id\":\"" + lesson + "\"}}", token);
    }

}
