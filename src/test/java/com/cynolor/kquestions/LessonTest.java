package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
    }

    private static Activity openLesson(int id) {
        return Drive.open(PublicLessonsDetailActivity.newInstance(id, "课"));
    }

    /** Makes the signed-in user a member: an order placed and marked paid by the test route. */
    private static void becomeMember(User user) throws Exception {
        String token = KQApplication.getInstance().getAccess_token();
        JsonObject order = new Gson().fromJson(Drive.call("orders/place", "{\"order\":{\"uid\":" + user.getId()
                + ",\"products\":[{\"related_id\":1,\"amount\":1}]}}", token)[1], JsonObject.class);
        String paid = Drive.call("test/orders/" + order.get("order_id").getAsInt() + "/paid", "{}", null)[1];
        KQApplication.getInstance().saveUserInfo(new Gson().fromJson(paid, RequestResult.class).getUser());
    }

    /** Taps the start button on the video cover. */
    private static IjkVideoView startVideo(Activity a) {
        ViewGroup cover = a.findViewById(R.id.firststartview_id);
        Drive.until(() -> cover.getVisibility() == View.VISIBLE);
        ((ViewGroup) cover.getChildAt(0)).getChildAt(1).performClick();
        return a.findViewById(R.id.videoview);
    }

    @Test
    public void memberOpensMembersOnlyLessonWithOutlineCommentsAndVideo() throws Exception {
        User user = Drive.signIn("0");
        becomeMember(user);
        Drive.call("create/comment", "{\"comment\":{\"text\":\"讲得清楚\",\"lesson_id\":102}}", KQApplication.getInstance().getAccess_token());
        Activity a = openLesson(102);
        TextView outline = a.findViewById(R.id.outline_txt_id);
        Drive.until(() -> outline.getText().length() > 0);
        assertEquals("重力的方向总是竖直向下。", outline.getText().toString().trim());
        assertEquals(a.getString(R.string.chapter_pingjia_str), ((TextView) a.findViewById(R.id.coursedetail_tab_id)).getText().toString());
        ListView comments = a.findViewById(R.id.commentlist_id);
        Drive.until(() -> comments.getAdapter() != null);
        assertEquals("讲得清楚", ((Comments) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getItem(0)).getText());
        IjkVideoView video = startVideo(a);
        assertTrue(video.isPlaying());
        assertFalse(a.isFinishing());
    }

    @Test
    public void membersOnlyOrMissingLessonIsRefusedAndCloses() throws Exception {
        Drive.signIn("0");
        for (int id : new int[]{102, 999}) {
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
        ImageView star = a.findViewById(R.id.search_btn);
        star.performClick();
        Drive.until(() -> a.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.collect_sel, shadowOf(star.getDrawable()).getCreatedFromResId());
        String token = KQApplication.getInstance().getAccess_token();
        assertTrue(Drive.call("users/" + user.getId() + "/fav/lessons", null, token)[1].contains("\"id\": 101"));
        Activity again = openLesson(101);
        ImageView star2 = again.findViewById(R.id.search_btn);
        Drive.until(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.mipmap.collect_sel);
        star2.performClick();
        Drive.until(() -> a.getString(R.string.collection_dismiss).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.collect, shadowOf(star2.getDrawable()).getCreatedFromResId());
        assertEquals(103, shadowOf(again).getResultCode());
        assertEquals("[]", Drive.call("users/" + user.getId() + "/fav/lessons", null, token)[1]);
    }
}
