package com.cynolor.kquestions.utils;

public class ConURL {
    /**
     * Ends in "/"; each path below is concatenated straight onto it.
     */
    private static final String PRODUCTION_SERVER_HOST = "https://api.lessons.example/";
    // 获取用户课程
    public static final String COURSES_URL = PRODUCTION_SERVER_HOST + "get/courses";
    // 获取用户详情
    public static final String GET_USERINFO_URL = PRODUCTION_SERVER_HOST+"get/users/";
    //修改用户信息
    public static final String UPDATE_USERINFO_URL = PRODUCTION_SERVER_HOST+"update/users/";
    //获取项目
    public static final String PROJECTS_URL = PRODUCTION_SERVER_HOST+"get/projects";
    /**
     * Has no trailing slash, unlike USERFAVLESSONS_URL's "users/".
     */
    public static final String REQUEST_AVATAR_UPLOAD_URL = PRODUCTION_SERVER_HOST+"users";
    //切换身份
    public static final String CHANGE_UTYPE_URL = PRODUCTION_SERVER_HOST+"/users/";
    //登录
    public static final String LOGIN_URL = PRODUCTION_SERVER_HOST + "users/login";
    //登录验证
    public static final String VALIDATE_URL = PRODUCTION_SERVER_HOST + "post/sms/validate";
    //获取随机验证码
    public static final String REQUEST_URL = PRODUCTION_SERVER_HOST + "post/sms/request";
    //微信登录
    public static final String LOGIN_WECHAT_URL = PRODUCTION_SERVER_HOST + "wechat/login";

    public static final String REFRESHTOKEN_URL = PRODUCTION_SERVER_HOST + "/users/refresh";
    //订单
    public static final String ORDERSPLACE_URL = PRODUCTION_SERVER_HOST + "orders/place";
    public static final String GENERATEREQUEST_URL = PRODUCTION_SERVER_HOST + "orders/wechat/generate_request";
    /**
     * LESSONS_URL and LESSONS_COMMENTS_URL hold the same string.
     */
    public static final String LESSONS_URL = PRODUCTION_SERVER_HOST+"get/lessons/";
    public static final String LESSONS_COMMENTS_URL = PRODUCTION_SERVER_HOST+"get/lessons/";
    public static final String PROJECT_COMMENTS_URL = PRODUCTION_SERVER_HOST+"get/contents/";
    //意见反馈
    public static final String FEEDBACKS_URL = PRODUCTION_SERVER_HOST+"/users/";
    public static final String CCREATECOMMENT_URL = PRODUCTION_SERVER_HOST+"create/comment/";
    public static final String GETMENMBERS_URL = PRODUCTION_SERVER_HOST+"get/members";
    //收藏
    public static final String USERFAVLESSONS_URL = PRODUCTION_SERVER_HOST+"users/";
    public static final String LESSONSTOGGLE_URL = PRODUCTION_SERVER_HOST+"/fav/lessons/toggle";
    public static final String UPDATE_INDEXES_URL = PRODUCTION_SERVER_HOST+"fav/lessons/update_indexes";
    public static final String SEARCHCONTENTS_URL = PRODUCTION_SERVER_HOST+"/search/contents";
    public static final String SEARCHLESSONS_URL = PRODUCTION_SERVER_HOST+"/search/lessons";
    /**
     * COURSES_URL is "get/courses" with no slash; this one adds it. USERORDER_URL repeats
     * GET_USERINFO_URL's "get/users/".
     */
    public static final String COURSES_COMMENTS_URL = PRODUCTION_SERVER_HOST+"get/courses/";
    //更新
    public static final String APK_VERSION_LATEST_URL = PRODUCTION_SERVER_HOST+"/apk_version_latest";
    //订单
    public static final String USERORDER_URL = PRODUCTION_SERVER_HOST+"get/users/";
    //AR 列表接口
    public static final String ARRESOURSE_URL = "http://ar.resources.example:8080/rubi/servlet/Transform?commandindex=F01.00.00.02";
    //AR 详情接口
    public static final String AR_DETAIL_URL = "http://ar.resources.example:8080/rubi/servlet/Transform?commandindex=F01.00.00.01&subId=";
    //AR 资源下载接口
    public static final String AR_DOWNLOAD_URL = "https://ar-cdn.example/";

}
