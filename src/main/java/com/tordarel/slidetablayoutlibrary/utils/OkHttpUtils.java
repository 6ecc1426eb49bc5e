/*
 * Builds one HTTP request per instance through chained calls and sends it asynchronously through a
 * single OkHttpClient shared by all instances. The order is url, then any addHeader, addParam or
 * addParamForm calls, then get or post to build the request, then async. Headers are applied only
 * in async, so they may be added after get or post. get sends only the addParamForm values, as
 * query parameters, and post sends only the addParam values. The answer goes to the ICallBack:
 * onSuccessful with the body for a 2xx status, onFailure otherwise.
 */
package com.tordarel.slidetablayoutlibrary.utils;

import com.alibaba.fastjson.JSONObject;
import com.tordarel.slidetablayoutlibrary.interfaces.http.ICallBack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the plug-in API (DevUtils.apiHost() + path): headers, form (query) parameters, a
 * JSON body of the addParam values for POST, and an asynchronous answer on OkHttp's thread.
 */
public class OkHttpUtils {
    /**
     * One client serves every request, so all requests share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> formParams = new LinkedHashMap<>();
    private Request.Builder request;

    public static OkHttpUtils builder() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String path) {
        // The path is joined to the host by plain concatenation, with no slash added between them.
        this.url = DevUtils.getInstance().apiHost() + path;
        return this;
    }

    public OkHttpUtils addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public OkHttpUtils removeHeader(String key) {
        headers.remove(key);
        return this;
    }

    public OkHttpUtils addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public OkHttpUtils addParamForm(String key, String value) {
        // A null value is stored as an empty string, so the query parameter is still sent.
        formParams.put(key, value == null ? "" : value);
        return this;
    }

    public OkHttpUtils get() {
        // url must have been called before get, since HttpUrl.get needs a complete URL to parse.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : formParams.entrySet()) httpUrl.addQueryParameter(e.getKey(), e.getValue());
        request = new Request.Builder().url(httpUrl.build()).get();
        return this;
    }

    /** @param isJsonPost true sends the addParam values as a JSON object, false as a form. */
    public OkHttpUtils post(boolean isJsonPost) {
        RequestBody body;
        if (isJsonPost) {
            body = RequestBody.create(JSON_TYPE, new JSONObject(params).toJSONString());
        } else {
            okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
            // Each value goes through String.valueOf, so a null becomes the text null and a number
            // its decimal form.
            for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
            body = form.build();
        }
        request = new Request.Builder().url(url).post(body);
        return this;
    }

    public void async(final ICallBack callBack) {
        // header replaces an earlier value of the same name, and the map's insertion order decides
        // the order in which headers are set.
        for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), e.getValue());
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so error responses still pass
                // their text on.
                String body = response.body().string();
                if (response.isSuccessful()) callBack.onSuccessful(call, body);
                else callBack.onFailure(call, response.code() + " " + body);
            }
        });
    }
}
