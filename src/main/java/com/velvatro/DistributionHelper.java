/*
 * Holds the compile-time channel names, store product ids and SDK keys for this distribution.
 * GPApplication reads HH_GAME_APP_KEY to initialize the game SDK.
 */
package com.velvatro;

public class DistributionHelper
{
    public static final String HH_GAME_APP_KEY = "YOUR_HH_GAME_APP_KEY";
    //服务器渠道
    public static final String MARKET_AD_CHANNEL = "googleplay_vn";
    //支付渠道
    public static final String CHANNEL_PAY = "googleplay_vn";
    //商店渠道
    public static final String STORE_NAME = "googleplay_vn";
    //GP商品ID前缀
    public static final String GP_STORE_IAP_PREFIX = "gp.topheroes.vn.product_";
    //GP PlayPoint商品ID前缀
    public static final String GP_STORE_IAP_PLAY_POINT_PREFIX = "gp.topheroes.vn.playpoint.";
    public static final String GP_STORE_IAP_PLAY_POINT_KEYWORD = "rew";
    //GP商品ID列表
    public static final String GP_STORE_IAP_30 = "gp.topheroes.vn.product_30";
    /**
     * Every entry starts with GP_STORE_IAP_PREFIX. The second entry is the GP_STORE_IAP_30
     * constant itself, so that id is defined once and can also be referenced on its own.
     */
    public static final String[] GP_STORE_IAP_LIST = {
        "gp.topheroes.vn.product_6",
        GP_STORE_IAP_30,
        "gp.topheroes.vn.product_68",
        "gp.topheroes.vn.product_98",
        "gp.topheroes.vn.product_128",
        "gp.topheroes.vn.product_198_backup",
        "gp.topheroes.vn.product_328",
        "gp.topheroes.vn.product_648",
        "gp.topheroes.vn.product_pack_6",
        "gp.topheroes.vn.product_pack_30",
        "gp.topheroes.vn.product_pack_68",
        "gp.topheroes.vn.product_pack_98",
        "gp.topheroes.vn.product_pack_128",
        "gp.topheroes.vn.product_pack_198_copy",
        "gp.topheroes.vn.product_pack_328",
        "gp.topheroes.vn.product_pack_648",
        "gp.topheroes.vn.product_pack_12",
        "gp.topheroes.vn.product_pack_18",
        "gp.topheroes.vn.product_pack_40"
    };


    /**
     *
     * 下面的内容不要修改
     *
     */

    public static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";
    public static final String APPLOVIN_AD_UNIT_ID = "YOUR_APPLOVIN_AD_UNIT_ID";
    /**
     * Unlike the other fields it is not final, so code can reassign the apk name at runtime.
     */
    public static String APK_NAME = "tophero_vn.apk";
    public static final String SMS_DEFAULT_URL = "";
}
