/*
 * Shows a bottom-anchored grid of share targets (Weibo, WeChat friend, WeChat timeline) and sends
 * the chosen content to the matching share service. It also routes callback intents back to a
 * listener. Public calls post a message to a handler on the main looper. The handler builds the
 * dialog, whose item click listener calls wxShare or wbShare. It then fires an async stats request
 * for the chosen channel. The scheme and host live in static fields set by the constructor, and
 * the same pair is used both to build the extra URL and to recognise it in handleAppIntent.
 */
package com.belvatro.android.gt.sdk.share.api;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.android.gt.sdk.push.api.impl.network.GLRequest;
import com.belvatro.android.gt.sdk.push.api.impl.network.GLRequestExecutor;
import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.share.service.WebchatShareService;
import com.belvatro.android.gt.sdk.share.service.WeiboShareService;
import com.belvatro.android.gt.sdk.share.util.BitmapUtil;
import com.belvatro.android.gt.sdk.share.util.Constants;
import com.belvatro.android.gt.sdk.share.util.EncryptUtil;
import com.belvatro.android.gt.sdk.share.util.HttpUtil;
import com.belvatro.android.gt.sdk.share.util.RedirectUrlUtil;
import com.belvatro.android.gt.sdk.share.util.ResourceHelper;
import com.belvatro.android.gt.sdk.share.util.ShareLog;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SdgShareApi implements ISdgShareApi, Constants {
    static String TAG = "SdgShareApi";

    /**
     * Message codes for ShareHandler: LOAD shows the progress dialog, SHARE comes back from the
     * screenshot thread, and SHARE_MSG builds the share window.
     */
    private static final int HANDLER_SHARE = 1;
    private static final int HANDLER_LOAD = 2;
    private static final int HANDLER_SHARE_MSG = 3;

    /**
     * Static, so every instance shares it; buildStatString overwrites it on each channel click.
     */
    private static String statString;

    Context mCtx;
    ProgressDialog mPd;
    Handler mHandler;

    /**
     * Each API object stays null when its keys are missing in the constructor; getShareItemArray
     * relies on that null to hide the matching grid entries.
     */
    private IWXAPI mWxApi;
    private WeiboAuth mWbApi;

    /**
     * Set only when a WeChat key is given; otherwise all three WeChat flags stay false.
     */
    private boolean mWxInstall;
    /**
     * 是否支持微信API
     */
    private boolean mWxApiSupport;
    /**
     * 是否支持分享到朋友圈<br>
     * MM_SDK_VERSION >= 0x21020001
     */
    private boolean mWxSupportTimeLine;


    /**
     * Base passed to RedirectUrlUtil in wbShare for non-type-1 Weibo shares.
     */
    public static String REDIRECT_URL_WB = "http://u.vendor.example/weibo.php";
    public static String REDIRECT_URL_PYQ = "http://u.vendor.example/pyq.php";
    /**
     * appId feeds the share id hash and stats string; downloadUrl goes to both share services and
     * to the Weibo redirect.
     */
    private String appId;
    private String downloadUrl;


    public static String STAT_URL = "http://u.vendor.example/share/index.php/share/";

    /**
     * Static, so a later constructor call replaces the values used by every instance in
     * getToOpenUrl and handleAppIntent.
     */
    public static String scheme, host;
    /**
     * Marker placed between the caller's ext and the stats string when onItemClick builds the
     * extra payload.
     */
    public static String SEP = "<SDGShareId>";

    /**
     * Protected, so instances come from subclasses or same-package code; appKey must be non-null
     * because getSndaAppId is read without a check.
     */
    protected SdgShareApi(Context context, ShareAppKey appKey, String scheme, String host, String downloadUrl) {
        this.mCtx = context;

        SdgShareApi.scheme = scheme;
        SdgShareApi.host = host;

        this.appId = appKey.getSndaAppId();

        // Fallback used when the caller passes null or an empty download URL.
        this.downloadUrl = "http://www.vendor.example";
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.downloadUrl = downloadUrl;
        }
        // Binding to the main looper lets the screenshot worker thread post back safely; all
        // dialogs are created inside ShareHandler.
        mHandler = new ShareHandler(context.getMainLooper());

        // registerApp runs before the install and support queries so the queries run against a
        // registered app id.
        if (!TextUtils.isEmpty(appKey.getWebchatAppKey())) {
            mWxApi = WXAPIFactory.createWXAPI(context, appKey.getWebchatAppKey(), true);
            mWxApi.registerApp(appKey.getWebchatAppKey());

            mWxInstall = mWxApi.isWXAppInstalled(); // wx app install
            mWxApiSupport = mWxApi.isWXAppSupportAPI(); // wx api support
            // Timeline sharing needs a minimum supported API level; wxShare checks this flag only
            // when timeline is true.
            mWxSupportTimeLine = mWxApi.getWXAppSupportAPI() >= 0x21020001;// wx support time line

            ShareLog.v(TAG, "wx api install:" + mWxInstall);
            ShareLog.v(TAG, "wx api support:" + mWxApiSupport);
            ShareLog.v(TAG, "wx api timeline:" + mWxSupportTimeLine);
        }

        // Weibo needs both a key and a redirect URL; if either is empty, mWbApi stays null and no
        // Weibo item is offered.
        if (appKey.getWeicoAppKey() != null) {
            if (!TextUtils.isEmpty(appKey.getWeicoAppKey().getWeicoAppKey())
                    && !TextUtils.isEmpty(appKey.getWeicoAppKey().getWeicoRedirectUrl())) {
                mWbApi = new WeiboAuth(context, appKey.getWeicoAppKey().getWeicoAppKey(), appKey.getWeicoAppKey()
                        .getWeicoRedirectUrl(), "");
            }
        }

    }

    /**
     * Returns an MD5 share id and stores the full query string in statString as a side effect.
     * Null arguments are concatenated as the text "null" in the hash input, so a null userid and a
     * "null" userid give the same id.
     */
    final String buildStatString(String channel, String userid, String para) {
        String shareId = EncryptUtil.get32MD5Str(appId + channel + userid + para);
        StringBuffer buffer = new StringBuffer();
        buffer.append("share_id=");
        buffer.append(shareId);
        buffer.append("&app_id=");
        buffer.append(appId);
        buffer.append("&channel=");
        buffer.append(channel);
        buffer.append("&user_id=");
        buffer.append(userid);
        buffer.append("&para=");
        try {
            // A null para makes encode throw. The empty catch then leaves "&para=" with no value.
            buffer.append(URLEncoder.encode(para, "UTF-8"));
        } catch (Exception e) {
        }

        statString = buffer.toString();

        return shareId;
    }

    /**
     * Builds the GET URL for the share-report request; imei and dest go in unencoded, and only
     * content is encoded.
     */
    final String getShareActionUrl(String imei, String dest, String resp) {
        // uid is fixed at 0, like appid, so the report identifies the sender only by device id and
        // package name.
        int uid = 0;

        StringBuilder param = new StringBuilder();
        param.append("deviceid=").append(imei);
        param.append("&appid=0");
        param.append("&package_name=").append(mCtx.getPackageName());
        param.append("&type=android");
        param.append("&uid=").append(uid);
        param.append("&shareto=").append(dest);
        param.append("&content=").append(EncoderUtil.encode(resp));

        return Config.GSHARE_DOMAIN + "/v1/share/send" + "?" + param.toString();
    }

    /**
     * Order decides the grid layout: Weibo (code 3) first, then timeline (2), then friend (1); the
     * codes must match the switch in onItemClick.
     */
    private List getShareItemArray(int type) {
        List<ShareItem> list = new ArrayList<SdgShareApi.ShareItem>();
        // Both checks can fail, which leaves an empty list and a dialog with no targets.
        if (mWbApi != null) {
            list.add(new ShareItem(ResourceHelper.drawable2id(mCtx, "sharesdk_icon_wb"), ResourceHelper.string2id(
                    mCtx, "sharesdk_wb_friend"), 3));
        }
        if (mWxApi != null) {
            list.add(new ShareItem(ResourceHelper.drawable2id(mCtx, "sharesdk_icon_friend"), ResourceHelper
                    .string2id(mCtx, "sharesdk_wx_timeline"), 2));
            list.add(new ShareItem(ResourceHelper.drawable2id(mCtx, "sharesdk_icon_wx"), ResourceHelper.string2id(
                    mCtx, "sharesdk_wx_friend"), 1));
        }

        return list;
    }

    private String getToOpenUrl(String ext) {
        String extra = HttpUtil.encode(ext);
        return scheme + "://" + host + "?extra=" + extra;
    }

    /**
     * Type 1 path with no title, app fields or stats ids; iconResId -1 means no resource icon.
     */
    private void showShareWindowInternal(final String shareText, final String imgUri, final int type) {
        showShareWindowInternal(null, shareText, imgUri, type, null, null, -1, null, null, null, null, null);
    }

    /**
     * Reached from ShareHandler for HANDLER_SHARE_MSG, with the url passed on as contentUrl.
     */
    final void showShareWindowInternal(final String shareText, final String imgUri, final int type,
            final String contentUrl) {
        showShareWindowInternal(null, shareText, imgUri, type, null, null, -1, null, contentUrl, null, null, null);
    }

    /**
     * Every public share entry ends here. It must run on the main thread because it builds and
     * shows a Dialog. The arguments are copied into the click listener unchanged, and nothing is
     * sent until the user taps an item.
     */
    private void showShareWindowInternal(final String title, final String shareText, final String imgUri,
            final int type, final String ext, final String appDesc, final int iconResId, final String weicoAppDesc,
            final String contentUrl, final byte[] byteIcon, final String userid, final String para) {
        try {
            // Any failure here or below, such as a missing style, layout or view id, is caught at
            // the end and nothing is shown.
            final Dialog dialog = new Dialog(mCtx, ResourceHelper.style2id(mCtx, "ShareSdkTheme.DataSheet"));
            dialog.setCanceledOnTouchOutside(true);

            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout container = (RelativeLayout) inflater.inflate(
                    ResourceHelper.layout2id(mCtx, "sharesdk_main"), null);
            GridView gv = (GridView) container.findViewById(ResourceHelper.id2id(mCtx, "gv"));
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

            List shareItemArray = getShareItemArray(type);
            // Caps the count at 3; with 0 to 3 items the value equals the list size.
            int num = shareItemArray.size() > 3 ? 3 : shareItemArray.size();

            gv.setColumnWidth(num);
            gv.setAdapter(new ShareAdapter(mCtx, shareItemArray));
            // The listener carries every share argument, because the grid callback only receives a
            // position.
            gv.setOnItemClickListener(new ShareItemClickListener(title, shareText, imgUri, type, ext, appDesc,
                    iconResId, byteIcon, weicoAppDesc, contentUrl, userid, para));

            dialog.setContentView(container);
            container.findViewById(ResourceHelper.id2id(mCtx, "btnCancel")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
            ShareLog.v(TAG, "xp :" + dm.widthPixels + " yp:" + dm.heightPixels + " dens:" + dm.density);

            // set window properties
            LayoutParams layout = dialog.getWindow().getAttributes();
            layout.x = 0;
            layout.y = -1500;
            layout.width = LayoutParams.MATCH_PARENT;
            // Height is 220 dp converted to pixels; for example density 2.0 gives 440 px, and
            // Gravity.BOTTOM pins the sheet to the screen's lower edge.
            layout.height = (int) ((220) * dm.density);
            layout.gravity = Gravity.BOTTOM;

            // Pushes the modified attributes to the window before show so the sheet opens at the
            // bottom with full width.
            dialog.onWindowAttributesChanged(layout);
            dialog.show();

        } catch (Exception e) {
            // The exception is only printed; callers get no signal that the window failed.
            e.printStackTrace();
            System.out.println("" + e.toString());
        }
    }

    /**
     * Only called for item code 3, which exists only when mWbApi is non-null, so getAuthInfo does
     * not hit a null here.
     */
    final void wbShare(String title, String shareText, String imgUri, int type, String ext, String weicoAppDesc,
            String appDesc, String contentUrl) {
        // weicoAppDesc wins outright. Otherwise it is title plus a space plus shareText; for
        // example title "Hi" and shareText "go" give "Hi go", and shareText alone gives "go".
        String text = "";
        if (!TextUtils.isEmpty(weicoAppDesc)) {
            text += weicoAppDesc;
        } else {
            if (!TextUtils.isEmpty(title)) {
                text += title + " ";
            }
            if (!TextUtils.isEmpty(shareText)) {
                text += shareText;
            }
        }

        // Type 1 (image and text) shares no webpage; other types wrap the open URL and download
        // info into a redirect page.
        if (type == 1) {
            WeiboShareService.sharePage(mCtx, text, imgUri, null, mWbApi.getAuthInfo());
        } else {
            String webpage = RedirectUrlUtil.redirectUrl(REDIRECT_URL_WB, getToOpenUrl(ext), downloadUrl, appDesc,
                    contentUrl);

            ShareLog.v(TAG, "E" + webpage);
            WeiboShareService.sharePage(mCtx, text, imgUri, webpage, mWbApi.getAuthInfo());
        }

    }

    /**
     * Checks run in a fixed order, so the user sees only the first missing capability as a toast
     * and nothing is sent.
     */
    final void wxShare(String title, String shareText, String imgUri, int type, boolean timeline, String ext,
            String appDesc, int iconResId, byte[] iconBuf, String contentUrl) {
        if (!mWxInstall) {
            Toast.makeText(mCtx, ResourceHelper.string2id(mCtx, "sharesdk_wx_notinstall"), Toast.LENGTH_SHORT).show();
        } else if (!mWxApiSupport) {
            Toast.makeText(mCtx, ResourceHelper.string2id(mCtx, "sharesdk_wx_notapisupport"), Toast.LENGTH_SHORT)
                    .show();
        } else if (timeline && !mWxSupportTimeLine) {
            Toast.makeText(mCtx, ResourceHelper.string2id(mCtx, "sharesdk_wx_nottimelinesupport"), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // An empty title is replaced by the app's label; if the lookup throws, the original
            // title (possibly null or empty) is kept.
            String titlestr = title;
            try {
                if (TextUtils.isEmpty(title)) {
                    titlestr = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).applicationInfo
                            .loadLabel(mCtx.getPackageManager()).toString();
                }
            } catch (Exception e) {
                ShareLog.e(TAG, "e", e);
                titlestr = title;
            }
            // ext already carries the separator and stats string from onItemClick, and
            // getToOpenUrl wraps that same ext for the return link.
            WebchatShareService.share(mCtx, mWxApi, titlestr, shareText, imgUri, downloadUrl, type, timeline, ext,
                    appDesc, iconResId, iconBuf, contentUrl, getToOpenUrl(ext));
        }

    }

    /**
     * The do/while(false) block is only a breakable scope: break skips straight to the WeChat
     * handling below.
     */
    @Override
    public void handleAppIntent(Intent intent, final HandleAppListener listener) {
        do {
            if (intent == null) {
                break;
            }

            Uri uri = intent.getData();
            if (uri != null && uri.toString().startsWith(scheme + "://" + host)) {
                String extra = uri.getQueryParameter("extra");
                // -2 stays when code is missing or not an integer, since parseInt throws and the
                // exception is ignored.
                int code = -2;
                try {
                    code = Integer.parseInt(uri.getQueryParameter("code"));
                } catch (Exception e) {
                }

                // With a null listener the matching URI is not consumed here and still falls
                // through to the WeChat handler.
                if (listener != null) {
                    if (TextUtils.isEmpty(extra)) {
                        listener.onShareCallback(code, "");
                    } else {
                        listener.onAppCallback(extra);
                    }
                    return;
                }
            }

        } while (false);

        // Without a WeChat key there is no API object, so unmatched intents get no callback at
        // all.
        if (mWxApi != null) {
            mWxApi.handleIntent(intent, new IWXAPIEventHandler() {

                @Override
                public void onResp(BaseResp resp) {
                    // Only send-message responses reach the listener; other response types and all
                    // incoming requests are ignored.
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        if (listener != null) {
                            listener.onShareCallback(resp.errCode, resp.errStr);
                        }
                    }
                }

                @Override
                public void onReq(BaseReq req) {

                }
            });
        }

    }

    /**
     * An empty url is passed on as contentUrl for the type 1 window.
     */
    @Override
    public void showShareWindow(final String shareText, final String imgUri) {
        showShareWindow(shareText, imgUri, "");
    }

    /**
     * Posting instead of building the dialog directly lets this be called from any thread, because
     * the window is always built on the main looper.
     */
    @Override
    public void showShareWindow(final String shareText, final String imgUri, final String url) {
        Message msg = Message.obtain(null, HANDLER_SHARE_MSG);
        Share share = new Share();
        share.shareText = shareText;
        share.imgUri = imgUri;
        share.url = url;
        msg.obj = share;
        mHandler.sendMessage(msg);
    }

    /**
     * All four app-recommend variants use type 2. The icon comes either as a resource id (the
     * byte[] is null) or as a byte[] (the id is -1), and userid and para are null unless given.
     */
    @Override
    public void showShareWindowByRecommandApp(final String title, final String shareText, final String imgUri,
            String ext, final String appDesc, final int iconResId, final String weicoAppDesc, final String contentUrl) {
        showShareWindowInternal(title, shareText, imgUri, 2, ext, appDesc, iconResId, weicoAppDesc, contentUrl, null,
                null, null);
    }

    @Override
    public void showShareWindowByRecommandApp(String title, String shareText, String imgUri, String ext,
            String appDesc, int iconResId, String weicoAppDesc, String contentUrl, String userid, String para) {
        showShareWindowInternal(title, shareText, imgUri, 2, ext, appDesc, iconResId, weicoAppDesc, contentUrl, null,
                userid, para);
    }

    @Override
    public void showShareWindowByRecommandApp(final String title, final String shareText, final String imgUri,
            String ext, final String appDesc, byte[] iconBuf, final String weicoAppDesc, final String contentUrl) {
        showShareWindowInternal(title, shareText, imgUri, 2, ext, appDesc, -1, weicoAppDesc, contentUrl, iconBuf,
                null, null);
    }

    @Override
    public void showShareWindowByRecommandApp(String title, String shareText, String imgUri, String ext,
            String appDesc, byte[] iconBuf, String weicoAppDesc, String contentUrl, String userid, String para) {
        showShareWindowInternal(title, shareText, imgUri, 2, ext, appDesc, -1, weicoAppDesc, contentUrl, iconBuf,
                userid, para);
    }

    /**
     * 截屏后弹出分享窗口
     * 
     * @param activity
     */
    @Override
    public void showShareWindowByScreenShot(final Activity activity, final String shareText) {
        showShareWindowByScreenShot(activity, shareText, "");
    }

    /**
     * Runs in two hops: a progress dialog now, then the screenshot on a worker thread, then
     * HANDLER_SHARE, which re-enters showShareWindow and posts HANDLER_SHARE_MSG.
     */
    @Override
    public void showShareWindowByScreenShot(final Activity activity, final String shareText, final String url) {
        // Queued before the thread starts, so the progress dialog message is ahead of the worker's
        // HANDLER_SHARE in the handler queue.
        mHandler.sendEmptyMessage(HANDLER_LOAD);
        new Thread() {
            public void run() {
                // Its result is used as imgUri for the share window; no check is made on it.
                String filename = BitmapUtil.sceenShot(activity);
                Message msg = Message.obtain(null, HANDLER_SHARE);
                Share share = new Share();
                share.shareText = shareText;
                share.imgUri = filename;
                share.url = url;
                msg.obj = share;
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * icon and name are resource ids for the grid cell; type is the channel code that onItemClick
     * switches on.
     */
    class ShareItem {
        int icon;
        int name;
        int type;

        ShareItem(int icon, int name, int type) {
            this.icon = icon;
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Resource lookups use the outer mCtx rather than the adapter's own ctx field.
     */
    class ShareAdapter extends BaseAdapter {
        List items;
        LayoutInflater mInflater;
        Context ctx;

        ShareAdapter(Context ctx, List items) {
            super();
            this.items = items;
            this.ctx = ctx;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Ids are not used; the click listener reads the item through getItemAtPosition.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when a
         * cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceHelper.layout2id(mCtx, "sharesdk_main_item"), null, false);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(ResourceHelper.id2id(mCtx, "sharesdk_img_item"));
                holder.tv = (TextView) convertView.findViewById(ResourceHelper.id2id(mCtx, "sharesdk_txt_item"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Guards against a position past the list end; such a cell is returned without being
            // rebound.
            if (position < getCount()) {
                ShareItem item = (ShareItem) getItem(position);
                holder.iv.setImageResource(item.icon);
                holder.tv.setText(item.name);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView iv;
            TextView tv;

        }
    }

    /**
     * Holds one window's share arguments until the user picks a channel.
     */
    class ShareItemClickListener implements OnItemClickListener {
        String title, shareText, imgUri, ext, appDesc, weicoAppDesc, contentUrl, userid, para;
        int type;
        int iconResId;
        byte[] iconBuf;

        /**
         * @param title
         * @param shareText
         * @param imgUri
         * @param type
         *            1 图文分享 2 应用推荐
         * @param ext
         * @param appDesc
         * @param iconResId
         * @param iconBuf
         * @param weicoAppDesc
         * @param contentUrl
         * @param userid
         * @param para
         */
        public ShareItemClickListener(String title, String shareText, String imgUri, int type, String ext,
                String appDesc, int iconResId, byte[] iconBuf, String weicoAppDesc, String contentUrl, String userid,
                String para) {
            super();
            this.title = title;
            this.shareText = shareText;
            this.appDesc = appDesc;
            this.iconResId = iconResId;
            this.iconBuf = iconBuf;
            this.imgUri = imgUri;
            this.type = type;
            this.ext = ext;
            this.weicoAppDesc = weicoAppDesc;
            this.contentUrl = contentUrl;

            this.userid = userid;
            this.para = para;
        }

        /**
         * Each case first shares through the channel, then, if mCtx is set, fires an async report
         * with the device id and a fixed channel label.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ShareItem item = (ShareItem) parent.getItemAtPosition(position);
            ShareLog.v(TAG, "share item click : " + item.type);
            String imei = "";
            switch (item.type) {
            case 1:
                // buildStatString runs while the arguments are evaluated, so statString already
                // holds this channel's data when wxShare starts; a null ext is added as the text
                // "null".
                wxShare(title, shareText, imgUri, type, false, ext + SEP
                        + buildStatString("WeiXin", userid, para), appDesc, iconResId, iconBuf, contentUrl);
                if (mCtx != null) {
                    imei = IMEIUtil.getDeviceIdAndroidId(mCtx);
                    // shareText + "" turns a null shareText into "null" before it is encoded into
                    // the report URL.
                    GLRequestExecutor.doAsync(new GLRequest(getShareActionUrl(imei, "WX_FRIEND", shareText + "")));
                }
                break;
            case 2:
                wxShare(title, shareText, imgUri, type, true, ext + SEP
                        + buildStatString("PengYouQuan", userid, para), appDesc, iconResId, iconBuf, contentUrl);
                if (mCtx != null) {
                    imei = IMEIUtil.getDeviceIdAndroidId(mCtx);
                    GLRequestExecutor.doAsync(new GLRequest(getShareActionUrl(imei, "WX_TIMELINE", shareText + "")));
                }
                break;
            case 3:
                wbShare(title, shareText, imgUri, type, ext + SEP
                        + SdgShareApi.this.buildStatString("WeiBo", userid, para),
                        weicoAppDesc, appDesc, contentUrl);
                if (mCtx != null) {
                    imei = IMEIUtil.getDeviceIdAndroidId(mCtx);
                    GLRequestExecutor.doAsync(new GLRequest(getShareActionUrl(imei, "WB_FRIEND", shareText + "")));
                }
                break;
            }
        }
    }

    /**
     * Each message first dismisses any progress dialog still showing, so HANDLER_SHARE closes the
     * one shown by HANDLER_LOAD.
     */
    class ShareHandler extends Handler {
        ShareHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }

            switch (msg.what) {
            case HANDLER_LOAD:
                // Replaces mPd, so only the latest progress dialog is tracked for dismissal.
                mPd = new ProgressDialog(mCtx);
                mPd.setMessage(mCtx.getString(ResourceHelper.string2id(mCtx, "sharesdk_message_doing")));
                mPd.show();
                break;
            // Routes through the public showShareWindow, which posts a further HANDLER_SHARE_MSG
            // instead of building the window in this call.
            case HANDLER_SHARE:
                Share share = (Share) msg.obj;
                if (share != null) {
                    SdgShareApi.this.showShareWindow(share.shareText, share.imgUri, share.url);
                }
                break;
            // Always opens a type 1 window, with the url used as contentUrl.
            case HANDLER_SHARE_MSG:
                Share share1 = (Share) msg.obj;
                if (share1 != null) {
                    SdgShareApi.this.showShareWindowInternal(share1.shareText, share1.imgUri, 1, share1.url);
                }
                break;
            }

        }
    }

    /**
     * Payload carried in Message.obj between the public calls, the screenshot thread and
     * ShareHandler.
     */
    class Share {
        String shareText, imgUri, url;
    }
}
