/*
 * Sends GET and POST requests through one shared static AsyncHttpClient. Each call first refreshes
 * the Authorization header from the stored Owner, then adds the path to BASE_URL. Because the
 * header lives on the shared client, it stays in force for every later request until the next
 * setToken call.
 */
package com.android.wxf.sanjian.async;

import android.content.Context;

import com.android.wxf.sanjian.BuildConfig;
import com.android.wxf.sanjian.data.model.Owner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Requests to the app server; paths are relative to BuildConfig.BASE_URL.
 */
public class AsyncHttpHelper {

    /**
     * Created once per process. Headers added to it apply to all requests it sends afterwards,
     * from any screen.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // The library hands one HttpContext to every request; requests running at once then
            // overwrite each other's connection in it ("Connection has been shut down").
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
        // The token is read again before every request, so a login or logout between calls takes
        // effect at once.
        setToken();
        client.get(getUrl(path), params, handler);
    }

    public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
        setToken();
        client.post(getUrl(path), params, handler);
    }

    private static String getUrl(String path) {
        // Only one leading slash is removed, so "/api/x" becomes BASE_URL + "api/x" and "//x"
        // still keeps one slash.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return BuildConfig.BASE_URL + path;
    }

    /**
     * Several calls send no owner id; the server knows the owner by this token.
     */
    private static void setToken() {
        Owner owner = Owner.getOwnerFromDb();
        if (owner != null && owner.token != null) {
            client.addHeader("Authorization", owner.token);
        } else {
            // With no owner or no token, the header is dropped, so a token from an earlier login
            // is not sent again.
            client.removeHeader("Authorization");
        }
    }
}
