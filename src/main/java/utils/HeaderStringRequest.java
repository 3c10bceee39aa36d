/*
 * Volley string request that sends a token as the raw Authorization header. It always decodes the
 * body as UTF-8, ignoring any charset named in the response headers. The four-argument constructor
 * is a GET shorthand.
 */
package utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 带 Authorization 头的字符串请求，返回内容按 UTF-8 解码
 */
public class HeaderStringRequest extends StringRequest {

    private String token;

    public HeaderStringRequest(int method, String url, String token, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.token = token;
    }

    /**
     * GET 请求
     */
    public HeaderStringRequest(String url, String token, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        this(Method.GET, url, token, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call; a null token sends no Authorization header at all, not
        // an empty one.
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("Authorization", token);
        }
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // UTF-8 is always available in Java, so the catch only satisfies the checked exception
            // and falls back to the platform default charset.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache entries still follow the response's own cache headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
