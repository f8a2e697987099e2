/*
 * Tests the favourites screen: each test signs in a new student, marks lessons as favourites
 * through the server, opens the list once every favourite has loaded, then plays lessons in a row,
 * checks that a members-only lesson is refused, or drag-sorts the list and saves the order. touch
 * and animate play a finger drag on the sort screen while moving the clock along, so that its
 * animations can run.
 */
package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.adapter.CollectionRecycleAdapter;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.FavBean;
import com.cynolor.kquestions.entity.Lessons;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.SoftReference;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /** A new student with the lessons favourited, on the favourites screen once it has loaded. */
    private static Activity favourites(int... ids) throws Exception {
        User user = Drive.signIn("0");
        for (int id : ids) {
            // The endpoint toggles, so for a new account each call adds a favourite; an id passed
            // twice would remove it again.
            Drive.call("fav/lessons/toggle", "{\"fav\":{\"user_id\":" + user.getId() + ",\"lesson_id\":\"" + id + "\"}}",
                    KQApplication.getInstance().getAccess_token());
        }
        Activity a = Drive.open(new Intent(ActivityIntentCon.COLLECTIONACTIVITY));
        ListView list = a.findViewById(R.id.collectionlist_id);
        // The list loads asynchronously; the wait ends when its row count matches the number of
        // ids favourited.
        Drive.until(() -> list.getAdapter().getCount() == ids.length);
        return a;
    }

    private static String favourite(Activity a, int row) {
        // The name of the lesson behind a favourites row, read from the adapter item.
        return ((FavBean) ((ListView) a.findViewById(R.id.collectionlist_id)).getAdapter().getItem(row)).getLesson().getName();
    }

    @Test
    public void favouritesPlayInARow() throws Exception {
        Activity list = favourites(101, 103);
        assertEquals("什么是力", favourite(list, 0));
        ListView lv = list.findViewById(R.id.collectionlist_id);
        // a favourite whose lesson is gone still gets its row
        new CollectionRecycleAdapter(new SoftReference<>(list), Arrays.asList(new Gson().fromJson("{\"id\":1}", FavBean.class)), null)
                .getView(0, null, lv);
        // The play button on the first row starts the player, and follow opens it.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.play_id).performClick();
        Activity player = Drive.follow();
        ViewGroup cover = player.findViewById(R.id.firststartview_id);
        Drive.until(() -> cover.getVisibility() == View.VISIBLE);
        ((ViewGroup) cover.getChildAt(0)).getChildAt(1).performClick();
        IjkVideoView video = player.findViewById(R.id.videoview);
        assertTrue(video.isPlaying());
        // The player's current lesson is private, so it is read through reflection.
        java.lang.reflect.Field f = player.getClass().getDeclaredField("lessons");
        f.setAccessible(true);
        assertEquals(101, ((Lessons) f.get(player)).getId());
        // Once the first lesson has played, the player moves on to the next favourite and shows
        // the cover again.
        Drive.until(() -> ((Lessons) f.get(player)).getId() == 103);
        Drive.until(() -> cover.getVisibility() == View.VISIBLE);
    }

    @Test
    public void nonMemberCannotPlayFavouritedMembersOnlyLesson() throws Exception {
        Activity list = favourites(102);
        ListView lv = list.findViewById(R.id.collectionlist_id);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.play_id).performClick();
        Activity player = Drive.follow();
        // Lesson 102 is members-only, so the player closes itself with the error toast.
        Drive.until(player::isFinishing);
        assertEquals(player.getString(R.string.playvideoerror_str), ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The event is built in screen coordinates and then shifted back, so the view receives
        // coordinates relative to itself; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs the main looper's tasks one at a time while the clock moves on, for animations that post themselves. */
    private static void animate(long ms) {
        // Sleeping moves the clock 10 ms before each task runs, so an animation that posts its
        // next frame always finds time has passed.
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void sortFavouritesAndSaveOrder() throws Exception {
        Activity list = favourites(101, 103);
        Drive.tap(list.findViewById(R.id.search_btn));
        Intent sort = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity bg = Drive.open(new Intent(sort));
        ListView dslv = bg.findViewById(android.R.id.list);
        // Both rows must be laid out as children, because the drag below reads their positions
        // through getChildAt.
        Drive.until(() -> dslv.getAdapter() != null && dslv.getAdapter().getCount() == 2 && dslv.getChildCount() == 2);
        View first = dslv.getChildAt(0), second = dslv.getChildAt(1);
        // The drag starts 10 px from the right edge, halfway down the first row.
        float x = dslv.getWidth() - 10, y = first.getTop() + first.getHeight() / 2f;
        touch(dslv, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves carry the finger from the middle of the first row to the bottom of the second;
        // at i = 10 it reaches second.getBottom().
        for (int i = 1; i <= 10; i++) {
            animate(20);
            touch(dslv, MotionEvent.ACTION_MOVE, x, y + i * (second.getBottom() - y) / 10f);
        }
        touch(dslv, MotionEvent.ACTION_UP, x, second.getBottom() - 2);
        animate(1000);
        assertEquals("牛顿第一定律", dslv.getAdapter().getItem(0));
        bg.findViewById(R.id.search_btn).performClick();
        Drive.until(bg::isFinishing);
        assertEquals(bg.getString(R.string.updatecollection_success), ShadowToast.getTextOfLatestToast());
        // Saving ends the sort screen with result code 103, which is then handed to the list so
        // that it reloads in the new order.
        assertEquals(103, shadowOf(bg).getResultCode());
        shadowOf(list).receiveResult(sort, 103, null);
        Drive.until(() -> "牛顿第一定律".equals(favourite(list, 0)));
    }
}
