// Stands in for the backend's legacy .ashx endpoints of the main app (ukey = owner id; {code:"1",message,result}).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Rows.*;
import static stubserver.StubServer.route;

final class LegacyApi {
    /** Points added by one daily sign-in. */
    private static final int SIGN_POINTS = 5;

    private LegacyApi() {
    }

    static void register() {
        route("api/get_lpxm.ashx", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : st().table("area")) out.add(row("xmid", num(a.get("id")), "xmmc", a.get("areaName")));
            return Reply.legacy(out);
        });
        route("api/get_ldbh.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            String xmid = empty(r.param("xmid")) ? str(o.get("areaId")) : r.param("xmid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : st().table("floor")) {
                if (!xmid.equals(estateOf(str(f.get("residentialId"))))) continue;
                long units = st().where("house", "floorId", f.get("id")).stream().map(h -> h.get("unitId")).distinct().count();
                out.add(row("xmid", num(xmid), "ldbh", num(f.get("id")), "unitcount", (int) units, "ldmc", f.get("floorName")));
            }
            return Reply.legacy(out);
        });
        route("Account/UserUpdate.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            if ("2".equals(r.param("resetStatus"))) {
                st().table("owner").remove(o);
                remove("room", x -> str(o.get("id")).equals(x.get("ownerUserId")));
            } else {
                for (String k : new String[]{"ldbh", "dybh", "xmid", "roomcode"}) if (r.param(k) != null) o.put(k, r.param(k));
            }
            return Reply.legacy(new ArrayList<>());
        });
        route("api/post_sign.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            String day = now().substring(0, 10);
            if (st().where("sign", "ownerId", o.get("id")).stream().anyMatch(s -> day.equals(s.get("day")))) return Reply.legacyFail("今天已签到");
            st().insert("sign", row("ownerId", o.get("id"), "day", day));
            o.put("integral", String.valueOf(num(o.get("integral")) + SIGN_POINTS));
            return Reply.legacy(Collections.singletonList(row("score", o.get("integral"))));
        });
        route("api/get_notice.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            String xmid = empty(r.param("xmid")) ? str(o.get("areaId")) : r.param("xmid");
            boolean onlyNew = "1".equals(r.param("checknew"));
            List<Map<String, Object>> rows = filter("notice", n -> inArea(n.get("areaId"), xmid) && !(onlyNew && pushed(n, o)));
            newestFirst(rows, "sendTime");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : range(rows, r.param("startindex"), r.param("endindex"))) {
                Map<String, Object> mark = st().where("noticeRead", "noticeId", n.get("id")).stream()
                        .filter(m -> str(o.get("id")).equals(m.get("ownerId"))).findFirst().orElse(null);
                out.add(row("noticeid", n.get("id"), "id", n.get("id"), "title", n.get("title"), "content", n.get("content"),
                        "pubdt_str", n.get("sendTime"), "author", n.get("optUser"), "xmid", xmid, "yzzh", o.get("username"),
                        "ifread", mark == null ? "0" : "1", "readtime_str", mark == null ? "" : mark.get("readTime")));
                if (onlyNew) st().insert("noticePush", row("noticeId", n.get("id"), "ownerId", o.get("id")));
            }
            return Reply.legacy(out);
        });

        route("api/get_noteType.ashx", r -> r.ownerByUkey() == null ? Reply.legacyFail("用户不存在") : Reply.legacy(st().table("noteType")));
        route("api/get_notelist.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            List<Map<String, Object>> rows = filter("note", n -> str(o.get("id")).equals(n.get("ownerId"))
                    && (empty(r.param("type")) || r.param("type").equals(n.get("cateid"))));
            newestFirst(rows, "notepubdtstr");
            return Reply.legacy(range(rows, r.param("startindex"), r.param("endindex")));
        });
        route("api/post_noteAdd.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            if (empty(r.param("notecontent"))) return Reply.legacyFail("请输入内容");
            Map<String, Object> type = st().find("noteType", "cateid", r.param("cateid"));
            if (type == null) return Reply.legacyFail("分类不存在");
            String id = st().nextId();
            st().insert("note", row("id", id, "noteid", id, "ownerId", o.get("id"), "cateid", type.get("cateid"), "catename", type.get("catename"),
                    "notetitle", "", "notecontent", r.param("notecontent"), "notepubdtstr", now(), "attachment", new ArrayList<>()));
            return Reply.legacy(Collections.singletonList(row("noteid", id)));
        });
        route("api/post_noteDelete.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            Map<String, Object> n = st().find("note", "noteid", r.param("id"));
            if (n == null || !str(o.get("id")).equals(n.get("ownerId"))) return Reply.legacyFail("记事不存在");
            st().table("note").remove(n);
            return Reply.legacy(new ArrayList<>());
        });

        route("api/get_linqbbstype.ashx", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : st().table("bbsBoard")) out.add(row("id", b.get("id"), "title", b.get("title"), "name", b.get("name")));
            return Reply.legacy(out);
        });
        route("api/get_linqbbs.ashx", r -> {
            Map<String, Object> me = r.ownerByUkey();
            boolean mine = "send".equals(r.param("mine"));
            List<Map<String, Object>> rows = filter("bbs", p -> (!mine || me != null && str(me.get("id")).equals(p.get("ownerId")))
                    && (empty(r.param("bordid")) || r.param("bordid").equals(p.get("bordid"))));
            newestFirst(rows, "pubdt_str");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : range(rows, r.param("startindex"), r.param("endindex"))) {
                Map<String, Object> board = st().find("bbsBoard", "id", p.get("bordid"));
                Map<String, Object> author = st().find("owner", "id", p.get("ownerId"));
                Map<String, Object> v = copy(p, "ownerId");
                String content = str(p.get("content"));
                v.put("summary", content.length() > 40 ? content.substring(0, 40) : content);
                v.put("bordname", board == null ? "" : board.get("title"));
                v.put("bordopt1", board == null ? "#999999" : board.get("opt1"));
                v.put("replycount", 0);
                v.put("replylist", new ArrayList<>());
                v.put("state", 0);
                if (empty(str(p.get("pic")))) v.remove("pic"); // a post without a photo has no pic, not ""
                if (author != null) {
                    v.put("publishermodel", row("yzxm", author.get("realname"), "tel", author.get("tel"),
                            "sex", author.get("gender"), "photo", author.get("avatar"), "state", 0));
                }
                out.add(v);
            }
            return Reply.legacy(out);
        });
        route("Linqbbs/view.aspx", r -> {
            Map<String, Object> p = st().find("bbs", "bbsid", r.param("id"));
            if (p == null) return Reply.legacyFail("帖子不存在");
            Map<String, Object> board = st().find("bbsBoard", "id", p.get("bordid"));
            Map<String, Object> author = st().find("owner", "id", p.get("ownerId"));
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + p.get("title") + "</h3><p>"
                    + (board == null ? "" : board.get("title")) + " · " + (author == null ? "" : author.get("realname")) + " · " + p.get("pubdt_str")
                    + "</p><p>" + p.get("content") + "</p>"
                    + (empty(str(p.get("pic"))) ? "" : "<img src='" + p.get("pic") + "' style='width:100%'>") + "</body></html>";
            return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        route("api/post_linqbbs_add.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            if (empty(r.param("content"))) return Reply.legacyFail("请输入内容");
            String board = r.param("bordid", "");
            if (!board.isEmpty() && st().find("bbsBoard", "id", board) == null) return Reply.legacyFail("版块不存在");
            String id = st().nextId();
            Map<String, Object> p = row("id", id, "bbsid", id, "ownerId", o.get("id"), "bordid", board, "title", r.param("title", ""),
                    "content", r.param("content"), "tag", "", "pubdt_str", now(), "pic", "");
            if (r.file("image") != null) p.put("pic", url(r, st().saveUpload(r.file("image"))));
            st().insert("bbs", p);
            return Reply.legacy(Collections.singletonList(row("targetid", id)));
        });
        route("Account/UserUpload.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            if (o == null) return Reply.legacyFail("用户不存在");
            for (String part : new String[]{"LinqBbsImg", "OrderEvaluateImg", "OrderRefundImg", "file"}) {
                if (r.file(part) == null) continue;
                String path = st().saveUpload(r.file(part));
                st().insert("attachment", row("targetid", r.param("targetid", ""), "kind", part, "ownerId", o.get("id"), "path", path));
                Map<String, Object> post = st().find("bbs", "bbsid", r.param("targetid"));
                if (post != null && empty(str(post.get("pic")))) post.put("pic", url(r, path));
                return Reply.legacy(Collections.singletonList(row("url", path)));
            }
            return Reply.legacyFail("请选择图片");
        });
    }

    private static boolean pushed(Map<String, Object> notice, Map<String, Object> owner) {
        return st().where("noticePush", "noticeId", notice.get("id")).stream().anyMatch(m -> str(owner.get("id")).equals(m.get("ownerId")));
    }

    /** The absolute address of an upload on the host the request came to. */
    private static String url(Request r, String path) {
        return "http://" + (r.host == null ? "127.0.0.1" : r.host) + "/" + path;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
