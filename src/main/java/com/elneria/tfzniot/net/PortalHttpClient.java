package com.elneria.tfzniot.net;

import com.elneria.tfzniot.logic.RequestResultCallback;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.RequestException;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Runs the cloud HTTP calls synchronously on the caller's (worker) thread. */
public class PortalHttpClient {
    private static PortalHttpClient instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized PortalHttpClient getInstance() {
        if (instance == null) {
            instance = new PortalHttpClient();
        }
        return instance;
    }

    /** Cancels the calls in flight (a progress dialog was dismissed); the client stays usable. */
    public void shutdown() {
        client.dispatcher().cancelAll();
    }

    /**
     * POSTs jsonBody to url (GET when isGet) with contentType, null meaning JSON. A 2xx reply goes to
     * cb.onSuccess(body); any other status or I/O failure to cb.onFail(RequestException).
     * pairs is not sent: every request builds its body as JSON and passes null here.
     */
    public void callAction(String jsonBody, List<NameValuePair> pairs, String url, boolean isGet,
                           RequestResultCallback cb, String contentType) {
        Constants c = Constants.getInstance();
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(c.connTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(c.soTimeout, TimeUnit.MILLISECONDS)
                .build();
        String body;
        RequestException failure = null;
        try {
            Request.Builder rb = new Request.Builder().url(url);
            if (!isGet) {
                MediaType type = MediaType.parse(contentType == null ? "application/json; charset=utf-8" : contentType);
                rb.post(RequestBody.create(type, jsonBody == null ? "" : jsonBody));
            }
            try (Response resp = timed.newCall(rb.build()).execute()) {
                body = resp.body() == null ? "" : resp.body().string();
                if (!resp.isSuccessful()) {
                    failure = new RequestException(resp.code(), resp.message());
                }
            }
        } catch (IOException | RuntimeException e) { // RuntimeException: a null or malformed url
            body = null;
            failure = new RequestException(0, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        if (failure != null) {
            cb.onFail(failure);
        } else {
            cb.onSuccess(body);
        }
    }
}
