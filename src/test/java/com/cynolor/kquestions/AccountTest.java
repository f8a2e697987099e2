/*
 * Robolectric tests that walk the sign-in, registration, password, WeChat and account-flag flows
 * through the real screens, typing into fields and tapping buttons. Each test checks up to three
 * kinds of outcome: the toast that is showing, the next screen the app starts, and what
 * KQApplication then holds about the login and user. Server-side effects are confirmed by calling
 * the login API directly and comparing its status with "200". This shows that a new password or
 * binding took hold on the server, not only in the app. Several tests first create or sign in an
 * account through Drive, or store a login answer with store, so the screen under test starts with
 * that account.
 */
package com.cynolor.kquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolor.kquestions.activity.BeforeActionActivity;
import com.cynolor.kquestions.activity.LoginActivity;
import com.cynolor.kquestions.activity.MainActivity;
import com.cynolor.kquestions.activity.NewCommentActivity;
import com.cynolor.kquestions.activity.WelcomeActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.talnodex.library.utils.ACache;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The running application singleton; every check of login state, tokens and user data below
     * reads it.
     */
    private static KQApplication app() {
        return KQApplication.getInstance();
    }

    /**
     * Resolves a string resource, so toast checks follow the app's own texts.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        Drive.tap(a.findViewById(id));
    }

    /** Clicks the button and waits until the given toast is the one showing. */
    private static void clickToast(Activity a, int id, String toast) {
        // Reset first so that a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        try {
            Drive.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast() + ", expected " + toast);
        }
    }

    /**
     * Taps get-code twice before the first answer is in; both codes are sent, and the button
     * counts down one second a second: at most four ticks in 3.5 s.
     */
    private static void codeTwiceCountsDownOnce(Activity a) throws Exception {
        TextView code = a.findViewById(R.id.getcheckcodetxt_id);
        ShadowToast.reset();
        click(a, R.id.getcheckcodetxt_id);
        click(a, R.id.getcheckcodetxt_id);
        // Two toasts mean both requests got an answer; the second tap was not swallowed by the
        // first one's countdown.
        Drive.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(s(R.string.sms_send_str), ShadowToast.getTextOfLatestToast());
        // Once counting, the label is the seconds left with an S suffix, so "59S" parses to 59.
        Drive.until(() -> code.getText().toString().endsWith("S"));
        int before = Integer.parseInt(code.getText().toString().replace("S", ""));
        // Real time passes here: with 60 before and 57 after, ticks is 3 and passes, while five or
        // more ticks in 3.5 s fails.
        Thread.sleep(3500);
        Drive.idle(10);
        int ticks = before - Integer.parseInt(code.getText().toString().replace("S", ""));
        assertTrue(ticks + " ticks", ticks <= 4);
    }

    /** The class name of the next screen the app starts. */
    private static String next() {
        // One-element array so that the lambda can store the intent it found.
        Intent[] n = new Intent[1];
        Drive.until(() -> (n[0] = Drive.nextStarted()) != null);
        // An intent carrying only an action is resolved through the package manager, taking the
        // first matching activity's class name.
        return n[0].getComponent() != null ? n[0].getComponent().getClassName() : RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(n[0], 0).get(0).activityInfo.name;
    }

    private static RequestResult result(String[] reply) {
        // reply[1] is parsed as the JSON body; login below reads reply[0] as the status.
        return new Gson().fromJson(reply[1], RequestResult.class);
    }

    private static String login(String phone, String pwd) throws Exception {
        // Logs in through the API rather than the screen and returns only the status, so a test
        // can check that a password works on the server.
        return Drive.call("users/login", "{\"identity\":\"" + phone + "\",\"password\":\"" + pwd + "\"}", null)[0];
    }

    private static void store(RequestResult r) {
        // Marks the first start done and the version current before saving the tokens and user, so
        // the app holds this account and passes over the first-start path.
        app().changeFirstStart();
        app().updateVersion();
        app().saveTokenInfo(r);
        app().saveUserInfo(r);
    }

    /** The answer WeChat hands to WXEntryActivity after the user allowed the login. */
    private static Intent weChatAnswer(String code) {
        // A successful auth answer carrying the given code; the tests treat each distinct code as
        // a separate WeChat identity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        // Besides the answer's own bundle, the extras carry the message fields the SDK reads from
        // an incoming intent, with the command type marking it as a send-auth reply.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    @Test
    public void welcomePagesEndWithStartButtonThatLeadsToTheGate() {
        Activity a = Drive.open(WelcomeActivity.newInstantes());
        ViewPager pager = a.findViewById(R.id.the_viewpager);
        View start = a.findViewById(R.id.start_now_btn);
        // Three pages, and the start button shows only on the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        click(a, R.id.start_now_btn);
        // Tapping start clears the first-start flag.
        assertFalse(app().isFirstStart());
        // The welcome pages lead to the splash, which in turn opens the login screen.
        assertEquals(BeforeActionActivity.class, Drive.follow().getClass());
        assertEquals(LoginActivity.class, Drive.follow().getClass());
    }

    @Test
    public void loginWithPhoneAndPasswordAfterAWrongPassword() throws Exception {
        // Each run uses a fresh, newly registered number.
        String phone = Drive.newPhone();
        Drive.register(phone);
        Activity a = Drive.open(new Intent("school.qw.login"));
        type(a, R.id.phoneedt_id, phone);
        type(a, R.id.pwdedt_id, "wrong1");
        // A wrong password shows the user-or-password error, leaves the app logged out and writes
        // an error log under LoginActivity's tag.
        clickToast(a, R.id.loginbtn_id, s(R.string.username_pwd_error_str));
        assertFalse(app().checkLogin());
        assertTrue(ShadowLog.getLogsForTag(LoginActivity.class.getName()).stream().anyMatch(l -> l.msg.startsWith("error")));
        // the first login screen closes; the wait dialog of the next one is built on that one
        a.finish();
        Activity b = Drive.open(new Intent("school.qw.login"));
        type(b, R.id.phoneedt_id, phone);
        type(b, R.id.pwdedt_id, "secret1");
        click(b, R.id.loginbtn_id);
        // The wait dialog belongs to the second screen: its context wraps b.
        assertEquals(b, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The correct password leads to the splash, with the account saved as logged in.
        assertEquals(BeforeActionActivity.class.getName(), next());
        assertTrue(app().checkLogin());
        assertEquals(phone, app().getUserInfo().getPhone());
    }

    @Test
    public void registerWithSmsCodeRefusesEmptyNicknameAndWrongCode() throws Exception {
        String phone = Drive.newPhone();
        Activity a = Drive.open(new Intent("school.qw.register"));
        // With no phone typed, asking for a code only asks for the phone.
        clickToast(a, R.id.getcheckcodetxt_id, s(R.string.pleaseinputphone_str));
        type(a, R.id.phoneedt_id, phone);
        codeTwiceCountsDownOnce(a);
        type(a, R.id.pwdedt_id, "secret2");
        // A wrong code goes in first. The missing nickname is reported before the code is checked,
        // and then the code itself is refused.
        type(a, R.id.checkcodeedt_id, "0000000");
        clickToast(a, R.id.registerbtn_id, s(R.string.pleaseinputnickname_str));
        type(a, R.id.nicknameedt_id, "小明");
        clickToast(a, R.id.registerbtn_id, s(R.string.getthecheckcode_str));
        // Drive.smsCode gives the code issued to this phone; with it, registration goes through
        // and logs in.
        type(a, R.id.checkcodeedt_id, Drive.smsCode(phone));
        click(a, R.id.registerbtn_id);
        assertEquals(BeforeActionActivity.class.getName(), next());
        assertEquals("小明", app().getUserInfo().getNick());
        // The account exists on the server with the chosen password.
        assertEquals("200", login(phone, "secret2"));
    }

    @Test
    public void resetForgottenPasswordBySms() throws Exception {
        String phone = Drive.newPhone();
        Drive.register(phone);
        Activity a = Drive.open(new Intent("school.qw.findpwdactivity"));
        type(a, R.id.phone_id, phone);
        clickToast(a, R.id.getcheckcodetxt_id, s(R.string.sms_send_str));
        type(a, R.id.newPwdId, "newpass2");
        type(a, R.id.code_id, "0000000");
        // A wrong code gets the code-error toast; the right one shows success and closes the
        // screen.
        clickToast(a, R.id.loginbtn_id, s(R.string.checkcode_error));
        type(a, R.id.code_id, Drive.smsCode(phone));
        clickToast(a, R.id.loginbtn_id, s(R.string.updateinfo_success_str));
        assertTrue(a.isFinishing());
        assertEquals("200", login(phone, "newpass2"));
    }

    @Test
    public void changePasswordWhileLoggedIn() throws Exception {
        // No phone is typed on this screen, so the code is the one issued to the signed-in user's
        // number.
        User u = Drive.signIn("0");
        Activity a = Drive.open(new Intent("school.qw.settingpwdactivity"));
        codeTwiceCountsDownOnce(a);
        type(a, R.id.input_pwd_edt_id, "newpass3");
        type(a, R.id.input_pwd_agin_edt_id, "newpass4");
        type(a, R.id.code_id, Drive.smsCode(u.getPhone()));
        // Unequal passwords are refused even with a valid code; matching ones succeed.
        clickToast(a, R.id.submit_btn, s(R.string.pwd_not_equals));
        type(a, R.id.input_pwd_agin_edt_id, "newpass3");
        clickToast(a, R.id.submit_btn, s(R.string.updateinfo_success_str));
        assertEquals("200", login(u.getPhone(), "newpass3"));
    }

    @Test
    public void bindPhoneToWeChatAccountRefusesUnequalPasswords() throws Exception {
        String phone = Drive.newPhone();
        // A WeChat login with a fresh code creates an account and stores its answer as the current
        // login.
        store(result(Drive.call("wechat/login", "{\"code\":\"c" + phone + "\"}", null)));
        Activity a = Drive.open(new Intent("school.qw.bindphoneactivity"));
        type(a, R.id.phone_id, phone);
        clickToast(a, R.id.getcheckcodetxt_id, s(R.string.sms_send_str));
        type(a, R.id.code_id, Drive.smsCode(phone));
        type(a, R.id.input_pwd_edt_id, "bindpw1");
        type(a, R.id.input_pwd_agin_edt_id, "bindpw2");
        clickToast(a, R.id.submit_btn, s(R.string.pwd_not_equals));
        type(a, R.id.input_pwd_agin_edt_id, "bindpw1");
        clickToast(a, R.id.submit_btn, s(R.string.actionsuccess_str));
        // Success finishes with Consts.BINGPHONE as the result code, and the account now has the
        // phone and the password.
        assertEquals(Consts.BINGPHONE, shadowOf(a).getResultCode());
        assertEquals(phone, app().getUserInfo().getPhone());
        assertEquals("200", login(phone, "bindpw1"));
    }

    @Test
    public void teacherRoleGivesMaterialsAsSecondTab() throws Exception {
        // A newly registered account is stored, so the role screen works on it.
        store(Drive.register(Drive.newPhone()));
        Activity a = Drive.open(new Intent("school.qw.choseroleactivity"));
        click(a, R.id.iam_teacher_btn);
        // After choosing teacher, the app goes through the splash to the main screen.
        assertEquals(BeforeActionActivity.class, Drive.follow().getClass());
        Activity main = Drive.follow();
        assertEquals(MainActivity.class, main.getClass());
        // The tab layout follows utype "1": the lessons tab shows and the exploration tab is
        // hidden.
        assertEquals("1", app().getUserInfo().getUtype());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lessons_id).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.exploration_id).getVisibility());
    }

    @Test
    public void weChatLoginSaysWhenWeChatIsMissingAndLogsInWithItsAnswer() {
        Activity a = Drive.open(new Intent("school.qw.login"));
        // With no WeChat app installed in the test environment, the button only shows the
        // missing-app toast.
        clickToast(a, R.id.wechart_btn, s(R.string.nowechart_app));
        // The answer goes straight to WXEntryActivity as if WeChat had returned it, and a fresh
        // code gives a new account.
        Drive.open(weChatAnswer("w" + Drive.newPhone()));
        assertEquals(BeforeActionActivity.class.getName(), next());
        assertTrue(app().checkLogin());
        assertFalse(TextUtils.isEmpty(app().getUserInfo().getOpen_id()));
    }

    @Test
    public void bindWeChatFromMineTabRefusesAWeChatOfAnotherAccount() throws Exception {
        String taken = "t" + Drive.newPhone();
        // Logging in once with this code ties it to another account before the test user signs in.
        Drive.call("wechat/login", "{\"code\":\"" + taken + "\"}", null);
        Drive.signIn("0");
        Activity main = Drive.open(new Intent("school.qw.mainactivity"));
        // The mine tab is shown and given 200 ms to load before any answer arrives.
        click(main, R.id.mine_id);
        Drive.idle(200);
        ShadowToast.reset();
        Drive.open(weChatAnswer(taken));
        // A code already tied to another account is refused with the bind-error toast.
        Drive.until(() -> s(R.string.bindwechat_error).equals(ShadowToast.getTextOfLatestToast()));
        Drive.open(weChatAnswer("b" + Drive.newPhone()));
        TextView weChat = main.findViewById(R.id.wechart_id);
        // A fresh code binds, and the mine tab's WeChat label changes to the bound text.
        Drive.until(() -> s(R.string.wechatbinded).equals(weChat.getText().toString()));
        assertFalse(TextUtils.isEmpty(app().getUserInfo().getOpen_id()));
    }

    @Test
    public void mutedBannedAndLoggedInElsewhereShowTheirMessages() throws Exception {
        User u = Drive.signIn("0");
        // Endpoint that sets account flags for this user; each later call changes one flag.
        String flags = "test/users/" + u.getId() + "/flags";
        Drive.call(flags, "{\"muted\":true}", null);
        Activity c = Drive.open(NewCommentActivity.newInstance("t", "1", null));
        type(c, R.id.comment_id, "好课");
        // A muted user gets the muted toast on sending a comment.
        clickToast(c, R.id.search_btn, s(R.string.usermuted));
        Drive.call(flags, "{\"banned\":true}", null);
        clickToast(c, R.id.search_btn, s(R.string.userbanned));
        // Banning shows its own toast but keeps the local login.
        assertTrue(app().checkLogin());
        Drive.call(flags, "{\"banned\":false}", null);
        // A login through the API for the same account starts a new session elsewhere. The next
        // send shows the logged-elsewhere text, clears the login and returns to the login screen.
        assertEquals("200", login(u.getPhone(), "secret1"));
        clickToast(c, R.id.search_btn, "此账号在其他设备登录");
        assertFalse(app().checkLogin());
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void newAccessTokenKeepsRefreshPairAndUpgradeLogsOut() throws Exception {
        // checkRefreshToken gives 2 with nobody logged in and 1 after signing in.
        assertEquals(2, app().checkRefreshToken());
        Drive.signIn("0");
        assertEquals(1, app().checkRefreshToken());
        String refresh = app().getRefreshToken();
        RequestResult r = new RequestResult();
        r.setAccess_token("next");
        // Expiry in seconds: now plus 7200, two hours ahead.
        r.setAccess_exp(String.valueOf(System.currentTimeMillis() / 1000 + 7200));
        app().saveTokenInfo(r);
        assertEquals("next", app().getAccess_token());
        // A save carrying only an access token keeps the refresh token that was already stored.
        assertEquals(refresh, app().getRefreshToken());
        // With version 0.0.1 stored under UPDATEVERSION, the splash sends the user to the welcome
        // pages and clears the login.
        ACache.get(app()).put("UPDATEVERSION", "0.0.1");
        Robolectric.buildActivity(BeforeActionActivity.class).setup();
        assertEquals(WelcomeActivity.class, Drive.follow().getClass());
        assertFalse(app().checkLogin());
    }
}
