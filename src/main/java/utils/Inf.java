/*
 * Static constants shared across the app, grouped by use. Only APP_URL_HEAD, WeChatPayAppId and
 * deliverDetailsUrl are mutable, so they are the values that can change while the app runs. The
 * picture paths are computed once, from external storage, when the class loads.
 */
package utils;

import android.os.Environment;

/**
 * App-wide constants: request URLs (paths after APP_URL_HEAD), server and client result codes,
 * request/result codes, broadcast actions, database passwords and versions.
 */
public class Inf {

    /********************** 服务器地址 **********************/
    public static final String UrlStaging = "http://localhost:18080/btc/api/";
    /**
     * UrlStaging and UrlTest currently hold the same value, so either startup choice reaches the
     * same server.
     */
    public static final String UrlTest = "http://localhost:18080/btc/api/";
    /** Chosen in BApp at startup from UrlStaging / UrlTest. */
    public static String APP_URL_HEAD = UrlTest;
    /** Set from the pay info before a WeChat payment. */
    public static String WeChatPayAppId = "";
    /** A full URL (not prefixed), the query is appended to it; like APP_URL_HEAD, a test may move it to its server's port. */
    public static String deliverDetailsUrl = "http://localhost:18080/deliver?";

    /********************** 接口 **********************/
    public static final String checkVersion = "checkVersion";
    /**
     * Each value is the path segment after APP_URL_HEAD. Where the field name differs from the
     * value (setAvatar, carInfo, appointCar, disAppointCar), the value is what the server
     * receives.
     */
    public static final String getAllPoints = "getAllPoints";
    public static final String getAllAddress = "getAllAddress";
    public static final String login = "login";
    public static final String getUserInfo = "getUserInfo";
    public static final String getCarInfo = "getCarInfo";
    public static final String logOut = "logOut";
    public static final String pointReport = "pointReport";
    public static final String validCode = "validCode";
    public static final String isMobileRegister = "isMobileRegister";
    public static final String register = "register";
    public static final String forgetPassword = "forgetPassword";
    public static final String changePassword = "changePassword";
    public static final String feedBack = "feedBack";
    public static final String aboutUs = "aboutUs";
    public static final String getAgreement = "getAgreement";
    public static final String getUserGuide = "getUserGuide";
    public static final String editMember = "editMember";
    public static final String setAvatar = "avatar";
    public static final String queryAddress = "queryAddress";
    public static final String addAddress = "addAddress";
    public static final String editAddress = "editAddress";
    public static final String deleteAddress = "deleteAddress";
    public static final String addCar = "addCar";
    public static final String carInfo = "getCarDetailInfo";
    public static final String deleteCar = "deleteCar";
    public static final String cancelAuthorize = "cancelAuthorize";
    public static final String authorize = "authorize";
    public static final String grantMemberList = "grantMemberList";
    public static final String appointCar = "reserve";
    public static final String disAppointCar = "cancelReserve";
    public static final String driveRecord = "driveRecord";
    /** Also used as the oid of the request. */
    public static final String scanQRCode = "scanQRCode";
    public static final String scanQRCodeInMTC = "scanQRCodeInMTC";
    public static final String memberWalletInfo = "memberWalletInfo";
    public static final String getPayInfoByAliPay = "getPayInfoByAliPay";
    public static final String getPayInfoByWeChat = "getPayInfoByWeChat";
    public static final String getPayInfoByUnionPay = "getPayInfoByUnionPay";
    public static final String synchronous = "synchronous";
    public static final String withdraw = "withdraw";
    public static final String tradeQuery = "tradeQuery";
    public static final String aliAccountBind = "aliAccountBind";
    public static final String invoiceQuery = "invoiceQuery";
    public static final String invoiceBillDelivery = "invoiceBillDelivery";
    public static final String invoiceBillHistory = "invoiceBillHistory";

    /** An oid ending with this goes to the front of the request queue. */
    public static final String toTop = "_toTop";
    /** Button text starting with this (then ",label" or ",negative,positive") replaces the default labels. */
    public static final String changeDialogButtonText = "changeDialogButtonText";
    /**
     * The value is in seconds, not milliseconds.
     */
    public static final int connectTimeOutSeconds = 20;

    /********************** 返回码 (0 success, -1 no result) **********************/
    public static final int tokenInvalid = 1001;
    /**
     * Server codes are positive (1001 to 1004) and the client's own failures negative (-1001 to
     * -1003), so they can't be confused with each other or with 0 and -1.
     */
    public static final int tokenInCorrect = 1002;
    public static final int loginOnOtherDevice = 1003;
    public static final int loginWrongPassword = 1004;
    public static final int postWithNetWorkTimeOut = -1001;
    public static final int postWithNetWorkUnAvailable = -1002;
    public static final int postCancel = -1003;

    /********************** requestCode / resultCode **********************/
    public static final int requestCodeForLocationSetting = 301;
    /**
     * Request codes start at 301 and result codes at 401, clear of the 256 to 262 picture codes in
     * ImageUtil.
     */
    public static final int requestCodeForDevelopment = 302;
    public static final int requestCodeForLoginValidate = 303;
    public static final int requestCodeAddressManagerToAdd = 304;
    public static final int requestCodeAddressManagerToEdit = 305;
    public static final int requestCodeInvoiceChooseAddressToAddressAdd = 306;
    public static final int requestCodeInvoiceChooseAddressToAddressEdit = 307;
    public static final int requestCodeInvoiceStep1 = 308;
    public static final int resultCodeFormLoginValidate = 401;
    public static final int resultCodeFromAddressAddOK = 402;
    public static final int resultCodeFromAddressEditOK = 403;
    public static final int resultCodeFromInvoiceStep2Ok = 404;

    /********************** 广播 **********************/
    public static final String actionChangeDriveState = "com.evdevex.btc.CHANGE_DRIVE_STATE";
    /**
     * Broadcast actions are prefixed with the app's package name so they don't clash with other
     * apps' actions.
     */
    public static final String actionLBSAlarm = "com.evdevex.btc.LBS_ALARM";
    public static final String actionLocationGet = "com.evdevex.btc.LOCATION_GET";
    public static final String actionPointReport = "com.evdevex.btc.POINT_REPORT";
    public static final String apkDownloadComplete = "com.evdevex.btc.APK_DOWNLOAD_COMPLETE";

    /********************** 数据库 **********************/
    public static final String locationDbPassword = "btcLocation";
    /**
     * One password and one version per local database, kept in pairs; all the versions start at 1.
     */
    public static final int locationDbVersion = 1;
    public static final String loginUserDbPassword = "btcLoginUser";
    public static final int loginUserDbVersion = 1;
    public static final String carDbPassword = "btcCar";
    public static final int carDbVersion = 1;
    public static final String systemMsgDbPassword = "btcSystemMsg";
    public static final int systemMsgDbVersion = 1;
    public static final String appVersionInfoDbPassword = "btcAppVersionInfo";
    public static final int appVersionInfoDbVersion = 1;

    /********************** 支付方式 **********************/
    public static final int payByBalance = 1;
    /**
     * Pay types are numbered 1 to 4; every type but the balance has its own getPayInfoBy request
     * above.
     */
    public static final int payByAlipay = 2;
    public static final int payByWeChat = 3;
    public static final int payByUnionPay = 4;

    /********************** 定位 **********************/
    /** LocationBean type of a toll station and of a plain point. */
    public static final int typeStation = 1;
    /**
     * typePoint differs from typeStation only by its value, so the two must stay distinct.
     */
    public static final int typePoint = 2;
    /** Half size, in degrees, of the box searched around the position. */
    public static final double longitudeWave = 0.01;
    /**
     * One degree of latitude is about 111 km, so 0.01 spans roughly 1.1 km either way north-south;
     * east-west the span shrinks with the cosine of the latitude.
     */
    public static final double latitudeWave = 0.01;

    /********************** 图片 (under BApp's root folder) **********************/
    private static final String picDir = Environment.getExternalStorageDirectory().getPath() + "/YGK/BluePath/mPicCache/Photos/myImage/";
    /**
     * Every photo overwrites this one file, in a folder that ImageUtil creates before use.
     */
    public static final String cameraPath = picDir + "camera.jpg";
    /**
     * Every crop overwrites this one file, whatever its crop shape.
     */
    public static final String picCropPath = picDir + "crop.jpg";
}
