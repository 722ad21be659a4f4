/*
 * Builds and sends one WeChat share request through the supplied IWXAPI. The public share method
 * logs all arguments, then delegates to doShare and turns any thrown exception into a false
 * result. doShare first picks a source bitmap and makes a thumbnail from it. It then chooses a
 * media object from mediaType, isMoment and whether a web URL or bitmap is present, and wraps
 * everything in a SendMessageToWX.Req whose scene selects timeline or chat.
 */
package com.belvatro.android.gt.sdk.share.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.share.util.BitmapUtil;
import com.belvatro.android.gt.sdk.share.util.Constants;
import com.belvatro.android.gt.sdk.share.util.ShareLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WebchatShareService implements Constants {
    private static final String TAG = "WebchatShareService";

    /**
     * Returns whatever wxAPI.sendReq reports; the only path that returns false is sendReq itself
     * returning false or an exception reaching share.
     */
    private static boolean doShare(Context context, IWXAPI wxAPI, String title, String content, String imgPath, String downloadUrl, int mediaType, boolean isMoment, String extInfo, String momentcontent, int iconResId, byte[] iconBytes, String webContentUrl, String open_url) {
        Bitmap bitmap = null;
        // The icon resource and icon bytes are considered only for a moment share with mediaType
        // 2. Every other combination reads the bitmap from imgPath.
        boolean useApp = !isMoment || mediaType != 2;
        if (!useApp) {
            // A positive iconResId wins over iconBytes, and iconBytes wins over imgPath; 0 or a
            // negative id means no resource.
            if (iconResId > 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
            }else if (iconBytes != null){
                bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            }else{
                bitmap = BitmapUtil.readFromFile(imgPath);
            }
        } else {
            bitmap = BitmapUtil.readFromFile(imgPath);
        }

        byte[] thumpData = null;
        // With no bitmap there is no thumbnail, and for type 1 without a web URL this also
        // switches the message to plain text.
        if(bitmap!=null){
            thumpData = BitmapUtil.makeThumbByteArray(bitmap);
        }

        WXMediaMessage.IMediaObject mediaObject = null;
        // type 1: web page, plain text or image; any other type: moment page or app extension
        if (mediaType == 1) {
            if(webContentUrl!=null && webContentUrl.length()>0){
                mediaObject = new WXWebpageObject();
                ((WXWebpageObject) mediaObject).webpageUrl = webContentUrl;
                // A web-page share shows content as its title, so the caller's title is dropped in
                // this branch.
                title = content;
            }else if(bitmap==null){
                mediaObject = new WXTextObject();
                ((WXTextObject) mediaObject).text = content;
            }else {
                mediaObject = new WXImageObject(bitmap);
            }
        } else if (isMoment) {
            // A moment share of any type other than 1 uses a web-page object with an empty URL,
            // titled with momentcontent.
            mediaObject = new WXWebpageObject("");
            title = momentcontent;
        } else {
            mediaObject = new WXAppExtendObject();
            ((WXAppExtendObject) mediaObject).extInfo = TextUtils.isEmpty(extInfo) ? "share by wx" : extInfo;
        }

        // Runs after the thumbnail bytes and the media object have both been built from the
        // bitmap.
        BitmapUtil.recycle(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.description = content;
        msg.title = title;
        msg.mediaObject = mediaObject;
        // The message's thumbData is only set when a thumbnail was produced.
        if(thumpData!=null){
            msg.thumbData = thumpData;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two requests made in
        // the same millisecond share one id.
        req.transaction = String.valueOf(System.currentTimeMillis()) + "";
        req.message = msg;
        // 1 = timeline, 0 = chat session
        req.scene = isMoment ? 1 : 0;

        return wxAPI.sendReq(req);
    }


    /**
     * Same arguments as doShare. Any exception is logged and yields false instead of propagating
     * to the caller.
     */
    public static boolean share(Context context, IWXAPI wxAPI, String title, String content, String imgPath, String downloadUrl, int mediaType, boolean isMoment, String extInfo, String momentcontent, int iconResId, byte[] iconBytes, String webContentUrl, String open_url) {
        boolean ret = false;
		try {
			LogDebugger.println(" webchat share "+"title:" + title+" message:"+content+" bmp:"+imgPath+" type:"+mediaType+" istimeline:"+isMoment+" extra:"+extInfo+" downloadurl:"+downloadUrl+" contentUrl:"+webContentUrl+" toOpenUrl:"+open_url);
			ret = doShare(context, wxAPI, title, content, imgPath, downloadUrl, mediaType, isMoment, extInfo, momentcontent, iconResId, iconBytes, webContentUrl, open_url);
		} catch (Exception e) {
			ShareLog.e(TAG, "e", e);
		}
		return ret;
    }

}
