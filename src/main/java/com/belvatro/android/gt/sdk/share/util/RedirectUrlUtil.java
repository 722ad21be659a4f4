/*
 * Builds a landing-page URL by appending four encoded query parameters to a base address.
 */
package com.belvatro.android.gt.sdk.share.util;

/**
 * 落地页地址：页面先尝试打开应用（open_url），否则去下载或内容页
 */
public class RedirectUrlUtil {

    /**
     * baseUrl must not already hold a query, since "?" is always appended. Each value is encoded
     * on its own, so an & inside a value cannot split parameters.
     */
    public static String redirectUrl(String baseUrl, String openUrl, String downloadUrl, String appDesc,
            String contentUrl) {
        return baseUrl + "?open_url=" + HttpUtil.encode(openUrl) + "&download_url=" + HttpUtil.encode(downloadUrl)
                + "&desc=" + HttpUtil.encode(appDesc) + "&content_url=" + HttpUtil.encode(contentUrl);
    }
}
