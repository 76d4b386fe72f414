/*
 * Gathers fixed message names as string constants in one place, so code can refer to a field
 * instead of retyping its text. The class holds no state and has no methods.
 */
package com.velvatro.common;

/**
 * Each field is a compile-time constant, so Java copies its text into every class that uses it;
 * after a value changes, those classes must be recompiled or they keep the old text.
 */
public class RGGameMessageName {
    /**
     * A constant's text is not always its field name; POST_ALIYUN_LOG, for example, holds
     * "PostAliLog".
     */
    public static final String POST_LOG = "PostLog";
    public static final String POST_ALIYUN_LOG = "PostAliLog";
    public static final String POST_LOG_WITH_PARA = "PostLogWithPara";
    public static final String NOTIFICATION_PUSH_ID_UPDATE = "NotificationSyncPushId";
    public static final String NOTIFICATION_INIT_COMPLETE = "NotificationInitComplete";
    public static final String SYNC_FIREBASE_ID = "SyncFirebaseId";
    public static final String SYNC_CONVERSION_DATA = "SyncConversionData";
    public static final String ON_GET_BEST_SERVER_HOST = "OnGetBestServerHost";
    public static final String ON_GET_BEST_CDN_HOST = "OnGetBestCDNHost";
    public static final String UPDATE_VIDEO_STATE = "UpdateVideoState";
    public static final String SYNC_PF_LOGIN_CODE = "SyncPlatformLoginCode";

    public static final String SYNC_ELVA_UNREAD_COUNT = "SyncElvaUnreadCount";
    public static final String SYNC_ELVA_UNREAD_TASK_COUNT = "SyncElvaUnreadTaskCount";
    public static final String SAVE_IMG_TO_LOCAL_SUCCESS = "SaveImgTOLocalSuccess";
    public static final String WATCH_AD_COMPLETE = "WatchAdVideoComplete";
    public static final String ON_GET_ORDER_LIST_SIZE_ASYNC = "OnGetOrderListSizeAsync";
    public static final String PAY_ON_COMPLETE = "PayOnComplete";
    public static final String PAY_CHECK_CONSUMED_ORDERS = "PaycheckConsumedOrders";
    public static final String PAY_SHOW_PROMPT = "PayShowPrompt";
    public static final String PAY_RESEND_GOODS_LIST = "PayResendGoodsList";
    /**
     * Each sign-in provider has its own result names, and the wording varies between cancel, error
     * and failed.
     */
    public static final String SNS_LOGIN_FB_SUCCESS = "OnLoginFBSuccess";
    public static final String SNS_LOGIN_FB_CANCEL = "OnLoginFBCancel";
    public static final String SNS_LOGIN_FB_ERROR = "OnLoginFBError";
    public static final String SNS_LOGIN_GOOGLE_SUCCESS = "OnLoginGoogleSuccess";
    public static final String SNS_LOGIN_GOOGLE_FAILED = "OnLoginGoogleFailed";
    public static final String SNS_LOGIN_TWITTER_SUCCESS = "OnLoginTwitterSuccess";
    public static final String SNS_LOGIN_TWITTER_ERROR = "OnLoginTwitterError";
    /**
     * These two texts differ only by the "String" suffix, so they are distinct names.
     */
    public static final String SYNC_GOOGLE_INSTALL_REFERER_STRING = "SyncGoogleInstallRefererString";
    public static final String SYNC_GOOGLE_INSTALL_REFERER = "SyncGoogleInstallReferer";
    public static final String ON_AUDIO_RECORD_FINISH = "OnAudioRecordFinish";
}
