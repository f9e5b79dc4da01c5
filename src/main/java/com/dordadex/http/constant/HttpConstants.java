/*
 * Collects the backend's response field names, host addresses and endpoint URLs as constants that
 * HttpManager passes to OkGo. Every endpoint is formed by appending a path to API_HOST, so each
 * full URL is a compile-time constant. H5_HOST and the two agreement pages stand apart from that
 * prefix.
 */
package com.dordadex.http.constant;

/**
 * Interface fields are implicitly public static final, so any class that implements this
 * interface, or imports its fields statically, can use them unqualified.
 */
public interface HttpConstants {
    //请求后台是否成功
    String STATUS_KEY = "status";
    //请求后台提示信息
    String MSG_KEY = "message";
    //请求后台状态码 appkey错误，或者缺少参数等操作
    String CODE_KEY = "code";

    /**
     * Ends with a slash, so the paths appended below start without one; for example, API_HOST +
     * "v1/login" yields the host followed by /v1/login.
     */
    String API_HOST="https://api.gamesdk.example/";
    String H5_HOST="https://h5.gamesdk.example/";

    /**
     * These are full static-page URLs, not built from API_HOST, so changing the API host leaves
     * them untouched.
     */
    String USER_PROTOCOL_URL="http://static.gamesdk.example/sdk/ptl/index.html";
    String PRIVACY_PROTOCOL_URL="http://static.gamesdk.example/sdk/pvy/index.html";

    //注册
    String USER_REGIEST =API_HOST+ "v1/user";
    //异空间
    String USER_YK_REGIEST =API_HOST+ "v1/user/account";
    //登录
    String USER_LOGIN = API_HOST+"v1/login";
    //登出
    String USER_LOGOUT = API_HOST+"v1/logout";
    //修改密码
    String USER_MODIFPWD = API_HOST+"v1/password";
    //发送验证码
    String USER_SENDSMS = API_HOST+"v1/user/sendSms";
    //账号关联手机号
    String USER_BIND_PHONE_SMS=API_HOST+"v1/sms/tel";
    //账号关联手机号
    String USER_BIND_PHONE=API_HOST+"v1/user/tel";

    //手机号码注册 发送短信
    String USER_REGISTER_SMS=API_HOST+"v1/sms/register";

    //手机号码注册
    String USER_REGISTER_PHONE=API_HOST+"v1/user/type/tel";

    //手机号登录发送短息
    String PHONE_LOGIN_SMS=API_HOST+"v1/sms/login";
    //手机号登录
    String PHONE_LOGIN=API_HOST+"v1/login/code";

    //手机号修改 发送短信给旧手机
    String OLD_PHONE_SMS=API_HOST+"v1/sms/tel/old";
     //手机号修改 发送短信给新手机
     String NEW_PHONE_SMS=API_HOST+"v1/sms/tel/new";
    //修改手机号码
    String MODIFY_PHONE=API_HOST+"v1/user/tel/new";
    //机号是否已经绑定
    String USER_HASBIND_PHONE =API_HOST+ "v1/user/accountPhone";

    //创建订单
    String CREATE_ORDER =API_HOST+ "v1/jzac";
    //订单状态修改
    String ORDER_STATUS_URL=API_HOST+"v1/order/sdk/report";

    //实名认证
    String REAL_NAME_CERTIFY =API_HOST+ "v1/real/name";
    //检查是否已经实名认证
    String IS_REAL_NAME_CERTIFY_FINISHED=API_HOST+"v1/real/name/finish";

    //渠道激活
    String CHANNEL_ACTIVATE=API_HOST+"v1/sdk/report";

    //请求用户信息
    String USER_INFO=API_HOST+"v1/info";
    //修改密码
    String USER_MODIFY_PASSWORD_LOGOUT=API_HOST+"v1/password/sms/logout";
    //修改密码发送短信
    String USER_MODIFY_PASSWORD_SMS_LOGOUT=API_HOST+"v1/sms/password/logout";
    //上传登录信息
    String UPLOAD_USERINFO=API_HOST+"v1/role";
    //上传等级信息
    String UPLOAD_USER_LEVEL_UP=API_HOST+"v1/role/level";
    //上传日志信息
    String UPLOAD_CRASH=API_HOST+"v1/log/crash";

    //校验SDK激活
    String SDKACTIVATION=API_HOST+"v1/activation";

    //支付宝充值
    String ORDER_ALIPAY=API_HOST+"v1/pay/alipay";

    //微信充值
    String ORDER_WXPAY=API_HOST+"v1/pay/wechatpay";

    //礼包列表
    String GIFT_PACKAGE_LIST=API_HOST+"v1/gift/list";

    //获取礼包激活码
    String OBTAIN_GIFT_PACKAGE=API_HOST+"v1/gift/code";
    //首次绑定手机号获取礼包激活码
    String OBTAIN_BIND_PHONE_GIFT_PACKAGE=API_HOST+"v1/gift/register/code";

    /**
     * The success code is 0; none of HttpManager's methods read it.
     */
    int SUCCESS_CODE=0;
}
