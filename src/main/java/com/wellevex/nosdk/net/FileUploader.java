/*
 * Uploads one file with OkHttp as a multipart form, with extra params as text fields and headers
 * as given, and reports through a Listener. Progress comes from wrapping the file body in
 * ProgressRequestBody. Success or failure comes from the asynchronous call's callback on OkHttp's
 * thread.
 */
package com.wellevex.nosdk.net;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a file as multipart form data (the params as form fields, the file under the given field
 * and name), reporting the file's bytes as they are written. An answer other than 2xx fails with
 * the HTTP code and the answer's body; a transport error fails with -1.
 */
public final class FileUploader {

    /**
     * One shared client serves every upload, so connections and threads are pooled. Writes and
     * reads may each stall up to 60 s before the call fails.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private FileUploader() {
    }

    public static void upload(String url, String fieldName, File file, String fileName, Map<String, String> headers,
                              Map<String, Object> params, final Listener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" rather than failing.
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        body.addFormDataPart(fieldName, fileName, new ProgressRequestBody(fileBody, listener::onProgress));
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value for the same name, so each key appears once.
                request.header(entry.getKey(), entry.getValue());
            }
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.getMessage() may be null, and String.valueOf turns that into the text "null".
                listener.onFailed(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string before the status is checked, so both
                // callbacks get the server's text. An absent body gives an empty string.
                String content = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    listener.onSuccess(content);
                } else {
                    listener.onFailed(response.code(), content);
                }
            }
        });
    }

    public interface Listener {
        void onProgress(long writtenPart, long totalWritten, long totalLength);

        void onSuccess(String content);

        void onFailed(int code, String message);
    }
}
