package com.belvatro.android.gt.sdk.share.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point for the share dialog and its callbacks. Every showShareWindow* variant offers only
 * the targets whose keys were configured when the implementation was built. Because callbacks come
 * back through an Intent, the host must pass each returned Intent to handleAppIntent. There, a URI
 * under the configured scheme and host is treated as this SDK's own callback. Any other Intent is
 * handed to WeChat.
 */
public interface ISdgShareApi {

    /** 分享结果：code 0 成功 */
    interface HandShareListener {
        void onShareCallback(int resultCode, String resultMsg);
    }

    /** 分享结果，以及 scheme://host?extra=... 带回的 extra */
    interface HandleAppListener extends HandShareListener {
        void onAppCallback(String extra);
    }


    /**
     * 处理来自intent的回调, 这个接口在不同场景有不同意义:
     * 
     * <li>在使用sdg第三方应用回调ac时，这个接口负责处理回调协议,ac回传信息实际为uri scheme://host?extra=xxx&code=xx
     * <br/>
     * <li>其他情况下,这个接口把intent交给微信处理回调</br> 总之需要将回调intent的控制权交给这个接口
     * 
     * @param intent 回调中的intent
     * @param listener 回调监听器
     */
    void handleAppIntent(Intent intent, HandleAppListener listener);
    
    /**
     * 分享(微博,微信朋友,微信朋友圈)
     * 
     * @param message 消息
     * @param image 图片
     */
    void showShareWindow(String message, String image);

    /**
     * 分享(微博,微信朋友,微信朋友圈)
     * 
     * @param message 消息
     * @param image 图片
     * @param webpage 网页URL
     */
    void showShareWindow(String message, String image, String webpage);

    /**
     * 分享(微博,微信朋友,微信朋友圈)<br>
     * 应用推荐样式
     * 
     * @param title 标题
     * @param shareText 分享内容
     * @param imgUri 图片URI
     * @param ext 其他自定义的额外参数
     * @param appDesc 应用描述
     * @param appIcon 应用图标
     * @param weicoAppDesc 微博分享文字
     * @param contentUrl 内容网址
     */
    void showShareWindowByRecommandApp(String title, String shareText, String imgUri, String ext, String appDesc,
            int appIcon, String weicoAppDesc, String contentUrl);

    /**
     * @param title 标题
     * @param shareText 分享内容
     * @param imgUri 图片URI
     * @param ext 其他自定义的额外参数
     * @param appDesc 应用描述
     * @param appIcon 应用图标
     * @param weicoAppDesc 微博分享文字
     * @param contentUrl 内容网址
     * @param userId 分享用户标记
     * @param para 其他参数
     */
    void showShareWindowByRecommandApp(String title, String shareText, String imgUri, String ext, String appDesc,
            int appIcon, String weicoAppDesc, String contentUrl, String userId, String para);

    /**
     * @param title 标题
     * @param shareText 分享内容
     * @param imgUri 图片URI
     * @param ext 其他自定义的额外参数
     * @param appDesc 应用描述
     * @param appThumbImg 应用图标
     * @param weicoAppDesc 微博分享文字
     * @param contentUrl 内容网址
     */
    void showShareWindowByRecommandApp(String title, String shareText, String imgUri, String ext, String appDesc,
            byte[] appThumbImg, String weicoAppDesc, String contentUrl);

    /**
     * @param title 标题
     * @param shareText 分享内容
     * @param imgUri 图片URI
     * @param ext 其他自定义的额外参数
     * @param appDesc 应用描述
     * @param appThumbImg 应用图标
     * @param weicoAppDesc 微博分享文字
     * @param contentUrl 内容网址
     * @param userId 分享用户标记
     * @param para 其他参数
     */
    void showShareWindowByRecommandApp(String title, String shareText, String imgUri, String ext, String appDesc,
            byte[] appThumbImg, String weicoAppDesc, String contentUrl, String userId, String para);

    /**
     * 截屏后分享(微博,微信朋友,微信朋友圈)
     * 
     * @param activity 当前Activity
     * @param text 分享内容
     */
    void showShareWindowByScreenShot(Activity activity, String text);

    /**
     * 截屏后分享(微博,微信朋友,微信朋友圈)
     * 
     * @param activity 当前Activity
     * @param text 分享内容
     * @param webpage 网页URL
     */
    void showShareWindowByScreenShot(Activity activity, String text, String webpage);

}
