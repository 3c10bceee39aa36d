// Stands in for the backend's shared queries over the in-memory tables (areas, paging, ordering).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Rows {
    private Rows() {
    }

    static State st() {
        return StubServer.state();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static int num(Object v) {
        try {
            return (int) Math.round(Double.parseDouble(str(v).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean phone(String s) {
        return s != null && s.matches("\\d{11}");
    }

    /** A copy of the row without the named keys. */
    static Map<String, Object> copy(Map<String, Object> row, String... drop) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        for (String k : drop) m.remove(k);
        return m;
    }

    /** An owner as the app sees it: no password, no token. */
    static Map<String, Object> view(Map<String, Object> owner) {
        return copy(owner, "password", "token");
    }

    static List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> p) {
        return st().table(table).stream().filter(p).collect(Collectors.toList());
    }

    /** The estate ("area") a residential area belongs to, or null. */
    static String estateOf(String residentialId) {
        Map<String, Object> r = st().find("residential", "id", residentialId);
        return r == null ? null : str(r.get("areaId"));
    }

    /** Whether a row kept for rowArea (an estate or a residential area) belongs to the asked area; no area asks for all. */
    static boolean inArea(Object rowArea, String areaId) {
        if (empty(areaId)) return true;
        String a = str(rowArea);
        return a.equals(areaId) || a.equals(estateOf(areaId)) || areaId.equals(estateOf(a));
    }

    static boolean contains(Object field, String text) {
        return empty(text) || str(field).contains(text.trim());
    }

    /** Newest first by the given time column, then by id. */
    static void newestFirst(List<Map<String, Object>> rows, String timeKey) {
        rows.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get(timeKey)))
                .thenComparingLong(m -> (long) num(m.get("id"))).reversed());
    }

    /** Legacy paging: rows startindex..endindex, 1-based and inclusive (a start of 0 counts as 1). */
    static <T> List<T> range(List<T> rows, String start, String end) {
        int from = Math.max(num(start), 1) - 1, to = empty(end) ? rows.size() : num(end);
        from = Math.min(from, rows.size());
        return new ArrayList<>(rows.subList(from, Math.max(from, Math.min(to, rows.size()))));
    }

    static void remove(String table, Predicate<Map<String, Object>> p) {
        st().table(table).removeIf(p);
    }
}
