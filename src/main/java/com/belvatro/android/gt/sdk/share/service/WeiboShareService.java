/*
 * Wraps the Sina Weibo SDK and its HTTP endpoints. OAuth authorization stores a valid token and
 * hands it to a listener. User lookups and status posts go asynchronously through AsyncWebRunner
 * with that token. A failed post's response body can be checked for the token error, which tells
 * the caller to discard the stored token. sharePage instead hands the share to WeiboShareActivity
 * through an Intent.
 */
package com.belvatro.android.gt.sdk.share.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvatro.android.gt.sdk.share.service.activity.WeiboShareActivity;
import com.belvatro.android.gt.sdk.share.util.AsyncWebRunner;
import com.belvatro.android.gt.sdk.share.util.BitmapUtil;
import com.belvatro.android.gt.sdk.share.util.ResourceHelper;
import com.belvatro.android.gt.sdk.share.util.ShareLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareService {
    private final static String TAG = "WeiboShareService";
    private static final String SINA_OAUTH2_USERSHOW = "https://api.weibo.com/2/users/show.json";
    private static final String SINA_OAUTH2_UPLOAD = "https://upload.api.weibo.com/2/statuses/upload.json";
    private static final String SINA_OAUTH2_UPDATE = "https://upload.api.weibo.com/2/statuses/update.json";

    //获取信息
    public static void getWeiboUser(Context context, String accessToken, String userId
                                           , final AsyncWebRunner.RequestListener listener) {
        // Runs a GET on the user-show endpoint with the token and uid. The result or error arrives
        // through listener.
        WeiboParameters params = new WeiboParameters();
        params.add("access_token", accessToken);
        params.add("uid", userId);
        new AsyncWebRunner().request(context,  SINA_OAUTH2_USERSHOW,params, null, "GET", listener);
    }

    //解析返回的错误码
    public static boolean handleSendFailureNeedClearToken(final Context context, final String message) {
        // Only text containing a '{' is parsed, so plain-text or empty error messages return false
        // without touching JSON.
        if (!TextUtils.isEmpty(message) && message.indexOf("{") >= 0) {

            try {
                JSONObject json = new JSONObject(message);

                // A missing error_code becomes an empty string, which never matches.
                String errorCode = json.optString("error_code", "");
                if ("21332".equals(errorCode)) {//token错误
                    return true;
                }

            } catch (JSONException ex) {
                // Malformed JSON is logged and treated as not needing a token reset.
                ShareLog.e(TAG, "e",  ex);
            }
        }
        return false;
    }

    //授权
    public static void requestOauth2AccessToken(final Context context, String sinaWeiboAppKey, String sinaWeiboRedirectUrl, final RequestOauth2AccessTokenListener listener) {
        // The last argument passes an empty scope string to WeiboAuth.
        WeiboAuth weiboAuth = new WeiboAuth(context, sinaWeiboAppKey, sinaWeiboRedirectUrl,"");
        // Every outcome ends in exactly one listener.onComplete call with a non-null token only on
        // the valid-session path. Failures, cancel and SDK exceptions all report null.
        weiboAuth.anthorize(new WeiboAuthListener() {
            public void onComplete(Bundle bundle) {
                try {
                    // A non-empty "code" in the result bundle is treated as an authorization
                    // failure rather than being exchanged for a token.
                    if (!TextUtils.isEmpty(bundle.getString("code"))) {
                        ShareLog.e(TAG, "weibo access token error, maybe wrong package or package signature");
                        Toast.makeText(context,ResourceHelper.string2id(context,"sharesdk_error_weibo_authen"),Toast.LENGTH_SHORT).show();
                    } else {
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        // Only a token that passes isSessionValid is persisted through
                        // WeiboAccessTokenUtil and returned. The early return skips the null
                        // callback below.
                        if (accessToken.isSessionValid()) {
                            WeiboAccessTokenUtil.writeAccessToken(context, accessToken);

                            ShareLog.v(TAG, "token expires "+accessToken.getExpiresTime());
                            listener.onComplete(accessToken);
                            return;
                        }else{
                            Toast.makeText(context,ResourceHelper.string2id(context,"sharesdk_error_weibo_authen"),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (WeiboException e) {
                    ShareLog.e("E", "E",  e);
                } catch (Exception e){
                    ShareLog.e("E", "E",  e);
                }
                // Reached from the code branch, an invalid session, or any caught exception, so
                // the listener still gets an answer.
                listener.onComplete(null);
            }

            public void onCancel() {
                ShareLog.e("E", "cancel weibo authen");
                listener.onComplete(null);
            }

            public void onWeiboException(WeiboException e){
                ShareLog.e("E", "E",  e);
                listener.onComplete(null);
            }
        });
    }


    //分享
    public static void share(final Context context, String token, Bitmap bitmap, String message, final AsyncWebRunner.RequestListener listener) {
        // The status text is sent with both endpoints; only the URL and the image argument change.
        WeiboParameters params = new WeiboParameters();
        params.add("access_token", token);
        params.add("status", message);

        String websitepage = SINA_OAUTH2_UPDATE;//分享消息
        Bitmap image = null;
        // Example: a bitmap that passes BitmapUtil.valid posts text and image to the upload
        // endpoint; null or an invalid bitmap posts text only to update.
        if (BitmapUtil.valid(bitmap)) {
             websitepage = SINA_OAUTH2_UPLOAD;//分享图和文
             image = bitmap;
        }

        new AsyncWebRunner().request(context, websitepage, params, image, "POST", listener);
    }


    public static void sharePage(final Context context,String weiboAppDesc, String imagePath,String url,WeiboAuth.AuthInfo authInfo) {
        // The extras are nested in one Bundle under the key "bundle", with keys such as
        // "weicoAppDesc" that the activity has to read under exactly these names.
        Intent intent = new Intent(context, WeiboShareActivity.class);
        Bundle  bd  =  new  Bundle();
        bd.putString("imagePath",imagePath);
        bd.putString("weicoAppDesc",weiboAppDesc);
        bd.putString("url",url);
        bd.putString("appKey",authInfo.getAppKey());
        bd.putString("redirectUrl",authInfo.getRedirectUrl());
        intent.putExtra("bundle",bd);
        context.startActivity(intent);
    }

    /**
     * Callback for requestOauth2AccessToken, invoked once per authorization attempt.
     */
    public interface RequestOauth2AccessTokenListener {

        /** 授权得到的 token，失败为 null */
        void onComplete(Oauth2AccessToken token);
    }
}
