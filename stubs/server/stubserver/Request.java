// Stands in for the backend's view of one HTTP request: path, query/form/multipart parameters, token owner.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {
    public final String method, path, host;
    private final HttpExchange ex;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    Request(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        host = ex.getRequestHeaders().getFirst("Host");
        // the raw request target: "//api/x" must not be read as an authority
        String raw = ex.getRequestURI().toString();
        int q = raw.indexOf('?');
        String query = q < 0 ? null : raw.substring(q + 1);
        if (q >= 0) raw = raw.substring(0, q);
        if (raw.startsWith("http://") || raw.startsWith("https://")) {
            int s = raw.indexOf('/', raw.indexOf("//") + 2);
            raw = s < 0 ? "" : raw.substring(s);
        }
        path = normalise(decode(raw.replace("+", "%2B")));
        form(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    static String normalise(String p) {
        p = p.trim().replaceAll("/+", "/");
        return p.startsWith("/") ? p.substring(1) : p;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** The file name a multipart part was sent with, or null. */
    public String fileName(String name) {
        return fileNames.get(name);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public Map<String, Object> owner() {
        String token = header("Authorization");
        return token == null ? null : StubServer.state().find("owner", "token", token);
    }

    public Map<String, Object> ownerByUkey() {
        String id = param("ukey", param("uKey"));
        return id == null ? null : StubServer.state().find("owner", "id", id);
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            String k = decode(e < 0 ? pair : pair.substring(0, e));
            if (!k.isEmpty()) params.putIfAbsent(k, e < 0 ? "" : decode(pair.substring(e + 1)));
        }
    }

    private void multipart(byte[] body, String type) {
        String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // the CRLF before the delimiter
                byte[] data = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String name = attr(head, "name");
                if (name != null) {
                    files.putIfAbsent(name, data);
                    String fileName = attr(head, "filename");
                    if (fileName == null) params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
                    else fileNames.putIfAbsent(name, fileName);
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
