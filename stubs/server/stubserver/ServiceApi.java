// Stands in for the backend's service-star contests (new and legacy .ashx), questionnaire and health-steward endpoints.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Rows.*;
import static stubserver.StubServer.route;

final class ServiceApi {
    private ServiceApi() {
    }

    static void register() {
        route("api/v1/star/list", r -> Reply.ok(contests(true, null)));
        route("api/v1/star/listHistory", r -> Reply.ok(State.page(contests(false, r.param("areaId")), r.param("page"), r.param("limit"))));
        route("api/v1/star/get", r -> {
            Map<String, Object> c = st().find("star", "id", r.param("id"));
            if (c == null) return Reply.fail("评选不存在");
            String flag = voted(c, r.owner()) ? "1" : "0";
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : candidates(c)) {
                Map<String, Object> v = copy(x);
                v.put("flag", flag);
                out.add(v);
            }
            return Reply.ok(out);
        });
        route("api/v1/star/vote", r -> {
            String error = vote(r.owner(), r.param("parentId"), r.param("id"));
            return error == null ? Reply.ok(null) : Reply.fail(error);
        });
        route("api/get_service-star.ashx", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : contests(num(r.param("status")) == 0, null)) {
                Map<String, Object> contest = st().find("star", "id", c.get("id"));
                for (Map<String, Object> x : candidates(contest)) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("ID", num(x.get("id")));
                    s.put("YGXM", x.get("name"));
                    s.put("Content", x.get("content"));
                    s.put("photo", str(x.get("photoPath")).replaceFirst("^https?://[^/]+/", ""));
                    s.put("voteNum", x.get("vote"));
                    s.put("YGID", num(x.get("userId")));
                    s.put("SeasonID", num(c.get("id")));
                    s.put("SeasonName", c.get("title"));
                    s.put("beginTime", c.get("startTime"));
                    s.put("endTime", c.get("endTime"));
                    s.put("Status", num(c.get("status")));
                    out.add(s);
                }
            }
            return Reply.legacy(range(out, r.param("startindex"), r.param("endindex")));
        });
        route("api/post_service-star-vote.ashx", r -> {
            String error = vote(r.ownerByUkey(), r.param("seasonId"), r.param("starId"));
            return error == null ? Reply.legacy(new ArrayList<>()) : Reply.legacyFail(error);
        });

        route("service/questionnaire/querymem", r -> {
            Map<String, Object> m = st().find("healthKeeper", "code", r.param("code"));
            Map<String, Object> out = m == null ? new LinkedHashMap<>() : copy(m, "code");
            out.put("resultCode", m == null ? "404" : "200");
            out.put("resultMsg", m == null ? "未找到健康管理师" : "success");
            return Reply.json(out);
        });

        route("api/v1/qs/page", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : filter("qs", q -> inArea(q.get("residentialId"), r.param("areaId")))) {
                out.add(survey(q, r.owner(), false));
            }
            newestFirst(out, "createTime");
            return Reply.ok(State.page(out, r.param("page"), r.param("limit")));
        });
        route("api/v1/qs/get", r -> {
            Map<String, Object> q = st().find("qs", "id", r.param("id"));
            return q == null ? Reply.fail("问卷不存在") : Reply.ok(survey(q, r.owner(), true));
        });
        route("api/v1/qs/vote", r -> {
            Map<String, Object> o = r.owner();
            Map<String, Object> q = st().find("qs", "id", r.param("qsId"));
            if (o == null) return Reply.fail("请先登录");
            if (q == null) return Reply.fail("问卷不存在");
            if (st().where("qsVote", "qsId", q.get("id")).stream().anyMatch(v -> str(o.get("id")).equals(v.get("ownerId")))) return Reply.fail("已投票");
            List<String> ids = Arrays.asList(r.param("options", "").split(","));
            List<Map<String, Object>> picked = new ArrayList<>();
            for (Map<String, Object> s : list(q.get("subjects"))) {
                for (Map<String, Object> opt : list(s.get("hkQsOptions"))) if (ids.contains(str(opt.get("id")))) picked.add(opt);
            }
            if (picked.isEmpty() || picked.size() < ids.size()) return Reply.fail("选项不存在");
            for (Map<String, Object> opt : picked) opt.put("ballotNum", String.valueOf(num(opt.get("ballotNum")) + 1));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("qsId", q.get("id"));
            v.put("ownerId", o.get("id"));
            v.put("options", r.param("options"));
            st().insert("qsVote", v);
            return Reply.ok(null);
        });
    }

    /** Contests without their candidates: running ones (end time not passed) or finished ones. */
    private static List<Map<String, Object>> contests(boolean running, String areaId) {
        String now = now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : filter("star", c -> (str(c.get("endTime")).compareTo(now) >= 0) == running
                && inArea(c.get("residentialId"), areaId))) {
            out.add(copy(c, "candidates"));
        }
        newestFirst(out, "startTime");
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object nested) {
        return nested instanceof List ? (List<Map<String, Object>>) nested : new ArrayList<>();
    }

    private static List<Map<String, Object>> candidates(Map<String, Object> contest) {
        return list(contest.get("candidates"));
    }

    private static boolean voted(Map<String, Object> contest, Map<String, Object> owner) {
        return owner != null && st().where("starVote", "parentId", contest.get("id")).stream()
                .anyMatch(v -> str(owner.get("id")).equals(v.get("ownerId")));
    }

    /** One vote per owner per contest; returns the refusal, or null when counted. */
    private static String vote(Map<String, Object> owner, String contestId, String candidateId) {
        if (owner == null) return "请先登录";
        Map<String, Object> c = st().find("star", "id", contestId);
        if (c == null) return "评选不存在";
        Map<String, Object> x = candidates(c).stream().filter(m -> str(m.get("id")).equals(candidateId)).findFirst().orElse(null);
        // the contest list (StarList2Fragment) votes with the contest's residential area in place of a candidate
        if (x == null && !str(c.get("residentialId")).equals(candidateId)) return "候选人不存在";
        if (voted(c, owner)) return "已投票";
        if (str(c.get("endTime")).compareTo(now()) < 0) return "评选已结束";
        if (x != null) x.put("vote", String.valueOf(num(x.get("vote")) + 1));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("parentId", c.get("id"));
        v.put("ownerId", owner.get("id"));
        v.put("candidateId", candidateId);
        st().insert("starVote", v);
        return null;
    }

    /** A questionnaire with the voter count and the owner's answered flag; with its subjects (and each subject's total) when asked. */
    private static Map<String, Object> survey(Map<String, Object> q, Map<String, Object> owner, boolean withSubjects) {
        Map<String, Object> v = copy(q, "subjects");
        List<Map<String, Object>> votes = st().where("qsVote", "qsId", q.get("id"));
        v.put("num", votes.size());
        v.put("flag", owner != null && votes.stream().anyMatch(x -> str(owner.get("id")).equals(x.get("ownerId"))) ? "1" : "0");
        if (withSubjects) {
            List<Map<String, Object>> subjects = new ArrayList<>();
            for (Map<String, Object> s : list(q.get("subjects"))) {
                Map<String, Object> sv = copy(s);
                sv.put("totalballotNum", String.valueOf(list(s.get("hkQsOptions")).stream().mapToInt(o -> num(o.get("ballotNum"))).sum()));
                subjects.add(sv);
            }
            v.put("subjects", subjects);
        }
        return v;
    }
}
