/*
 * Builds every server endpoint URL for the SDK. The base comes from a manifest meta-data value
 * read through GetCannelUtils with App.getAppContext, minus one trailing slash. Each path then
 * gets signing query parameters from addSign, and some endpoints append their own parameters after
 * those. The WeChat OAuth URLs use a second meta-data base and App's WeChat credentials instead of
 * a signature. Every call reads the meta-data and the clock again, so nothing is cached.
 */
package com.bradaria.sdkplay.net;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.utils.GetCannelUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口地址。服务器地址是一个设置：游戏 AndroidManifest.xml 中的
 * meta-data "com.bradaria.sdkplay.SERVER_URL"；微信登录接口地址是 "com.bradaria.sdkplay.WECHAT_API_URL"。
 */
public class ApiUrls {

    public static final String SERVER_URL_KEY = "com.bradaria.sdkplay.SERVER_URL";
    public static final String WECHAT_API_URL_KEY = "com.bradaria.sdkplay.WECHAT_API_URL";

    /**
     * getBaseUrl returns the same SERVER_URL base whatever host is passed, so all signed endpoints
     * share one server.
     */
    public enum UrlHost {
        LoginHost
    }

    public static String getBaseUrl(UrlHost host) {
        return getMetaDataUrl(SERVER_URL_KEY);
    }

    private static String getMetaDataUrl(String key) {
        // GetCannelUtils returns an empty string for an absent key, so a missing setting yields a
        // path-only URL such as "/icetime?client_id=..." rather than a null.
        String url = GetCannelUtils.getMetaData(App.getAppContext(), key);
        // Only one trailing slash is removed; for example, a base ending in "/api/" becomes
        // "/api", so joining it with a path that starts with "/" leaves a single slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 微信登录：用授权码换取 access_token 与 openid，再取用户资料。微信接口地址同样是 meta-data 设置
     */
    public static String getWechatAccessTokenUrl(String code) {
        // Values are joined without URL encoding, so the code and the credentials must already be
        // URL-safe text.
        return getMetaDataUrl(WECHAT_API_URL_KEY) + "/sns/oauth2/access_token?appid=" + App.APP_ID
                + "&secret=" + App.AppSecret + "&code=" + code + "&grant_type=authorization_code";
    }

    public static String getWechatUserInfoUrl(String accessToken, String openId) {
        return getMetaDataUrl(WECHAT_API_URL_KEY) + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
    }

    /**
     * 给接口路径加上签名参数：client_id、timestamp 与 md5(client_id + timestamp + client_secret)
     */
    public static String addSign(String path) {
        // Unix time in whole seconds: integer division drops the milliseconds, so 5999 ms gives
        // "5".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The path must not already contain a query, since this appends "?". Only the MD5 digest
        // of the secret appears in the URL, never the secret itself.
        return path + "?client_id=" + IceConfig.client_id + "&timestamp=" + timestamp
                + "&sign=" + md5(IceConfig.client_id + timestamp + IceConfig.client_secret);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, so a 16-byte
            // digest always gives 32 characters; for example, byte -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8. If either were missing, the request
            // would carry an empty sign.
            return "";
        }
    }

    /**
     * The parts go in the order base, path, then signature; for example, "/icetime" becomes base +
     * "/icetime?client_id=…&timestamp=…&sign=…".
     */
    private static String url(String path) {
        return getBaseUrl(UrlHost.LoginHost) + addSign(path);
    }

    /**
     * Each getter takes a new timestamp, so calls made in different seconds return different URLs.
     */
    public static String getLoginUrl() { return url("/iceauthz/oauth/token"); }
    public static String getThirdPartLoginUrl() { return url("/iceauthz/oauth/thirdpart"); }
    public static String getCreateTouristUrl() { return url("/iceuser/tourist"); }
    public static String getCreateUniqueTouristUrl() { return url("/iceauthz/oauth/annoy"); }
    public static String getOrdinalRegisterUrl() { return url("/iceuser/register/ordinal"); }
    public static String getPhoneRegisterUrl() { return url("/iceuser/register/phone"); }
    public static String getVerifyCodeUrl() { return url("/iceuser/verifycode"); }
    public static String getBindEmailUrl() { return url("/iceuser/bind/mail"); }
    public static String getBindPhoneUrl() { return url("/iceuser/bind/phone"); }
    public static String getResetPhoneUrl() { return url("/iceuser/reset/phone"); }
    public static String getResetEmailUrl() { return url("/iceuser/reset/mail"); }
    public static String getModifyPasUrl() { return url("/iceuser/modify/password"); }
    public static String getModifyUserInfoUrl() { return url("/iceuser/modify/info"); }
    public static String getAlipayPayUrl() { return url("/icepay/alipay"); }
    public static String getWechatPayUrl() { return url("/icepay/wechat"); }
    public static String getQueryOrdersUrl() { return url("/icepay/orders"); }
    public static String getQueryPaidUrl() { return url("/icepay/paid"); }
    public static String getPageEventUrl() { return url("/iceevent/page"); }
    public static String getServerTimeUrl() { return url("/icetime"); }
    public static String getUpdateCloudArchiveUrl() { return url("/icecloud/archive/update"); }
    public static String getDownloadCloudArchiveUrl() { return url("/icecloud/archive/download"); }
    public static String getDownloadCloudOtherArchiveUrl() { return url("/icecloud/archive/other"); }
    public static String getUpdateCloudFileArchiveUrl() { return url("/icecloud/file/update"); }
    public static String getDownloadCloudFileArchiveUrl() { return url("/icecloud/file/download"); }
    public static String getStsAccountUrl() { return url("/icecloud/sts"); }
    public static String getRewardListUrl() { return url("/icereward/list"); }
    public static String getCheckNewRewardUrl() { return url("/icereward/new"); }
    public static String getGainRewardUrl() { return url("/icereward/gain"); }
    public static String getSubmitScoreUrl() { return url("/icerank/score"); }
    public static String getGiftCodeUrl() { return url("/icegift/exchange"); }

    public static String getQueryMallsUrl(String gameId) {
        // Extra parameters start with "&" because url() has already opened the query string with
        // "?".
        return url("/icemall/malls") + "&game_id=" + gameId;
    }

    public static String getQueryGoodsUrl(String mallId) {
        return url("/icemall/goods") + "&mall_id=" + mallId;
    }

    public static String getQueryPropsUrl(String goodsId) {
        return url("/icemall/props") + "&goods_id=" + goodsId;
    }

    public static String getQueryRankUrl(String gtId, int start, int stop, String isReverse) {
        // The int bounds are written in decimal; for example, start 0 and stop 9 add
        // "&start=0&stop=9". isReverse is passed through as the text given.
        return url("/icerank/list") + "&gtId=" + gtId + "&start=" + start + "&stop=" + stop + "&isReverse=" + isReverse;
    }

    public static String getQueryUserRankUrl(String userId, String gtId, String isReverse) {
        return url("/icerank/user") + "&userId=" + userId + "&gtId=" + gtId + "&isReverse=" + isReverse;
    }

    public static String getQueryUserRankRangeUrl(int preRank, int nextRank, String userId, String gtId, String isReverse) {
        return url("/icerank/range") + "&preRank=" + preRank + "&nextRank=" + nextRank
                + "&userId=" + userId + "&gtId=" + gtId + "&isReverse=" + isReverse;
    }

    public static String getQueryAlmanacUrl(String gameId, String date) {
        return url("/icereward/almanac") + "&game_id=" + gameId + "&date=" + date;
    }

    public static String getQueryNoticeUrl(String gameId, int isForceShow) {
        return url("/icenotice/list") + "&game_id=" + gameId + "&isForceShow=" + isForceShow;
    }
}
