// Stands in for the backend's database: tables of rows loaded from the seed files, plus uploaded files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Row values: every scalar is kept as a String (numbers without a trailing ".0"); nested objects and arrays stay maps and lists. */
public final class State {
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Paths whose next reply is cut short. */
    final Set<String> dropped = ConcurrentHashMap.newKeySet();
    private long lastId = 1000;

    static State load(File dir) throws IOException {
        State s = new State();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return s;
        Arrays.sort(files);
        for (File f : files) {
            try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                Map<String, Object> seed = new Gson().fromJson(in, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                for (Map.Entry<String, Object> e : seed.entrySet()) {
                    if (!(e.getValue() instanceof List)) continue; // e.g. a note on what the file stands in for
                    for (Object row : (List<?>) e.getValue()) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> r = (Map<String, Object>) strings(row);
                        s.table(e.getKey()).add(r);
                        try {
                            s.lastId = Math.max(s.lastId, Long.parseLong(String.valueOf(r.get("id"))));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
        }
        return s;
    }

    private static Object strings(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), strings(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(strings(o));
            return l;
        }
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return v == null ? null : String.valueOf(v);
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            Object v = row.get(key);
            if (v != null && value != null && String.valueOf(v).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public Map<String, Object> insert(String table, Map<String, Object> row) {
        if (row.get("id") == null) row.put("id", nextId());
        table(table).add(row);
        return row;
    }

    public static <T> List<T> page(List<T> rows, String page, String limit) {
        int p = parse(page, 1), n = parse(limit, 10);
        if (p < 1) p = 1;
        if (n < 1) n = 10;
        int from = (int) Math.min((long) (p - 1) * n, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + n, rows.size())));
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public synchronized String saveUpload(byte[] data) {
        String path = "upload/" + nextId() + ".jpg";
        uploads.put(path, data);
        return path;
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }
}
