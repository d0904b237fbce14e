/*
 * Builds and sends xUtils HTTP requests from a RequestUrl and a list of Param values, then reports
 * the outcome through an HttpCallback. request turns the non-null params into either a multipart
 * body (when any value is a byte array) or one JSON body. It attaches a TLS socket factory when
 * getSSLContext can build one, and sends the request as GET or POST. Each xUtils outcome ends in
 * doCallback with "success" and the raw JSON text, or with "fail" and a fixed message.
 * HttpCallback then parses the text and swaps in the response's own "code" field, and on a
 * non-success code its "message" as well. The SSLContext is built once and kept in a static field
 * shared by all requests.
 */
package com.gartafen.quan.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.RequestUrl;
import com.gartafen.quan.core.Param;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {
    /**
     * Connect timeout in milliseconds (15 seconds); only the connect timeout is set from it.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Filled by the first successful getSSLContext call. It stays null while building fails, so
     * each request tries again.
     */
    private static SSLContext sslContext;

    /**
     * One instance keeps the code, text and parsed body of its latest doCallback; subclasses read
     * them in onResult.
     */
    public abstract static class HttpCallback {
        protected String result;
        protected String code;
        protected JSONObject data;

        /**
         * Normalizes code before onResult runs, so onResult sees the server's code. For example,
         * transport "success" with the body {"code":"E1","message":"bad"} leaves code "E1" and
         * result "bad".
         */
        public void doCallback(String code, String result) {
            this.result = result;
            this.code = code;
            getErrCode();
            onResult();
        }

        public abstract void onResult();

        /**
         * An empty JSONObject counts as not yet parsed, so empty or unparsable text is parsed
         * again on every call. Never returns null: empty or bad text yields an empty object.
         */
        public JSONObject parseData() {
            if (data == null || data.isEmpty()) {
                try {
                    if (TextUtils.isEmpty(result)) {
                        data = new JSONObject();
                    } else {
                        data = JSON.parseObject(result);
                    }
                } catch (Exception e) {
                    LogUtil.e("Parse json data error. result = " + result, e);
                    data = new JSONObject();
                }
            }
            return data;
        }

        /**
         * Only a "success" transport code is rewritten; "fail" passes through unchanged. A body
         * without a "code" key turns into "fail" while result keeps the raw text.
         */
        protected String getErrCode() {
            if (code != null && ("success".equals(code))) {
                if (data == null || data.isEmpty()) {
                    parseData();
                }

                // parseData always assigns data, so data is non-null here.
                if (data.containsKey("code")) {
                    code = data.getString("code");
                    if (!"success".equals(code)) {
                        result = data.getString("message");
                    }
                } else {
                    code = "fail";
                }
            }
            return code;
        }

        public String getResult() {
            return result;
        }

        /**
         * Runs getErrCode again. If the first pass left "success", the stored body is read again
         * with the same outcome, so the answer matches what onResult saw.
         */
        public boolean success() {
            String retCode = getErrCode();
            return retCode != null && "success".equals(retCode);
        }
    }

    /**
     * Returns the xUtils handle so callers can cancel; a cancel reaches onCancelled and ends in a
     * "fail" callback. A null params array and null values are skipped.
     */
    public static Callback.Cancelable request(final RequestUrl url, final HttpCallback callBack, Param... params) {
        RequestParams reqParams = new RequestParams(url.getUrl());
        reqParams.setConnectTimeout(TIME_OUT);
        reqParams.setMethod(url.isPost() ? HttpMethod.POST : HttpMethod.GET);
        JSONObject jsonParams = new JSONObject();
        boolean isMultipart = false;
        int len = params == null ? 0 : params.length;
        for (int i = 0; i < len; i++) {
            Param param = params[i];
            String key = param.getName();
            Object val = param.getValue();
            if (val != null) {
                // A byte array goes out as a JPEG file part under the param's name with a fixed
                // file name. A single byte array switches the whole request to multipart.
                if (val instanceof byte[]) {
                    reqParams.setMultipart(true);
                    reqParams.addBodyParameter(key, val, "image/jpeg", "temp.jpg");
                    isMultipart = true;
                } else {
                    jsonParams.put(key, val);
                }
            }
        }

        // With no non-byte values no body text is set. In multipart mode the other values become
        // string form fields; otherwise they go out together as one JSON object in the body.
        if (!jsonParams.isEmpty()) {
            if (isMultipart) {
                reqParams.setHeader("Content-Type", "image/jpeg");
                Set<String> keySet = jsonParams.keySet();
                for (String key : keySet) {
                    String value = jsonParams.getString(key);
                    reqParams.addBodyParameter(key, value);
                }
            } else {
                reqParams.setHeader("Content-Type", "text/html");
                reqParams.setBodyContent(jsonParams.toJSONString());
            }
        }

        if (x.isDebug()) {
            String format = "============================ REQ %s ========================================================\n%s";
            LogUtil.d(String.format(format, url.getMethod().toUpperCase(), reqParams.toString()));
        }

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (x.isDebug()) {
                    String format = "============================ RESP %s ========================================================\n%s";
                    LogUtil.d(String.format(format, url.getAction(), StringUtils.formatJson(result)));
                }
                // Only text wrapped in braces counts as a JSON reply. Anything else, including
                // null, a JSON array or an HTML error page, becomes "fail" with a fixed message.
                if (result != null && result.startsWith("{") && result.endsWith("}")) {
                    callBack.doCallback("success", result);
                } else {
                    callBack.doCallback("fail", "请求数据失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (x.isDebug()) {
                    LogUtil.e(String.format("Request fail. Action = %s", url.getAction()), ex);
                }
                // Network and HTTP errors all collapse to "fail" with one fixed message; details
                // of ex are only logged in debug builds.
                callBack.doCallback("fail", "发送请求错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (x.isDebug()) {
                    LogUtil.w(String.format("Request cancel. Action = %s", url.getAction()));
                }
                callBack.doCallback("fail", "请求取消发送");
            }

            @Override
            public void onFinished() {
            }
        };
        // Built from the application context. When it is null, the library's default trust setup
        // stays in place.
        SSLContext sslContext = getSSLContext(x.app());
        if (sslContext != null) {
            LogUtil.d("Set ssl socket factory.");
            reqParams.setSslSocketFactory(sslContext.getSocketFactory());
        }

        Callback.Cancelable cancelable;
        if (url.isPost()) {
            cancelable = x.http().post(reqParams, callback);
        } else {
            cancelable = x.http().get(reqParams, callback);
        }
        return cancelable;
    }

    /**
     * Trusts only the CA in a certificate bundled in the app assets. It loads the CA into an empty
     * key store of the default type, builds trust managers from that store and starts a TLS
     * context with no key managers and the default random source. Any failure is logged and
     * returns null without caching, so the next call tries again.
     */
    @Nullable
    public static SSLContext getSSLContext(Context context) {
        SSLContext resultContext;
        if (sslContext != null) {
            resultContext = sslContext;
        } else {
            try {
                // Load CAs from an InputStream
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                InputStream inputStream = context.getAssets().open("birddodo.crt");
                Certificate ca = certificateFactory.generateCertificate(inputStream);

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keystore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty store, which a KeyStore needs before
                // setCertificateEntry will accept entries.
                keystore.load(null, null);
                keystore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keystore);

                // Create an SSLContext that uses our TrustManager
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);
                resultContext = sslContext;
            } catch (Exception e) {
                LogUtil.e("初始化SSL context 失败.", e);
                resultContext = null;
            }
        }
        return resultContext;
    }
}
