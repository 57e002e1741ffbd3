/*
 * Builds the Retrofit instances used for network calls and the request bodies passed to them.
 * getRetrofit keeps one shared instance for the current base URL. updateBaseUrl discards that
 * instance so the next getRetrofit call rebuilds it against the new URL. createRetrofit instead
 * builds a fresh, uncached instance for any URL it is given. The static helpers wrap a JSON
 * object, a plain value or a file into OkHttp bodies for the ApiService endpoints.
 */
package com.jalnoria.eber.parser;

import android.content.Context;

import com.jalnoria.eber.util.Logger;
import com.queencar.users.R;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    public static final String logTag = "a";
    private static MediaType fileMediaType = MediaType.parse("placeholder/*");
    private static MediaType multipartMediaType = MediaType.parse("multipart/form-data");
    private static Retrofit retrofitClient = null;
    private static String baseUrl = "https://app.example/";

    public static Retrofit getRetrofit() {
        Dispatcher dispatcher = new Dispatcher();
        // The shared client runs at most one request per host at a time, and further calls to the
        // same host wait in the dispatcher's queue.
        dispatcher.setMaxRequestsPerHost(1);
        if (retrofitClient == null) {
            OkHttpClient.Builder client = new OkHttpClient().newBuilder();
            client.connectTimeout(60, TimeUnit.SECONDS).readTimeout(50, TimeUnit.SECONDS).writeTimeout(50, TimeUnit.SECONDS).dispatcher(dispatcher);
            // Scalars is added before Gson, so endpoints declared as String or primitives are read
            // as plain text and everything else as JSON.
            retrofitClient = new Retrofit.Builder()
                    .client(client.build()).addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }
        return retrofitClient;
    }

    public static RequestBody toJsonBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    public static MultipartBody.Part createFilePart(Context context, String fileUri, String partName) {
        File file = null;
        try {
            file = new File(fileUri);
        } catch (NullPointerException e) {
            Logger.e(logTag, e);
        }
        RequestBody requestFile = RequestBody.create(fileMediaType, file);
        // The uploaded filename is the app name string resource, not the file's own name, and
        // partName is the form field the server reads.
        return MultipartBody.Part.createFormData(partName, context.getResources().getString(R.string.app_name), requestFile);
    }

    public static RequestBody toTextBody(Object value) {
        // Each value is sent as text via String.valueOf, so a null value becomes the text "null".
        return RequestBody.create(multipartMediaType, String.valueOf(value));
    }

    public static boolean updateBaseUrl(String newUrl) {
        // Example: calling with the current URL returns false and keeps the cached client, while
        // any other URL, including null, replaces it and returns true.
        if (baseUrl != null && baseUrl.equals(newUrl))
            return false;

        baseUrl = newUrl;
        retrofitClient = null;

        return true;
    }

    public Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        client.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }
}
