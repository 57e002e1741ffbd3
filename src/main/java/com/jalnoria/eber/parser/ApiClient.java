package com.jalnoria.eber.parser;

import android.content.Context;

import com.jalnoria.eber.util.Logger;
import com.queencar.users.R;

import h.b0;
import h.n;
import h.v;
import h.w;
import h.x;

import j.m;
import j.p.b.k;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Builds Retrofit clients and request bodies for the app's own server; the shared client is
 * created lazily and reused.
 */
public class ApiClient {
    public static final String logTag = "a";
    private static v jsonMediaType = v.d("placeholder/*");
    private static v multipartMediaType = v.d("multipart/form-data");
    private static m retrofitClient = null;
    private static String baseUrl = "https://app.example/";

    public static m getRetrofit() {
        n dispatcher;
        dispatcher = new n();
        // The dispatcher is limited to one request per host, so calls through the shared client to
        // the same host run one at a time.
        dispatcher.j(1);
        if (retrofitClient == null) {
            x.b_2 client = new x().x();
            // Timeouts are set to 60 seconds for connect and 50 seconds each for read and write.
            client.c(60, TimeUnit.SECONDS).e(50, TimeUnit.SECONDS).f(50, TimeUnit.SECONDS).d(dispatcher);
            retrofitClient = new m.b_2()
                    .f(client.a()).a(k.d())
                    .a(j.p.a.a_2.d())
                    .b(baseUrl)
                    .d();
        }
        return retrofitClient;
    }

    public static b0 toJsonBody(JSONObject jsonObject) {
        return b0.d(multipartMediaType, jsonObject.toString());
    }

    public static w.b_2 createFilePart(Context context, String fileUri, String partName) {
        // If fileUri is null the exception is logged and file stays null, which is then passed on
        // to the request body.
        File file = null;
        try {
            file = new File(fileUri);
        } catch (NullPointerException e) {
            Logger.e(logTag, e);
        }
        b0 requestFile = b0.c(jsonMediaType, file);
        return w.b_2.c(partName, context.getResources().getString(R.string.app_name), requestFile);
    }

    public static b0 toTextBody(Object value) {
        return b0.d(multipartMediaType, String.valueOf(value));
    }

    /**
     * Returns false when the URL is unchanged; otherwise clears the shared client so the next
     * getRetrofit uses the new base URL.
     */
    public static boolean updateBaseUrl(String newUrl) {
        if (baseUrl != null && baseUrl.equals(newUrl))
            return false;

        baseUrl = newUrl;
        retrofitClient = null;

        return true;
    }

    /**
     * Makes a new client for any host, with the same timeouts but without the one-per-host
     * dispatcher of the shared client.
     */
    public m createRetrofit(String baseUrl) {
        x.b_2 client = new x().x();
        client.c(60, TimeUnit.SECONDS)
                .e(50, TimeUnit.SECONDS)
                .f(50, TimeUnit.SECONDS);
        return new m.b_2()
                .f(client.a())
                .a(j.p.a.a_2.d())
                .b(baseUrl)
                .d();
    }
}
