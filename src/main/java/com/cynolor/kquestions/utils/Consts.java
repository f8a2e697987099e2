/*
 * Shared constants: storage key strings, HTTP status and timeout values, request parameters, scan
 * request codes, route paths, server error codes, WeChat broadcast values and an image URL option.
 * The numeric groups overlap: SCANCODE and SMS_PHONE_REQUIRED are both 101, and
 * REQUEST_SUCCESS_CODE and RETURN_OPENID_ACCESSTOKEN are both 0, so a value means something only
 * within its own group.
 */
package com.cynolor.kquestions.utils;

public class Consts {
    public static final String WX_APP_ID="YOUR_WX_APP_ID";

    /**
     * Each key string equals its constant's name; changing a value changes the key itself.
     */
    public static final String LESSONSCACHE="LESSONSCACHE";
    public static final String COURSECACHE="COURSECACHE";
    public static final String COLLECTIONCACHE ="COLLECTIONCACHE";
    public static final String TOKENCACHE="TOKENCACHE";
    public static final String USERCACHE ="USERCACHE";

    public static final String FIRSTSTART ="FIRSTSTART";
    public static final String COURSEVER ="COURSEVER";
    public static final String UPDATEVERSION ="UPDATEVERSION";

    /**
     * Standard HTTP status codes, separate from the numbered application codes below.
     */
    public static final int HTTPOK=200;
    public static final int NOPROMESS=403;//错误
    public static final int NOTFOUND=404;//未找到
    public static final int REQUESTTIMEOUT=5000;//超时时间
    public static final int ERRORREQUEST=401;
    public static final String REQUESTPARAMSRC="and";
    public static final String API_VERSION = "1";
    //扫面二维码
    public static final int SCANCOURSE=102;
    public static final int SCANLESSONS=103;
    /**
     * Scan codes 101 to 103 share their values with SMS_PHONE_REQUIRED through SMS_CODE_REQUIRED.
     */
    public static final int SCANCODE=101;

    /**
     * Relative route paths with no leading or trailing slash.
     */
    public static final String REOUTCOURSE="route/courses";
    public static final String REOUTLESSONS="route/lessons";
    //错误码
    public static final int REQUEST_SUCCESS_CODE = 0;
    public static final int REQUEST_FIALD_CODE = 1;
    public static final int SENDMESAGE_FIALD = 111;
    public static final int USER_NOT_FOUND = 100;
    //登录错误
    public static final int BINGPHONE=1234;//绑定手机号
    /**
     * Codes 101 to 110 run consecutively; BINGPHONE at 1234 and IAP_INVALID_RECEIPT at 160 fall
     * outside that run.
     */
    public static final int SMS_PHONE_REQUIRED = 101;
    public static final int SMS_PHONE_INVALID = 102;
    public static final int SMS_CODE_REQUIRED = 103;
    public static final int SMS_CODE_INVALID = 104;
    public static final int PHONE_ALREADY_TAKEN = 105;
    public static final int NICK_NAME_REQUIRED = 106;
    public static final int ACCOUNT_FIELD_REQUIRED = 107;
    public static final int LOGIN_AUTH_FAILED = 108;
    public static final int MULTIPOINT_LOGIN_PROHIBITED = 109;
    public static final int UPLOAD_URL_NOT_AVAILABLE = 110;
    public static final int IAP_INVALID_RECEIPT = 160;

    // token 相关的错误码
    /** 发请求需要登录 */
    public static final int NO_TOKEN = 150;
    /** token 无效 */
    public static final int TOKEN_INVALID = 151;
    /** token 过期 */
    public static final int TOKEN_EXPIRED = 152;
    /** token 类型不匹配 */
    public static final int TOKEN_TYPE_NOT_MATCH = 153;
    /** 用户没有权限 */
    public static final int TOKEN_FORBIDDEN = 155;

    /**
     * The SMS errors use two-digit codes, apart from the three-digit server codes.
     */
    public static final int SMSERROR=22;
    public static final int SMSERROR_MORE=33;
    public static final int BANNED = 115;
    public static final int MUTED = 116;
    public static final int POLYV_SIGN_FAILED = 130;
    /**
     * The WeChat codes lie between 120 and 126; 123 and 124 are not defined here.
     */
    public static final int WX_TOKEN_FAILED = 120;
    public static final int WX_TOKEN_NO_OPEN_ID = 121;
    public static final int WX_NO_CODE = 122;
    public static final int WX_INFO_FAILED = 125;
    public static final int WX_ALREADY_BINDED = 126;

    public static final String WECHATACTIONBRODCAST = "WECHATACTIONBRODCAST";
    /**
     * These 0 and 1 are separate from the request result codes that have the same values.
     */
    public static final int RETURN_OPENID_ACCESSTOKEN = 0;
    public static final int RETURN_NICKNAME_UID = 1;
    public static final String WECHARTLOGIN="WECHARTLOGIN";
    public static final String WECHARTPAY="WECHARTPAY";

    /**
     * Starts with "&", so it goes after an existing query string rather than starting one.
     */
    public static final String AUTHURL_OPTIONS = "&imageView2/2/q/20";

    /**
     * A key of its own, distinct from FIRSTSTART.
     */
    public static final String AR_FIRSTSTART ="AR_FIRSTSTART";
}
