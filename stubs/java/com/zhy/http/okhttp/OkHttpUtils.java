/* Stand-in for the unserved com.zhy.http.okhttp library, over OkHttp 3. */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.*;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private HttpUrl.Builder url;
    private Map<String, String> params;

    public static OkHttpUtils get() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = HttpUrl.get(url).newBuilder();
        return this;
    }

    public OkHttpUtils params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public OkHttpUtils build() {
        params.forEach(url::addQueryParameter);
        return this;
    }

    /**
     * Unlike the library, whose execute also calls the callback's onBefore and onAfter around the
     * request, this stub reports only onError or onResponse.
     */
    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    String body = r.body().string();
                    main.post(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
