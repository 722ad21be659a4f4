/*
 * Posts to Weibo without its own layout. It reads text, link, image path, app key and redirect URL
 * from the "bundle" extra. With a valid stored authorization it posts at once; otherwise it
 * requests one first. Every outcome goes through done, which shows a toast, reports to Share's
 * listener and finishes the activity.
 */
package com.belvatro.android.gt.sdk.share.service.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belvatro.android.gt.sdk.share.Share;
import com.belvatro.android.gt.sdk.share.service.WeiboAccessTokenUtil;
import com.belvatro.android.gt.sdk.share.service.WeiboShareService;
import com.belvatro.android.gt.sdk.share.util.AsyncWebRunner;
import com.belvatro.android.gt.sdk.share.util.BitmapUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 分享到微博：没有有效的授权时先授权，再发微博（有图片时带图）；结果交给 Share 的监听
 */
public class WeiboShareActivity extends Activity {

    private String text;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "bundle" extra is required, and a missing one throws here.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String url = bundle.getString("url");
        text = bundle.getString("weicoAppDesc") + (url != null ? " " + url : "");
        imagePath = bundle.getString("imagePath");
        Oauth2AccessToken token = WeiboAccessTokenUtil.readAccessToken(this);
        if (token.isSessionValid()) {
            post(token);
        } else {
            WeiboShareService.requestOauth2AccessToken(this, bundle.getString("appKey"), bundle.getString("redirectUrl"),
                    new WeiboShareService.RequestOauth2AccessTokenListener() {
                        public void onComplete(Oauth2AccessToken token) {
                            // A null token from the authorization request is reported as failure.
                            if (token == null) {
                                done(-1, "微博授权失败");
                            } else {
                                post(token);
                            }
                        }
                    });
        }
    }

    private void post(Oauth2AccessToken token) {
        WeiboShareService.share(this, token.getToken(), BitmapUtil.readFromFile(imagePath), text,
                new AsyncWebRunner.RequestListener() {
                    public void onComplete(String response) {
                        done(0, "分享成功");
                    }

                    public void onError(WeiboException e) {
                        // The stored token is cleared only when the service says this error needs
                        // it, so the next share authorizes again.
                        if (WeiboShareService.handleSendFailureNeedClearToken(WeiboShareActivity.this, e.getMessage())) {
                            WeiboAccessTokenUtil.clear(WeiboShareActivity.this);
                        }
                        done(-1, "分享失败");
                    }
                });
    }

    /**
     * The code is 0 for success and -1 for any failure.
     */
    private void done(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        Share.onShareCallback(code, msg);
        finish();
    }
}
