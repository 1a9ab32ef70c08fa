/*
 * Blocking HTTP helpers built on Apache HttpClient. doGet and doPost each create their own
 * DefaultHttpClient through getHttpClient and shut its connection manager down afterwards, so no
 * connections or client-side cookies carry over between calls. The session travels only through a
 * MyCookie, whose first cookie is sent as a MELSARIX_KA header and which doPost refreshes from
 * Set-Cookie on a 200 reply. Non-200 replies become a BaseData JSON string with status "-1", so
 * callers can parse every result the same way. Downloads use a client with a far longer read
 * timeout and stream the body to a file.
 */
package com.melsarix.ka.android.util;

import android.util.Log;

import com.google.gson.Gson;
import com.melsarix.ka.android.base.domain.BaseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * Connection timeout in milliseconds, which is 5 s.
     */
    private static final int TIME_OUT = 5000;// 请求超时
    /**
     * Socket read timeout in milliseconds; download clients multiply it by 100, giving 3,000,000
     * ms, or 50 minutes.
     */
    private static final int READ_OUT = 30000;// 读取超时
    /**
     * Socket buffer size in bytes, passed to the connection parameters.
     */
    private static final int BUFFER_SIZE = 8129;

    public static String doGet(String url) {
        return doGet(url, null);
    }

    /**
     * Resolves to the three-argument overload with a null cookie, so no Cookie header is sent and
     * no response cookie is kept.
     */
    public static String doPost(String url, Map<String, String> params)
            throws Exception {
        return doPost(url, params, null);
    }

    /**
     * Sends params as a URL-encoded UTF-8 form, or as a multipart body when files is non-null.
     * Returns the response body on 200 and a BaseData JSON error string otherwise. Any exception
     * is printed and rethrown after the client is shut down.
     */
    public static String doPost(String url, Map<String, String> params, Map<String, File> files,
            MyCookie cookie) throws Exception {
        String rtnStr = "{}";
        HttpClient httpClient = null;
        try {
            httpClient = getHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // A "systime" entry holding the current epoch milliseconds is always added; a caller's
            // map is changed in place, and a null map is replaced by a new one.
            if (params != null) {
                params.put("systime", "" + System.currentTimeMillis());
            } else {
                params = new HashMap<String, String>();
                params.put("systime", "" + System.currentTimeMillis());
            }

            // Each file part takes its MIME type from the file's extension, falling back to
            // ContentType.DEFAULT_BINARY when none is known, and its file name from
            // File.getName(); text parameters follow as UTF-8 plain-text parts.
            if (files != null) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                Iterator<Entry<String, File>> iteratorFile = files
                        .entrySet().iterator();
                while (iteratorFile.hasNext()) {
                    Entry<String, File> entry = iteratorFile.next();
                    String mimeType = FileUtils.getMimeType(entry.getValue()
                            .getPath());
                    final ContentType fileContentType = mimeType != null ? ContentType
                            .create(mimeType) : ContentType.DEFAULT_BINARY;
                    builder.addBinaryBody(entry.getKey(), entry.getValue(),
                            fileContentType, entry.getValue().getName());
                }
                if (params != null) {
                    Iterator<Entry<String, String>> iteratorStr = params
                            .entrySet().iterator();
                    while (iteratorStr.hasNext()) {
                        Entry<String, String> entry = iteratorStr.next();
                        String value = entry.getValue();
                        final ContentType textType = ContentType.TEXT_PLAIN
                                .withCharset("UTF-8");
                        builder.addTextBody(entry.getKey(), value, textType);
                    }
                }
                HttpEntity entity = builder.build();
                // Copies the entity's Content-Type, which carries the multipart boundary, onto the
                // request.
                httpPost.addHeader(entity.getContentType());
                httpPost.setEntity(entity);

            } else {
                httpPost.setEntity(new UrlEncodedFormEntity(MapUtils
                        .converMapToNameValues(params), "UTF-8"));
            }

            // Only the first cookie's value is sent, and only when the store holds at least one
            // non-null cookie; a MyCookie with an empty store sends nothing.
            if (cookie != null
                    && cookie.getUserCookie() != null
                    && cookie.getUserCookie().getCookies() != null
                    && cookie.getUserCookie().getCookies().size() >= 1
                    && cookie.getUserCookie().getCookies().get(0) != null) {
                httpPost.setHeader("Cookie", "MELSARIX_KA="
                        + cookie.getUserCookie().getCookies().get(0).getValue());
            }
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Response cookies are read only on a 200 reply, so an error status keeps the old
                // session value.
                if (cookie != null) {
                    parseCookie(httpResponse, cookie);
                }

                rtnStr = EntityUtils.toString(httpResponse.getEntity());

            } else {
                // A 404 reply, for example, yields JSON with status "-1", null data and message
                // "请求异常[404]".
                BaseData data = new BaseData();
                data.setData(null);
                data.setMessage("请求异常[" + httpResponse.getStatusLine().getStatusCode()
                        + "]");
                data.setStatus("-1");
                Log.i("httputils =", "" + data);
                rtnStr = new Gson().toJson(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception ignored) {
                }
            }
        }

        return rtnStr;
    }

    public static String doPost(String url, Map<String, String> params,
            MyCookie cookie) throws Exception {
        return doPost(url, params, null, cookie);
    }

    /**
     * Scans every Set-Cookie header, splitting it on ';' and each piece on '='. For
     * "MELSARIX_KA=abc; Path=/" the name is MELSARIX_KA and the value "abc", and that value
     * replaces the MyCookie's store with a new store holding just that cookie.
     */
    private static void parseCookie(HttpResponse response, MyCookie cookie) {
        Header[] headers = response.getHeaders("Set-Cookie");

        if (headers != null) {

            for (int i = 0; i < headers.length; i++) {
                String[] cookievalues = headers[i].getValue().split(";");
                for (int j = 0; j < cookievalues.length; j++) {
                    String name = cookievalues[j].split("=")[0].trim();
                    String value = "";
                    if (cookievalues[j].split("=").length > 1) {
                        value = cookievalues[j].split("=")[1].trim();
                    }

                    if ("MELSARIX_KA".equals(name)) {
                        BasicCookieStore cookies = new BasicCookieStore();
                        BasicClientCookie cookieT = new BasicClientCookie("MELSARIX_KA", value);

                        cookies.addCookie(cookieT);
                        cookie.setUserCookie(cookies);

                        // The break leaves only the inner loop, so a later Set-Cookie header with
                        // the same name replaces the store again and the last one wins.
                        break;
                    }

                }

            }
        }

    }

    /**
     * Unlike doPost, exceptions are printed and swallowed, so a network failure returns null,
     * while a non-200 status still yields the BaseData error JSON built through JSONUtils. Cookies
     * are sent but never read back.
     */
    public static String doGet(String url, MyCookie cookie) {
        String rtnStr = null;
        HttpClient httpClient = null;
        try {
            httpClient = getHttpClient();

            HttpGet httpGet = new HttpGet(url);
            // A non-null cookie must hold at least one stored cookie, because its first value is
            // read without the checks doPost makes.
            if (cookie != null) {
                httpGet.setHeader("Cookie", "MELSARIX_KA="
                        + cookie.getUserCookie().getCookies().get(0).getValue());
            }
            HttpResponse httpResponse = httpClient.execute(httpGet);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                rtnStr = EntityUtils.toString(httpResponse.getEntity());
            } else {
                BaseData data = new BaseData();
                data.setData(null);
                data.setMessage("请求异常[" + httpResponse.getStatusLine().getStatusCode()
                        + "]");
                data.setStatus("-1");
                rtnStr = JSONUtils.toJson(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception ignored) {

                }
            }
        }
        return rtnStr;
    }

    /**
     * Uses the download client with the long read timeout and returns the raw response body
     * stream, or null on a non-200 status or any exception. The caller owns the stream and must
     * close it.
     */
    public static InputStream getHttpInputStream(String url) {
        InputStream in = null;
        try {
            HttpClient httpClient = getHttpClient(true);

            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = httpClient.execute(httpGet);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                in = httpResponse.getEntity().getContent();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getHttpInputStream url ", url);
        }
        return in;
    }

    /**
     * Copies the stream to fileName in 1 KB chunks and returns true once it ends. A null stream
     * makes the first read throw, which is caught, so the result is false; the output file has
     * already been created by then and stays empty.
     */
    public static boolean downLoadAndSaveFile(String url, String fileName) {

        InputStream _is = null;
        FileOutputStream _fos = null;
        try {

            _is = getHttpInputStream(url);
            _fos = new FileOutputStream(new File(fileName));
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = _is.read(buffer)) != -1) {
                _fos.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.getStackTrace();
            Log.e("downLoadBanner fail", "" + e.getMessage());
        } finally {
            try {
                if (_is != null) {
					_is.close();
				}
                if (_fos != null) {
					_fos.close();
				}
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    /**
     * Performs the same copy as downLoadAndSaveFile, but returns the written File on success and
     * null on any failure.
     */
    public static File downLoadAndSaveFileToFile(String url, String fileName) {
        File file = new File(fileName);
        InputStream _is = null;
        FileOutputStream _fos = null;
        try {

            _is = getHttpInputStream(url);
            _fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = _is.read(buffer)) != -1) {
                _fos.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.getStackTrace();
            Log.e("downLoadBanner fail", "" + e.getMessage());
        } finally {
            try {
                if (_is != null) {
					_is.close();
				}
                if (_fos != null) {
					_fos.close();
				}
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    private static HttpClient getHttpClient() {
        return getHttpClient(false);
    }

    /**
     * Builds a fresh client on each call with a 5 s connect timeout and a 30 s read timeout (50
     * minutes when isDownload). It also turns TCP_NODELAY on, follows redirects and sends a fixed
     * desktop-browser user agent.
     */
    private static HttpClient getHttpClient(boolean isDownload) {
        HttpParams httpParams = new BasicHttpParams();
        // 设置请求超时
        HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
        // 读取超时
        HttpConnectionParams.setSoTimeout(httpParams, isDownload ? READ_OUT * 100
                : READ_OUT);
        // 设置输出缓存大小
        HttpConnectionParams.setSocketBufferSize(httpParams, BUFFER_SIZE);
        // socket立马返回数据, 以降低网络延时
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // 开启转向往后退
        HttpClientParams.setRedirecting(httpParams, true);
        String userAgent = "Mozilla/5.0 (Windows; U; " +
                "Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
        // 设置客户端的cookie策略
        httpParams.setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.BEST_MATCH);
        // This second COOKIE_POLICY assignment replaces the BEST_MATCH value set just above, so
        // clients run with BROWSER_COMPATIBILITY.
        httpParams.setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置user agent
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        return new DefaultHttpClient(httpParams);
    }
}
