// Stands in for the backend's reply envelopes (new {code,msg,data} and legacy {code,message,result}).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int status = 200;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "成功");
        m.put("data", data);
        return json(m);
    }

    public static Reply fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("msg", msg);
        return json(m);
    }

    public static Reply legacy(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "1");
        m.put("message", "成功");
        m.put("result", result);
        return json(m);
    }

    public static Reply legacyFail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "0");
        m.put("message", msg);
        return json(m);
    }

    public static Reply json(Object any) {
        return bytes("application/json; charset=utf-8", GSON.toJson(any).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(contentType, body);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
