// Stands in for the backend's notice, slide, repair, complaint, culture and phone-book endpoints.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Rows.*;
import static stubserver.StubServer.route;

final class CommunityApi {
    private CommunityApi() {
    }

    static void register() {
        route("api/v1/notice/find", r -> {
            String userId = r.param("userId", r.owner() == null ? null : str(r.owner().get("id")));
            List<Map<String, Object>> rows = filter("notice", n -> inArea(n.get("areaId"), r.param("areaId")) && contains(n.get("title"), r.param("title")));
            newestFirst(rows, "sendTime");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : State.page(rows, r.param("page"), r.param("limit"))) {
                Map<String, Object> v = copy(n);
                v.put("recordStatus", read(n, userId) ? "1" : "0");
                v.put("areaName", areaName(n.get("areaId")));
                out.add(v);
            }
            return Reply.ok(out);
        });
        route("api/v1/notice/find_by_id", r -> {
            Map<String, Object> n = st().find("notice", "id", r.param("id"));
            if (n == null) return Reply.fail("公告不存在");
            String userId = r.param("userId", r.owner() == null ? null : str(r.owner().get("id")));
            if (userId != null && !read(n, userId)) {
                Map<String, Object> mark = new LinkedHashMap<>();
                mark.put("noticeId", n.get("id"));
                mark.put("ownerId", userId);
                mark.put("readTime", now());
                st().insert("noticeRead", mark);
            }
            return Reply.ok(n);
        });
        route("api/v1/notice/find_unread_sum", r -> Reply.ok(filter("notice",
                n -> inArea(n.get("areaId"), r.param("areaId")) && !read(n, r.param("userId"))).size()));

        route("api/v1/rchart/find", r -> {
            List<Map<String, Object>> rows = filter("rchart", s -> inArea(s.get("areaId"), r.param("areaId")) && contains(s.get("title"), r.param("title")));
            rows.sort(Comparator.comparingInt(s -> num(s.get("sortIndex"))));
            return Reply.ok(State.page(rows, r.param("page"), r.param("limit")));
        });
        route("api/v1/rchart/click-save", r -> {
            Map<String, Object> s = st().find("rchart", "id", r.param("id"));
            if (s == null) return Reply.fail("轮播图不存在");
            s.put("clicks", String.valueOf(num(s.get("clicks")) + Math.max(num(r.param("clicks", "1")), 1)));
            return Reply.ok(null);
        });
        route("api/v1/rchart/find_by_id", r -> {
            Map<String, Object> s = st().find("rchart", "id", r.param("id"));
            return s == null ? Reply.fail("轮播图不存在") : Reply.ok(s);
        });
        route("api/v1/rchart/find_by_rchart", r -> st().table("repairPrice").isEmpty()
                ? Reply.fail("暂无维修价目图") : Reply.ok(st().table("repairPrice").get(0)));
        route("api/v1/compensation", r -> {
            StringBuilder html = new StringBuilder("<html><body><h3>物业公司有偿服务明细及标准</h3>");
            for (Map<String, Object> p : st().table("repairPrice")) {
                html.append("<p>").append(p.get("title")).append("</p><img src='/").append(p.get("url")).append("' style='width:100%'>");
            }
            return Reply.bytes("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });

        records("repairs", "repairsStatus", "repairsContent", "title", "2", "3");
        records("caa", "caaStatus", "caaContent", "caaTitle", "1", "2");

        route("api/v1/cultureCategory/find", r -> Reply.ok(st().where("cultureCategory", "status", "1")));
        route("api/v1/culture/find", r -> {
            List<Map<String, Object>> rows = filter("culture", c -> inArea(c.get("areaId"), r.param("areaId"))
                    && (empty(r.param("categoryId")) || r.param("categoryId").equals(c.get("categoryId")))
                    && contains(c.get("title"), r.param("conditions")));
            newestFirst(rows, "createTime");
            return Reply.ok(State.page(rows, r.param("page"), r.param("limit")));
        });
        route("api/v1/phone-book/find", r -> Reply.ok(State.page(filter("phoneBook",
                p -> inArea(p.get("areaId"), r.param("areaId")) && contains(p.get("contactName"), r.param("title"))),
                r.param("page"), r.param("limit"))));
    }

    private static boolean read(Map<String, Object> notice, String userId) {
        return userId != null && st().where("noticeRead", "noticeId", notice.get("id")).stream()
                .anyMatch(m -> userId.equals(m.get("ownerId")));
    }

    private static String areaName(Object areaId) {
        Map<String, Object> a = st().find("area", "id", areaId);
        if (a != null) return str(a.get("areaName"));
        Map<String, Object> res = st().find("residential", "id", areaId);
        return res == null ? "" : str(res.get("residentialName"));
    }

    /**
     * Repairs and complaints: save (owner from the token), upload a photo onto picPath (other files are kept
     * off it), the token owner's records newest first, one record, and a rating that moves the record from the
     * replied status to rated.
     */
    private static void records(String table, String statusKey, String contentKey, String titleParam, String rateable, String rated) {
        String base = "api/v1/" + table + "/";
        route(base + "save", r -> {
            if (empty(r.param(contentKey))) return Reply.fail("请填写内容");
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"repairsType", "repairsContent", "caaTitle", "caaContent", "caaType",
                    "ownerName", "ownerTel", "ownerAddr", "areaId", "areaName"}) {
                if (r.param(k) != null) row.put(k, r.param(k));
            }
            row.put("ownerId", r.owner() != null ? str(r.owner().get("id")) : r.param("ownerId", ""));
            row.put(statusKey, "0");
            row.put("createTime", now());
            row.put("picPath", "");
            row.put("rate", "0");
            row.put("price", "0");
            return Reply.ok(st().insert(table, row).get("id"));
        });
        route(base + "upload", r -> {
            Map<String, Object> row = st().find(table, "id", r.param("id"));
            if (row == null) return Reply.fail("记录不存在");
            if (r.file("file") == null) return Reply.fail("请选择图片");
            String path = st().saveUpload(r.file("file"));
            // a recording is kept but is no photo of the record
            if (!str(r.fileName("file")).toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) return Reply.ok(path);
            row.put("picPath", empty(str(row.get("picPath"))) ? path : row.get("picPath") + "," + path);
            return Reply.ok(path);
        });
        route(base + "find", r -> {
            Map<String, Object> o = r.owner();
            if (o == null) return Reply.fail("请先登录");
            List<Map<String, Object>> rows = filter(table, x -> str(o.get("id")).equals(x.get("ownerId"))
                    && contains(str(x.get("caaTitle")) + x.get(contentKey), r.param(titleParam)));
            newestFirst(rows, "createTime");
            return Reply.ok(State.page(rows, r.param("page"), r.param("limit")));
        });
        route(base + "find_by_id", r -> {
            Map<String, Object> row = st().find(table, "id", r.param("id"));
            return row == null ? Reply.fail("记录不存在") : Reply.ok(row);
        });
        route(base + "score", r -> {
            Map<String, Object> row = st().find(table, "id", r.param("id"));
            if (row == null) return Reply.fail("记录不存在");
            if (!rateable.equals(row.get(statusKey))) return Reply.fail(rated.equals(row.get(statusKey)) ? "已评价" : "当前状态不能评价");
            row.put("rate", String.valueOf(num(r.param("rate"))));
            row.put("rateContent", r.param("rateContent", ""));
            row.put("rateTime", r.param("rateTime", now()));
            row.put(statusKey, rated);
            return Reply.ok(null);
        });
    }
}
