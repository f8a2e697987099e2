/*
 * Wraps each server call the app makes in one static method. Each method builds either a form map
 * or a one-element list of JSON objects and hands it to the Xutils singleton with an anonymous
 * XCallBack, then turns the reply into entities with Gson or org.json. Results leave in three
 * ways: saved into the KQApplication singleton (user, token, collections, order flag, upload
 * token), written into an ACache store, or copied into a list the caller owns. Outcomes reach the
 * caller through RequestCallBack as requestSuccess or requestFiald, tagged with an integer code
 * that is usually the caller's requestCode. The error handlers route into checkRequestErrorState,
 * which closes the shared wait dialog and reacts to account-level codes before it reports failure.
 */
package com.cynolor.kquestions.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.ARResourse;
import com.cynolor.kquestions.entity.ARSourseDetail;
import com.cynolor.kquestions.entity.CollectionBean;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.entity.Course;
import com.cynolor.kquestions.entity.CourseSerachBean;
import com.cynolor.kquestions.entity.Exercises;
import com.cynolor.kquestions.entity.FavBean;
import com.cynolor.kquestions.entity.FeedBackBeans;
import com.cynolor.kquestions.entity.Lessons;
import com.cynolor.kquestions.entity.MembersBean;
import com.cynolor.kquestions.entity.OrderBeans;
import com.cynolor.kquestions.entity.OrdersPlaceBean;
import com.cynolor.kquestions.entity.Projects;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.UPToken;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.entity.VersionBean;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.view.KQToast;
import com.talnodex.library.utils.ACache;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state except TAG, and every method is static. Data reaches callers only through
 * RequestCallBack, through the lists they pass in, or through KQApplication and ACache. It never
 * arrives in a return value: getCheckSMS returns a fixed false, and WXLogin's result only says
 * whether a request was handed to the SDK.
 */
public class RequestUtils {

    /**
     * Log tag used by doSMSValidate and requestUploadAvatar; the other methods log under the
     * literal string "TAG" instead.
     */
    private static String TAG = RequestUtils.class.getName();

    /**
     * 获取验证码
     * @param activity
     * @param phone
     * @param callBack
     */
    public static boolean getCheckSMS(final Activity activity, String phone, final RequestCallBack callBack, final int requestCode) {
        // The body is the single object {"sms":{"phone":phone}}. The finally adds it to the list
        // even when a put throws, so the request still goes out with whatever was built before the
        // failure.
        List<JSONObject> params = new ArrayList<JSONObject>();
        JSONObject obj = new JSONObject();
        JSONObject sms = new JSONObject();
        try {
            sms.put("phone", phone);
            obj.put("sms", sms);
        } catch (JSONException e) {
        } finally {
            params.add(obj);
        }
        Xutils.getInstance().postJSON(false, "https://api.quizapp.example/post/sms/request", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);
                // Only the success code counts as sent. The user sees a toast either way, and the
                // callback gets requestCode with null data, so callers learn only the outcome and
                // not any server payload.
                if (res.getCode() == Consts.REQUEST_SUCCESS_CODE) {
                    KQToast.makeText(activity, activity.getString(R.string.sms_send_str)).show();
                    callBack.requestSuccess(requestCode, null);
                } else {
                    KQToast.makeText(activity, activity.getString(R.string.sms_send_fiald_str)).show();
                    callBack.requestFiald(requestCode, null);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                // Picks the toast by server code: an invalid phone shows a fixed string, a send
                // failure shows the server's own message, and anything else shows the generic
                // bad-request text.
                if (resultJson.getCode() == Consts.SMS_PHONE_INVALID) {
                    KQToast.makeText(activity, activity.getString(R.string.sms_phone_invalid_str)).show();
                } else if (resultJson.getCode() == Consts.SENDMESAGE_FIALD) {
                    KQToast.makeText(activity, resultJson.getMsg()).show();
                } else {
                    KQToast.makeText(activity, activity.getString(R.string.requestbad_str)).show();
                }
                // Passes null rather than resultJson, so checkRequestErrorState only closes the
                // dialog and reports failure; the banned, muted and logout branches are never
                // taken for this request.
                checkRequestErrorState(requestCode, callBack, null);
            }
        });

        // The result of the send is known only later through the callback, so this value carries
        // no information.
        return false;
    }

    /**
     * 请求登录
     */
    public static void doLogin(String uname, String uPwd, final Activity ctx, final RequestCallBack callBack, final int requestCode) {
        // When either argument is null nothing is sent and no callback fires, so callers must not
        // wait for one in that case.
        if (uname != null && uPwd != null) {
            // Both values are trimmed before sending, so an identity typed as " ab12 " goes out as
            // "ab12"; inner spaces are kept.
            String identity = uname.trim();
            String password = uPwd.trim();
            // The wait dialog opened here is closed on each handled path: in the finally of the
            // success branch, at the top of onError, and again inside checkRequestErrorState.
            KQApplication.getInstance().showWaitDialog("正在登陆...");
            Map<String, String> params = new HashMap<>();
            params.put("identity", identity);
            params.put("password", password);
            params.put("src", Consts.REQUESTPARAMSRC);
            Xutils.getInstance().post(false, "https://api.quizapp.example/users/login", params, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    RequestResult res = g.fromJson(result, RequestResult.class);
                    if (res != null) {
                        // Only the success code stores anything. User info is saved before the
                        // token, and both are saved before requestSuccess, so the callback already
                        // sees the new session in KQApplication.
                        if (res.getCode() == Consts.REQUEST_SUCCESS_CODE) {
                            try {
                                KQApplication.getInstance().saveUserInfo(res);
                                KQApplication.getInstance().saveTokenInfo(res);
                                callBack.requestSuccess(requestCode, null);
                            } catch (Exception ex) {
                                // When saving either piece throws, the failure is reported with
                                // null data, so only the dialog close and requestFiald happen.
                                checkRequestErrorState(requestCode, callBack, null);
                            } finally {
                                KQApplication.getInstance().closeDialog();
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    KQApplication.getInstance().closeDialog();
                    if (resultJson != null) {
                        int code = resultJson.getCode();
                        // These toasts give the user feedback before checkRequestErrorState runs;
                        // for BANNED that helper also calls userBanned, so a banned login gets
                        // both the toast and the application-level handling.
                        if (code == Consts.LOGIN_AUTH_FAILED) {
                            KQToast.makeText(ctx, ctx.getString(R.string.username_pwd_error_str)).show();
                        } else if (code == Consts.BANNED) {
                            KQToast.makeText(ctx, ctx.getString(R.string.userbanned)).show();
                        }
                    }
                    checkRequestErrorState(requestCode, callBack, resultJson);
                }
            });
        }
    }

    /**
     * 角色转换
     *
     * @param utype
     * @param ctx
     * @param callBack
     * @param requestCode
     */
    public static void changRole(String utype, final Activity ctx, final RequestCallBack callBack, final int requestCode) {
        // The body is a single object {"utype":utype}; the finally adds it even if the put fails.
        List<JSONObject> params = new ArrayList<JSONObject>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("utype", utype);
        } catch (JSONException e) {
        } finally {
            params.add(obj);
        }
        // The target URL embeds the current user id, read from KQApplication at the moment of the
        // call.
        Xutils.getInstance().postJSON(true, "https://api.quizapp.example//users/" + KQApplication.getInstance().getUserId() + "/change_utype", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                // The reply is read as a User, but only its utype is copied onto the stored user.
                // That stored user is then saved again, so every other locally saved field
                // survives the role change.
                User res = g.fromJson(result, User.class);
                if (res != null) {
                    try {
                        if (res != null) {
                            User user = KQApplication.getInstance().getUserInfo();
                            user.setUtype(res.getUtype());
                            KQApplication.getInstance().saveUserInfo(user);
                        }
                        callBack.requestSuccess(requestCode, null);
                    } catch (Exception ex) {
                        checkRequestErrorState(requestCode, callBack, null);
                        Log.e("TAG", "登录失败：", ex);
                    } finally {
                        // Runs after both success and failure of the save, so the dialog is
                        // dismissed whichever branch ran.
                        KQApplication.getInstance().closeDialog();
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                // Same handling as doLogin's error path: close the dialog, toast for a bad login
                // or a ban, then let checkRequestErrorState apply account rules and report
                // failure.
                KQApplication.getInstance().closeDialog();
                if (resultJson != null) {
                    int code = resultJson.getCode();
                    if (code == Consts.LOGIN_AUTH_FAILED) {
                        KQToast.makeText(ctx, ctx.getString(R.string.username_pwd_error_str)).show();
                    } else if (code == Consts.BANNED) {
                        KQToast.makeText(ctx, ctx.getString(R.string.userbanned)).show();
                    }
                }
                checkRequestErrorState(requestCode, callBack, resultJson);
            }
        });
    }

    /**
     * 立即注册
     */
    public static void doRegister(final RequestCallBack requestCallBack, List<JSONObject> sms, final int requestCode) {
        // The caller supplies the whole validation body. Any reply that Gson can parse is stored
        // as token and then user info, and only a null parse (for example an empty body) is
        // reported as failure.
        Xutils.getInstance().postJSON(false, "https://api.quizapp.example/post/sms/validate", sms, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);
                if (res != null) {
                    KQApplication.getInstance().saveTokenInfo(res);
                    KQApplication.getInstance().saveUserInfo(res);
                    requestCallBack.requestSuccess(requestCode, null);
                } else {
                    requestCallBack.requestFiald(requestCode, null);
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                // Passes the server result through, so account-level codes in a registration error
                // are handled by checkRequestErrorState.
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    /**
     * Trims the code before sending. The uid field is added only when isBindWeChat is true, so a
     * plain login sends just the code and src.
     */
    public static void doLoginWithWeChart(String code, String uId, final Activity ctx, boolean isBindWeChat, final int requestCode, final RequestCallBack requestCallBack) {
        if (code != null) {
            String trimmedCode = code.trim();
            Map<String, String> params = new HashMap<>();
            params.put("code", trimmedCode);
            if (isBindWeChat) {
                params.put("uid", uId);
            }
            params.put("src", "ios");
            Xutils.getInstance().post(false, "https://api.quizapp.example/wechat/login", params, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    RequestResult res = g.fromJson(result, RequestResult.class);
                    // A success reply stores user info and then the token before requestSuccess.
                    // If saving throws, the exception is only logged and no callback fires.
                    if (res != null && res.getCode() == Consts.REQUEST_SUCCESS_CODE) {
                        try {
                            KQApplication.getInstance().saveUserInfo(res);
                            KQApplication.getInstance().saveTokenInfo(res);
                            requestCallBack.requestSuccess(requestCode, null);
                        } catch (Exception ex) {
                            Log.e("TAG", "登录失败：", ex);
                        }
                    } else if (res != null && res.getCode() == Consts.WX_ALREADY_BINDED) {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    // Null is passed, so a failed sign-in never triggers the banned, muted or
                    // logout branches.
                    checkRequestErrorState(requestCode, requestCallBack, null);
                }
            });
        }
    }

    /**
     * Unlike doRegister and changePwd, this variant takes no request code: success is always
     * reported with code 0.
     */
    public static void doSMSValidate(Activity activity, List<JSONObject> params, final RequestCallBack callBack) {
        Xutils.getInstance().postJSON(false, "https://api.quizapp.example/post/sms/validate", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);
                if (res != null && res.getCode() == Consts.REQUEST_SUCCESS_CODE) {
                    try {
                        KQApplication.getInstance().saveTokenInfo(res);
                        KQApplication.getInstance().saveUserInfo(res);
                        // Stores the token before user info, the reverse of doLogin's order, and
                        // only for the success code.
                        callBack.requestSuccess(0, null);
                    } catch (Exception ex) {
                        Log.e("TAG", "登录失败：", ex);
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                Log.e(TAG,"失败了"+resultJson);
                // The server's error code, or 0 if it cannot be read, is handed to the callback in
                // place of a request code. The finally ensures the failure is reported even when
                // reading the code throws.
                int code = 0;
                try {
                    code = resultJson.getCode();
                } finally {
                    checkRequestErrorState(code, callBack, null);
                }

            }
        });
    }

    /**
     * 课程列表
     *
     * @param callBack
     */
    public static void getCourseList(final Activity act, final RequestCallBack callBack, final boolean isTeacher, final int requestCode, boolean useVer) {
        // aud is "1" for a teacher and "0" otherwise; the same flag later picks which cache key
        // receives the records.
        final Map<String, String> params = new HashMap<String, String>();
        final ACache cache = ACache.get(act);
        params.put("aud", isTeacher ? "1" : "0");
        // With useVer the last stored course version is sent back as ver, so the server can
        // compare it against its own version.
        if (useVer) {
            params.put("ver", cache.getAsString(Consts.COURSEVER));
        }
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/courses", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply counts as usable only if it has "records". getString("ver") runs
                    // first, so a reply that lacks ver throws into the catch before any records
                    // are cached. The data itself is not passed to the callback: callers read it
                    // from ACache under LESSONSCACHE (teacher) or COURSECACHE (otherwise).
                    if (obj != null && obj.has("records")) {
                        ACache mCache = ACache.get(act);
                        mCache.put(Consts.COURSEVER, obj.getString("ver"));
                        mCache.put(isTeacher ? Consts.LESSONSCACHE : Consts.COURSECACHE, obj.getJSONArray("records"));
                        callBack.requestSuccess(requestCode, null);
                    } else {
                        callBack.requestFiald(requestCode, null);
                    }
                } catch (Exception e) {
                    callBack.requestFiald(requestCode, null);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, callBack, null);
            }
        });
    }

    /**
     * Returns false only when KQApplication has no IWXAPI instance. A true result means just that
     * the authorization request was handed to the SDK; the user's answer is not delivered through
     * this method.
     */
    public static boolean WXLogin() {
        IWXAPI WXapi = KQApplication.getInstance().getWXapi();
        if (WXapi == null) {
            return false;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the authorization scope requested from the WeChat SDK; state is a
        // fixed string sent with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        WXapi.sendReq(req);
        return true;
    }

    public static void getARResourse(final RequestCallBack callBack, int requesetCode, final List<ARResourse> resourseList) {
        // Sends no body and relies on the command in the query string; the reply is expected to be
        // a JSON array of ARResourse.
        Xutils.getInstance().postJSON(true, "http://ar.partner.example:8080/rubi/servlet/Transform?commandindex=F01.00.00.02", null, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                List<ARResourse> res = null;
                try {
                    res = g.fromJson(result, new TypeToken<List<ARResourse>>() {
                    }.getType());
                } catch (Exception e) {
                } finally {
                    // Parsed resources are appended to resourseList without clearing it first, so
                    // calling twice with the same list duplicates entries.
                    if (result != null && res != null) {
                        resourseList.addAll(res);
                        callBack.requestSuccess(requesetCode, null);
                    } else {
                        callBack.requestFiald(requesetCode, null);
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requesetCode, callBack, null);
            }
        });
    }

    public static void getARDetails(int subId, final RequestCallBack callBack, final int requestCode) {
        // -1 means no resource chosen: no request is sent and no callback fires.
        if (subId != -1) {
            Xutils.getInstance().get(true, "http://ar.partner.example:8080/rubi/servlet/Transform?commandindex=F01.00.00.01&subId=" + subId, null, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    ARSourseDetail detail = null;
                    try {
                        detail = g.fromJson(result, ARSourseDetail.class);
                    } catch (Exception e) {
                    } finally {
                        // The parsed detail is the callback data on success. Failure is reported
                        // with the fixed code 1 instead of requestCode, both here and in onError.
                        if (detail != null) {
                            callBack.requestSuccess(requestCode, detail);
                        } else {
                            callBack.requestFiald(1, detail);
                        }
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    checkRequestErrorState(1, callBack, null);
                }
            });
        }
    }

    /**
     * Toggles a lesson favourite. The body is {"fav":{"src":...,"user_id":...,"lesson_id":"<id as
     * string>"}}, and the lesson id is sent as a string.
     */
    public static void addCollection(final RequestCallBack callBack, int lesson_id) {
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("src", Consts.REQUESTPARAMSRC);
            jsonObj.put("user_id", KQApplication.getInstance().getUserId());
            jsonObj.put("lesson_id", String.valueOf(lesson_id));
            object.put("fav", jsonObj);

        } catch (Exception e) {

        }
        List<JSONObject> body = new ArrayList<JSONObject>();
        body.add(object);
        Xutils.getInstance().postJSON(true, "https://api.quizapp.example//fav/lessons/toggle", body, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                } catch (Exception e) {
                } finally {
                    // Uses fixed codes instead of a caller code: 101 when the reply is a JSON
                    // object, 102 when it is not (both through requestSuccess), and 103 on a
                    // request error through requestFiald.
                    if (obj != null) {
                        callBack.requestSuccess(101, null);
                    } else {
                        callBack.requestSuccess(102, null);
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(103, callBack, null);
            }
        });
    }


    /**
     * 获取收藏数据
     *
     * @param requestCallBack
     * @param requestCode
     * @param results
     * @param lessionsId
     */
    public static void getFavLessonsList(final RequestCallBack requestCallBack, final int requestCode, final List<FavBean> results, final int lessionsId) {
        Map<String, String> params = new HashMap<>();
        // aud is sent as "1", and dir_id=0 is fixed in the query string.
        params.put("aud", "1");
        Xutils.getInstance().get(true, "https://api.quizapp.example/users//" + KQApplication.getInstance().getUserId() + "/fav/lessons?dir_id=0", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                boolean backResult = false;
                Gson g = new Gson();
                try {
                    List<FavBean> res = g.fromJson(result, new TypeToken<List<FavBean>>() {
                    }.getType());
                    if (res != null) {
                        // backResult is true when any favourite's lesson id equals lessionsId. For
                        // favourites with lesson ids 4 and 9 and lessionsId 9, it becomes true on
                        // the second item and stays true.
                        for (FavBean fav : res) {
                            if (lessionsId == fav.getLesson().getId()) {
                                backResult = true;
                            }
                        }
                        if (results != null) {
                            // Results are appended, not replaced, and only when the caller passed
                            // a list; a null list still gets the membership answer.
                            results.addAll(res);
                        }
                    }
                    // The membership flag is the callback data for both success and failure. A
                    // favourite with a null lesson throws and reports failure with whatever flag
                    // was found before it.
                    requestCallBack.requestSuccess(requestCode, backResult);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, backResult);
                    Log.e("TAG", "出错了===" + e);
                } finally {
                    KQApplication.getInstance().closeDialog();
                }

                return backResult;
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQApplication.getInstance().closeDialog();
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void getCollections(final RequestCallBack callBack, final List<FavBean> collectionBeanList, final int requestCode) {
        // A null target list is reported at once as failure, and no request is sent.
        if (collectionBeanList != null) {
            Map<String, String> params = new HashMap<>();
            params.put("aud", "and");
            Xutils.getInstance().get(true, "https://api.quizapp.example/users/" + KQApplication.getInstance().getUserId() + "/fav/lessons?dir_id=0", params, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    List<FavBean> res = null;
                    try {
                        res = g.fromJson(result, new TypeToken<List<FavBean>>() {
                        }.getType());
                        // The raw reply string is saved into KQApplication only when Gson parsed
                        // it without throwing, so an unparseable body leaves the previously saved
                        // collection in place.
                        KQApplication.getInstance().saveCollection(result);
                    } catch (Exception e) {
                    } finally {
                        if (res != null) {
                            // The caller's list is replaced, not appended. Clearing res afterwards
                            // does not touch the caller's list, because addAll already copied the
                            // element references.
                            collectionBeanList.clear();
                            collectionBeanList.addAll(res);
                            res.clear();
                            callBack.requestSuccess(requestCode, null);
                        } else {
                            callBack.requestFiald(requestCode, null);
                        }
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    checkRequestErrorState(requestCode, callBack, null);
                }
            });
        } else {
            callBack.requestFiald(requestCode, null);
        }
    }

    public static void submitCollections(final RequestCallBack callBack, List<FavBean> collectionBeanList) {
        // A null list is answered with requestFiald(103) and no request.
        if (collectionBeanList != null) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // Each favourite's new position is its 1-based list index. Ids 7 and 3 in that
                // order become {"fav_indexes":[{"id":7,"index":1},{"id":3,"index":2}]}.
                for (int i = 0; i < collectionBeanList.size(); i++) {
                    FavBean obj = collectionBeanList.get(i);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", obj.getId());
                    jsonObj.put("index", i + 1);
                    array.put(jsonObj);
                }
                object.put("fav_indexes", array);
            } catch (Exception e) {

            }
            List<JSONObject> body = new ArrayList<JSONObject>();
            body.add(object);
            Xutils.getInstance().postJSON(true, "https://api.quizapp.example/fav/lessons/update_indexes", body, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    List<CollectionBean> res = null;
                    try {
                        res = g.fromJson(result, new TypeToken<List<CollectionBean>>() {
                        }.getType());
                    } catch (Exception e) {
                    } finally {
                        // Fixed codes again: 101 when the reply parses to a non-empty list, 102
                        // for an empty or unparseable reply (both through requestSuccess), and 103
                        // on request error.
                        if (res != null && res.size() > 0) {
                            res.clear();
                            callBack.requestSuccess(101, null);
                        } else {
                            callBack.requestSuccess(102, null);
                        }
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    checkRequestErrorState(103, callBack, null);

                }
            });
        } else {
            callBack.requestFiald(103, null);
        }
    }

    public static void getLessonsById(int lessonsId, final RequestCallBack callBack, final int requestCode) {
        // -1 skips the request entirely; no callback fires.
        if (lessonsId != -1) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("aud", "1");
            Xutils.getInstance().get(true, "https://api.quizapp.example/get/lessons//" + lessonsId, params, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    Lessons lessons = null;
                    try {
                        lessons = g.fromJson(result, Lessons.class);
                    } catch (Exception e) {
                    } finally {
                        if (lessons != null) {
                            // The parsed Lessons object is the callback data. A null parse is
                            // reported as failure with code 1, which also replaces requestCode in
                            // onError.
                            callBack.requestSuccess(requestCode, lessons);
                        } else {
                            callBack.requestFiald(1, lessons);
                        }
                    }

                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    checkRequestErrorState(1, callBack, null);
                }
            });
        }
    }


    public static void getMembers(final RequestCallBack callBack, final List list, final int requestCode) {
        Map<String, String> params = new HashMap<>();
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/members", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                List<MembersBean> res = null;
                try {
                    // The caller's list is replaced only when the reply parses. An exception
                    // leaves it untouched.
                    res = g.fromJson(result, new TypeToken<List<MembersBean>>() {
                    }.getType());
                    if (res != null) {
                        list.clear();
                        list.addAll(res);
                    }
                } catch (Exception e) {
                } finally {
                    // Both outcomes go through requestSuccess. A parsed reply carries requestCode,
                    // and a null or failed parse carries code 1, so callers tell them apart by the
                    // code.
                    callBack.requestSuccess(res != null ? requestCode : 1, null);
                    if (res != null) {
                        res.clear();
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(1, callBack, null);
            }
        });
    }

    public static void ordersPlace(final RequestCallBack callBack, JSONObject bean, final int requestCode) {
        // The caller's JSON object is sent unchanged as the only body element.
        List<JSONObject> parms = new ArrayList<JSONObject>();
        parms.add(bean);
        Xutils.getInstance().postJSON(true, "https://api.quizapp.example/orders/place", parms, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                OrdersPlaceBean res = null;
                try {
                    res = g.fromJson(result, OrdersPlaceBean.class);
                } catch (Exception e) {
                } finally {
                    if (res != null) {
                        // On success the parsed OrdersPlaceBean is the callback data, which
                        // carries the payment request fields doWXPay later reads. An unparseable
                        // reply is signalled as requestSuccess(1, null).
                        callBack.requestSuccess(requestCode, res);
                    } else {
                        callBack.requestSuccess(1, null);
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(1, callBack, null);
            }
        });

    }

    /**
     * Sends nothing to the app's server. It copies the server-prepared payment fields one-to-one
     * into a PayReq and hands it to the SDK. Any exception, including one from a null requestBean
     * or api, is reported as failure with null result data.
     */
    public static void doWXPay(OrdersPlaceBean.RequestBean requestBean, IWXAPI api, RequestCallBack callBack, int requestCode) {
        try {
            PayReq req = new PayReq();
            req.appId = requestBean.getAppid();
            req.partnerId = requestBean.getPartnerid();
            req.prepayId = requestBean.getPrepayid();
            req.nonceStr = requestBean.getNoncestr();
            req.timeStamp = requestBean.getTimestamp();
            req.packageValue = requestBean.getPackageX();
            req.sign = requestBean.getSign();
            req.extData = "app data";
            api.sendReq(req);
        } catch (Exception e) {
            checkRequestErrorState(requestCode, callBack, null);
        }
    }

    public static void getOrders(final RequestCallBack callBack, final List list, final int requestCode) {
        Map<String, String> params = new HashMap<>();
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/users/" + KQApplication.getInstance().getUserId() + "/orders", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                OrderBeans res = null;
                try {
                    res = g.fromJson(result, OrderBeans.class);
                    // The caller's list is emptied before the reply is examined, so a reply with
                    // no orders leaves it empty.
                    if (list != null) {
                        list.clear();
                    }
                    if (res != null && res.getAll() > 0) {
                        boolean hasNewOrder = false;
                        // hasNewOrder becomes true if any record has order_status 0. For statuses
                        // 2, 0 and 1 it ends true.
                        for (OrderBeans.RecordsBean i : res.getRecords()) {
                            list.add(i);
                            if (i.getOrder_status() == 0) {
                                hasNewOrder = true;
                            }
                        }
                        // The flag is written only when getAll() is above zero, so a reply with no
                        // orders leaves the previous value in KQApplication.
                        KQApplication.getInstance().setHasNewOrder(hasNewOrder);
                    }
                } catch (Exception e) {
                } finally {
                    // As in getMembers, a parsed reply reports requestCode and a failed parse
                    // reports code 1, both through requestSuccess.
                    callBack.requestSuccess(res != null ? requestCode : 1, null);
                    if (res != null && res.getAll() > 0) {
                        res.getRecords().clear();
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(1, callBack, null);
            }
        });
    }


    public static void generaterRquest(final RequestCallBack callBack, JSONObject bean, final int requestCode) {
        // A null bean sends nothing and fires no callback.
        if (bean != null) {
            List<JSONObject> parms = new ArrayList<JSONObject>();
            parms.add(bean);
            Xutils.getInstance().postJSON(true, "https://api.quizapp.example/orders/wechat/generate_request", parms, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    OrdersPlaceBean res = null;
                    try {
                        res = g.fromJson(result, OrdersPlaceBean.class);
                    } catch (Exception e) {
                    } finally {
                        if (res != null) {
                            // Same reporting as ordersPlace: the parsed OrdersPlaceBean is the
                            // callback data, and code 1 with null data means the reply could not
                            // be parsed.
                            callBack.requestSuccess(requestCode, res);
                        } else {
                            callBack.requestSuccess(1, null);
                        }
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    checkRequestErrorState(1, callBack, null);
                }
            });
        }
    }


    public static void createComment(List<JSONObject> body, final RequestCallBack requestCallBack, final int requestCode) {
        // The caller builds the whole comment body. The parsed Comments is returned as callback
        // data so the caller can show the new comment.
        Xutils.getInstance().postJSON(true, "https://api.quizapp.example/create/comment/", body, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                Comments res = g.fromJson(result, Comments.class);
                if (res != null) {
                    requestCallBack.requestSuccess(requestCode, res);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                if (resultJson != null) {
                    checkRequestErrorState(requestCode, requestCallBack, resultJson);
                }
            }
        });

    }

    public static void serachCourseList(final RequestCallBack requestCallBack, final List results, final int requestCode, String queryTx, int aud) {
        // -1 for aud skips the search, with no callback. scope is fixed at "3", and aud is sent as
        // its decimal text.
        if (aud != -1) {
            Map<String, String> params = new HashMap<>();
            params.put("keywords", queryTx);
            params.put("scope", "3");
            params.put("aud", aud + "");
            Xutils.getInstance().get(true, "https://api.quizapp.example//search/lessons", params, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();
                    try {
                        CourseSerachBean course = g.fromJson(result, new TypeToken<CourseSerachBean>() {
                        }.getType());
                        // Results replace the caller's list. A reply without records makes addAll
                        // throw, which is reported as failure after the list was already cleared.
                        results.clear();
                        results.addAll(course.getRecords());
                        requestCallBack.requestSuccess(requestCode, null);
                    } catch (Exception e) {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    checkRequestErrorState(requestCode, requestCallBack, resultJson);

                }
            });
        }
    }

    public static void getProjectList(final RequestCallBack requestCallBack, final List results, final int requestCode, String queryTx) {
        Map<String, String> params = new HashMap<>();
        params.put("keywords", queryTx);
        Xutils.getInstance().get(true, "https://api.quizapp.example//search/contents", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    Projects projects = g.fromJson(result, new TypeToken<Projects>() {
                    }.getType());
                    // Like serachCourseList, the list is cleared before addAll, so a reply without
                    // records leaves the caller with an empty list and a failure callback.
                    results.clear();
                    results.addAll(projects.getRecords());
                    requestCallBack.requestSuccess(requestCode, null);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void getCourseInfo(String msg, final RequestCallBack requestCallBack, final int requestCode, int lessonsId) {
        // The caller's msg is shown in the wait dialog, which the finally and onError both close.
        KQApplication.getInstance().showWaitDialog(msg);
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/lessons//" + lessonsId, null, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Lessons lessons = null;
                Gson g = new Gson();
                try {
                    lessons = g.fromJson(result, Lessons.class);
                    // requestSuccess receives whatever Gson returned, which is null for an empty
                    // body, so callers must check the data before using it.
                    requestCallBack.requestSuccess(requestCode, lessons);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, lessons);
                } finally {
                    KQApplication.getInstance().closeDialog();
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQApplication.getInstance().closeDialog();
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });

    }

    public static void changePwd(final RequestCallBack requestCallBack, List<JSONObject> sms, final int requestCode) {
        Xutils.getInstance().postJSON(false, "https://api.quizapp.example/post/sms/validate", sms, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);
                if (res != null && res.getCode() == Consts.REQUEST_SUCCESS_CODE) {
                    try {
                        // Only user info is refreshed here; the stored token is not touched,
                        // unlike doRegister and doSMSValidate.
                        KQApplication.getInstance().saveUserInfo(res);
                        requestCallBack.requestSuccess(requestCode, null);
                    } catch (Exception e) {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void getCommentList(String msg, String url, String queryId, final RequestCallBack requestCallBack, final List<Comments> resultList, final int requestCode, int offset) {
        Map<String, String> params = new HashMap<>();
        // uid is always sent. offset is added only when above zero, so page 0 sends no offset and
        // offset 20 sends "20".
        params.put("uid", String.valueOf(KQApplication.getInstance().getUserId()));
        if (offset > 0) {
            params.put("offset", String.valueOf(offset));
        }
        KQApplication.getInstance().showWaitDialog(msg);
        // The path is the plain concatenation url + queryId + "/comments". A url ending
        // ".../get/lessons/" with queryId "12" gives ".../get/lessons/12/comments", so url must
        // end with the separator.
        Xutils.getInstance().get(true, url + queryId + "/comments", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                List<Comments> comments = null;
                try {
                    comments = g.fromJson(result, new TypeToken<List<Comments>>() {
                    }.getType());
                    // New comments are appended, so successive offsets build one growing list. A
                    // null parse throws here and is reported as failure.
                    resultList.addAll(comments);
                    requestCallBack.requestSuccess(requestCode, comments);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                } finally {
                    KQApplication.getInstance().closeDialog();
                    // The list passed to requestSuccess is cleared right after the callback
                    // returns. Callbacks must read it before returning, while resultList keeps its
                    // own copies of the references.
                    if (comments != null) {
                        comments.clear();
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });

    }

    public static void getExplorationList(String msg, final RequestCallBack requestCallBack, final List recordses, final int requestCode, boolean useVer) {
        final ACache mCache = ACache.get(KQApplication.getInstance().getApplicationContext());
        Map<String, String> params = new HashMap();
        if (useVer) {
            // The stored version is sent only when it is non-empty, so a first run asks for the
            // full list.
            String projectsVer = mCache.getAsString("projectver");
            if (!TextUtils.isEmpty(projectsVer)) {
                params.put("ver", projectsVer);
            }
        }
        KQApplication.getInstance().showWaitDialog(msg);
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/projects", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    Course course = g.fromJson(result, Course.class);
                    // A parsed reply is cached twice: the raw "records" array under "projectcache"
                    // and its version under "projectver". It is also appended to the caller's
                    // list.
                    if (result != null && course != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        mCache.put("projectcache", jsonObject.getJSONArray("records"));
                        mCache.put("projectver", course.getVer());
                        recordses.addAll(course.getRecords());
                    } else {
                        // When the reply parses to null, records are rebuilt from the cached array
                        // one object at a time, so the screen can still fill from the last good
                        // reply.
                        JSONArray record = mCache.getAsJSONArray("projectcache");
                        if (record != null) {
                            for (int index = 0; index < record.length(); index++) {
                                JSONObject obj = (JSONObject) record.get(index);
                                Course.Records re = g.fromJson(obj.toString(), Course.Records.class);
                                recordses.add(re);
                            }
                        }
                    }
                    // Success depends on the list being non-empty after the merge, including items
                    // the caller already had. An empty reply with an empty cache and an empty list
                    // reports failure.
                    if (recordses != null && recordses.size() != 0) {
                        requestCallBack.requestSuccess(requestCode, null);
                    } else {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                    Log.e("TAG", "出错了===", e);
                } finally {
                    KQApplication.getInstance().closeDialog();
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }


    public static void refershUserData(final RequestCallBack requestCallBack, final int requestCode) {
        Map<String, String> params = new HashMap<>();
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/users/" + KQApplication.getInstance().getUserId(), params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);
                // Only the success code updates the stored user; a saving exception is reported as
                // failure and logged.
                if (res != null && res.getCode() == Consts.REQUEST_SUCCESS_CODE) {
                    try {
                        KQApplication.getInstance().saveUserInfo(res);
                        requestCallBack.requestSuccess(requestCode, null);
                    } catch (Exception ex) {
                        requestCallBack.requestFiald(requestCode, null);
                        Log.e("TAG", "登录失败：", ex);
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    /**
     * 获取上传凭证
     *
     * @param requestCallBack
     * @param requestCode
     * @param photoData
     */
    public static void requestUploadAvatar(final RequestCallBack requestCallBack, final int requestCode, final Intent photoData) {
        Map<String, String> params = new HashMap<>();
        // Posts an empty form and expects an upload token in the reply.
        Xutils.getInstance().post(true, "https://api.quizapp.example/users/" + KQApplication.getInstance().getUserId() + "/request_avatar_upload", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    UPToken upToken = g.fromJson(result, UPToken.class);
                    // The upload token and resource name go into static fields on KQApplication
                    // rather than into the callback. photoData is returned unchanged as the
                    // callback data, so the caller still has the picked image.
                    KQApplication.uptoken = upToken.getUptoken();
                    KQApplication.res_name = upToken.getRes_name();
                    requestCallBack.requestSuccess(requestCode, photoData);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                    Log.e(TAG, "请求失败", e);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void updateUserInfo(final RequestCallBack requestCallBack, final int requestCode, List<JSONObject> body) {
        Xutils.getInstance().postJSON(true, "https://api.quizapp.example/update/users/" + KQApplication.getInstance().getUserId(), body, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    // The reply replaces the stored user wholesale; a null parse is reported as
                    // failure without touching stored data.
                    User user = g.fromJson(result, User.class);
                    if (user != null) {
                        KQApplication.getInstance().saveUserInfo(user);
                        requestCallBack.requestSuccess(requestCode, null);
                    } else {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void getPracticeList(final RequestCallBack requestCallBack, final int requestCode, int queryId, final List resultList) {
        Map<String, String> params = new HashMap<>();
        params.put("aud", "1");
        Xutils.getInstance().get(true, "https://api.quizapp.example/get/lessons/" + queryId + "/exercises", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                List<Exercises> exercises = null;
                try {
                    exercises = g.fromJson(result, new TypeToken<List<Exercises>>() {
                    }.getType());
                    // Exercises are appended only when the reply has at least one. An empty list
                    // still reports success, so callers see success with nothing added.
                    if (exercises != null && exercises.size() > 0 && resultList != null) {
                        resultList.addAll(exercises);
                    }
                    requestCallBack.requestSuccess(requestCode, null);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                } finally {
                    if (exercises != null) {
                        exercises.clear();
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void getFeedBacksList(final RequestCallBack requestCallBack, final int requestCode, String offset, final List resultList) {
        Map<String, String> params = new HashMap<>();
        params.put("aud", "1");
        // offset is sent only when non-empty, so a null or "" offset asks for the first page.
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        Xutils.getInstance().get(true, "https://api.quizapp.example//users/" + KQApplication.getInstance().getUserId() + "/feedbacks", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                List<FeedBackBeans> feedbacks = null;
                try {
                    feedbacks = g.fromJson(result, new TypeToken<List<FeedBackBeans>>() {
                    }.getType());
                    if (feedbacks != null && feedbacks.size() > 0 && resultList != null) {
                        // Each item is inserted at index 0, which reverses the page and puts it
                        // ahead of existing items. Server order f1, f2, f3 with an existing list
                        // [x] yields [f3, f2, f1, x].
                        for (int i = 0; i < feedbacks.size(); i++) {
                            resultList.add(0, feedbacks.get(i));
                        }
                    }
                    requestCallBack.requestSuccess(requestCode, null);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                } finally {
                    if (feedbacks != null) {
                        feedbacks.clear();
                    }
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void sendFeedBack(final RequestCallBack requestCallBack, final int requestCode, List<JSONObject> body) {
        Xutils.getInstance().postJSON(true, "https://api.quizapp.example//users/" + KQApplication.getInstance().getUserId() + "/feedbacks/create", body, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    // The created feedback is returned as callback data; a null parse is reported
                    // as failure.
                    FeedBackBeans beans = g.fromJson(result, FeedBackBeans.class);
                    if (beans != null) {
                        requestCallBack.requestSuccess(requestCode, beans);
                    } else {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void checkVersion(final RequestCallBack requestCallBack, final int requestCode) {
        Map<String, String> params = new HashMap<>();
        // The installed version code is sent as ver. The parsed VersionBean is handed to the
        // callback without interpretation here.
        params.put("ver", String.valueOf(KQApplication.getInstance().getAppVersionCode()));
        Xutils.getInstance().get(true, "https://api.quizapp.example//apk_version_latest", params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    VersionBean beans = g.fromJson(result, VersionBean.class);
                    if (beans != null) {
                        requestCallBack.requestSuccess(requestCode, beans);
                    } else {
                        requestCallBack.requestFiald(requestCode, null);
                    }
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                }
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    /**
     * 检查回调结果如果有401：登陆失效 或 109：token失效的状态码
     * 则退出Token
     *
     * @param resultJson
     */
    private static void checkRequestErrorState(int requestCode, RequestCallBack requestCallBack, RequestResult resultJson) {
        // Closing the dialog first means every error path routed here dismisses the wait dialog,
        // even for requests that never opened one.
        KQApplication.getInstance().closeDialog();
        if (resultJson != null) {
            // A null result skips all account handling and leaves only the dialog close and the
            // failure report.
            int code = resultJson.getCode();
            if (code == Consts.LOGIN_AUTH_FAILED) {
                // a wrong name or password: the caller learns of it below
            } else if (code == Consts.BANNED) {
                KQApplication.getInstance().userBanned();
            } else if (code == Consts.MUTED) {
                KQApplication.getInstance().userMuted();
            } else if (code == Consts.ERRORREQUEST || code == Consts.MULTIPOINT_LOGIN_PROHIBITED || resultJson.getResultCode() == 109) {
                KQApplication.getInstance().loginOut();
                KQApplication.getInstance().showLoginOther();
            }
        }
        // Runs whatever the code, after the account handling above, and passes the original
        // requestCode and resultJson (possibly null) to the caller.
        requestCallBack.requestFiald(requestCode, resultJson);

    }
}
