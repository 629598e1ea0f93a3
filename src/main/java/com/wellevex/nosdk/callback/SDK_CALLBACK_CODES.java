/*
 * Collects the integer result codes passed to the failure callbacks. The values are grouped by
 * range. Codes from 10000 to 10037 cover parameter, init, login, network, payment and saved-game
 * errors. The 20000s cover queries and the 30000s mail and content checks. The 40000s cover
 * unsupported features and a lost service connection, and 50000 means success. Each value is
 * distinct, so a new code must take an unused number. 10037 sits beside NETWORK_ERROR even though
 * it is the highest of its series.
 */
package com.wellevex.nosdk.callback;

public interface SDK_CALLBACK_CODES {
    int PARAM_ERROR = 10000;
    int NO_INIT_ERROR = 10001;
    int HAS_INIT_ERROR = 10002;
    int INTERNAL_ERROR = 10003;
    int LOGIN_CANCEL = 10004;
    int LOGIN_FAIL = 10005;
    int NETWORK_ERROR = 10006;
    int NETWORK_ERROR_UNKNOWN_HOST = 10037;
    int PAY_ERROR_PRODUCT_NOT_EXIST = 10007;
    int PAY_ERROR_EXIST_UNFINISHED_ORDER = 10008;
    int PAY_ERROR_USER_CANCEL = 10009;
    int PAY_ERROR = 10010;
    int ERROR_REQUIRE_LOGIN = 10011;
    int PAY_ERROR_PENDING = 10012;
    int DISABLE_GOOGLE_LOGIN = 10013;
    int DISABLE_FACEBOOK_LOGIN = 10014;
    int DISABLE_WELLEVEX_LOGIN = 10015;
    int SAVE_GAMES_EXIST_CONFLICT = 10016;
    int SAVE_GAMES_OPEN_SNAPSHOT_FAIL = 10017;
    int SAVE_GAMES_WRITE_DATA_FAIL = 10018;
    int SAVE_GAMES_READ_DATA_FAIL = 10019;
    int PAY_ABNORMAL_EXIT = 10020;
    int DISABLE_GET_FACEBOOK_FRIENDS = 10021;
    int DISABLE_GOOGLE_SAVE_GAMES = 10022;
    int PAY_ERROR_UN_CONSUME_ITEM = 10023;
    int DEEP_LINK_CREATE_URL_FAIL = 10024;
    int TRANSFER_CODE_IS_BLANK = 10025;
    int DOING_LOGIN = 10026;
    int PAY_ERROR_BILLING_UNAVAILABLE = 10027;
    int PAY_ERROR_SDK_ORDER_ID_INCONSISTENT = 10028;
    int PAY_ERROR_UNKNOWN_RESULT = 10029;
    int PAY_ERROR_ITEM_ALREADY_OWNED = 10030; //请选择未购买过的订阅内容
    int PAY_ERROR_SUB_IS_ACTIVE = 10031; //订阅内容已激活
    int PAY_ERROR_QUERY_PRODUCT_FAIL = 10032;
    int PAY_ERROR_SUB_IS_RETENTION_PERIOD = 10033;

    int PAY_ERROR_SUB_IS_PAUSE_PERIOD = 10034; //订阅内容处于暂停期，不能激活。(升级或者改bound)
    int PAY_ERROR_SUB_IS_DOWN_CANCEL_PERIOD = 10035; //订阅内容处于降级期和取消订阅期，不能升级
    int PAY_ERROR_OTHER_SUB_PRODUCT_IS_ACTIVE = 10036;//已有其他类型的订阅正在激活

    int NO_SUPPORT = 40000;

    int SUCCESS = 50000;


    int QUERY_ERROR = 20000;
    int LIST_EMPTY = 20001;

    /**
     * These two codes sit outside the grouped ranges.
     */
    int INVALID_SDK_TOKEN_ERROR = 150001;
    int AUTH_ACCOUNT_NOT_EXIST = 200005;

    int MAIL_INVALID = 30001;
    int CONTENT_EMPTY = 30002;
    int CHECK_USER_IS_ROBOT = 30003;

    int SERVICE_DISCONNECTED = 40001;

}
