/*
 * Turns a Weibo-style API call into an HTTP request on a new background thread. request starts the
 * thread and calls send. send builds a form from the WeiboParameters and keeps only the path of
 * the given URL, appending it to Config.DOMAIN + "/weibo". It then sends either a GET with a query
 * string, a URL-encoded POST, or a multipart POST when an image is given. A status-200 body goes
 * to onComplete; any other status or any exception goes to onError.
 */
package com.belvatro.android.gt.sdk.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微博接口的请求，在工作线程执行，结果在主线程回调；请求发往设定的服务器（Config.DOMAIN + "/weibo"），
 * 错误时 WeiboException 的内容为回复的 JSON
 */
public class AsyncWebRunner {

    /**
     * Each request triggers exactly one of these two methods, and it always runs on the main
     * thread.
     */
    public interface RequestListener {
        void onComplete(String response);

        void onError(WeiboException e);
    }

    /**
     * Returns at once, and each call starts its own thread. Concurrent requests are not
     * serialized, so their listener calls may arrive in any order.
     */
    public void request(Context context, final String url, final WeiboParameters params, final Bitmap image,
            final String httpMethod, final RequestListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String body = null;
                WeiboException error = null;
                try {
                    body = send(url, params, image, httpMethod);
                } catch (WeiboException e) {
                    error = e;
                } catch (Exception e) {
                    // Any other failure, such as an I/O error, is wrapped here so the listener
                    // only ever sees WeiboException.
                    error = new WeiboException(e.toString());
                }
                // Copied into finals because the anonymous Runnable below can only capture
                // effectively final locals.
                final String response = body;
                final WeiboException failure = error;
                // A Handler on the main Looper moves the callback to the UI thread, whichever
                // thread ran send.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            listener.onComplete(response);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Keys are appended raw and only values pass through EncoderUtil.encode, so params a=1 and b=v
     * give "a=1&b=" followed by the encoded v.
     */
    private static String send(String url, WeiboParameters params, Bitmap image, String httpMethod) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            form.append(i == 0 ? "" : "&").append(params.getKey(i)).append('=').append(EncoderUtil.encode(params.getValue(i)));
        }
        // Scheme, host and query of the caller's URL are dropped. A URL with path /2/x.json goes
        // to Config.DOMAIN + "/weibo/2/x.json".
        String target = Config.DOMAIN + "/weibo" + new URL(url).getPath();
        // Any method other than exactly "POST" (case-sensitive) is sent as GET with the form in
        // the query string. An empty params list still appends a trailing "?".
        boolean post = "POST".equals(httpMethod);
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? target : target + "?" + form).openConnection();
        if (post) {
            conn.setDoOutput(true);
            OutputStream out;
            if (image == null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
            } else {
                // The boundary varies with the current millisecond. Multipart field values are
                // written without encoding.
                String boundary = "----gameplus" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                out = conn.getOutputStream();
                for (int i = 0; i < params.size(); i++) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.getKey(i)
                            + "\"\r\n\r\n" + params.getValue(i) + "\r\n").getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.png\""
                        + "\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                // The image is written at full PNG quality straight into the connection stream,
                // between its part header and the closing boundary.
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            out.close();
        }
        // For GET, this call is what actually sends the request; for POST, the body was already
        // written and closed above.
        int code = conn.getResponseCode();
        // Non-200 replies are read from the error stream, so their JSON body can become the
        // exception message.
        InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        in.close();
        // Only status 200 counts as success; other 2xx codes are raised as errors too.
        if (code != 200) {
            throw new WeiboException(buf.toString("UTF-8"));
        }
        return buf.toString("UTF-8");
    }
}
