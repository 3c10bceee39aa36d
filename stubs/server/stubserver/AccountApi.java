// Stands in for the backend's account, owner, room, area and family endpoints (login, register, captcha, update check).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Rows.*;
import static stubserver.StubServer.route;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Seven-segment masks of the digits 0-9 (bits: top, upper right, lower right, bottom, lower left, upper left, middle). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private AccountApi() {
    }

    static void register() {
        route("api/v1/login", r -> {
            Map<String, Object> o = st().find("owner", "username", r.param("username"));
            if (o == null) return Reply.fail("用户不存在");
            if (!str(o.get("password")).equals(r.param("password"))) return Reply.fail("密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            o.put("token", token);
            return Reply.ok(token);
        });
        route("api/v1/register", r -> {
            String phone = r.param("username"), pwd = r.param("password");
            if (!phone(phone)) return Reply.fail("请输入11位手机号");
            if (st().find("owner", "username", phone) != null) return Reply.fail("该手机号已注册");
            if (empty(pwd)) return Reply.fail("请输入密码");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("username", phone);
            o.put("tel", phone);
            o.put("password", pwd);
            o.put("realname", "");
            o.put("gender", "");
            o.put("email", "");
            o.put("avatar", "");
            o.put("areaId", "");
            o.put("integral", "0");
            o.put("advMoney", "0");
            o.put("ownerType", "0");
            st().insert("owner", o);
            return Reply.ok(null);
        });
        route("api/v1/registration", r -> Reply.bytes("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                + "<h3>用户注册服务协议</h3><p>注册即表示您同意使用本小区物业服务平台，并对账户下的操作负责。</p></body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        route("api/validatecode.aspx", r -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            Map<String, Object> c = st().insert("captcha", new LinkedHashMap<>());
            c.put("code", code);
            return Reply.bytes("image/png", captcha(code)).header("Set-Cookie", "ASP.NET_SessionId=" + c.get("id") + "; path=/");
        });
        route("api/post_sendSMS.ashx", r -> {
            String tel = r.param("tel");
            if (!phone(tel)) return Reply.legacyFail("请输入11位手机号");
            Matcher m = Pattern.compile("ASP.NET_SessionId=([^;]+)").matcher(str(r.header("Cookie")));
            Map<String, Object> c = m.find() ? st().find("captcha", "id", m.group(1)) : null;
            if (c == null || !str(c.get("code")).equalsIgnoreCase(str(r.param("code")).trim())) return Reply.legacyFail("图形验证码错误");
            st().table("captcha").remove(c);
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("tel", tel);
            sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.put("time", now());
            st().insert("sms", sms);
            return Reply.legacy(new ArrayList<>());
        });
        route("api/v1/edition/find", r -> {
            Map<String, Object> e = new LinkedHashMap<>(st().table("edition").get(0));
            e.put("versionCode", num(e.get("versionCode")));
            e.put("forced", num(e.get("forced")));
            return Reply.ok(e);
        });
        route("api/v1/owner/find", r -> {
            Map<String, Object> o = r.owner();
            return o == null ? Reply.fail("请先登录") : Reply.ok(view(o));
        });
        route("api/v1/owner/edit", r -> {
            Map<String, Object> o = st().find("owner", "id", r.param("id", r.param("Id")));
            if (o == null) return Reply.fail("用户不存在");
            String tel = r.param("tel");
            if (tel != null && !phone(tel)) return Reply.fail("请输入11位手机号");
            for (String k : new String[]{"realname", "tel", "email", "gender"}) if (r.param(k) != null) o.put(k, r.param(k));
            String type = r.param("ownerType");
            if (member(o) && ("1".equals(type) || "2".equals(type))) o.put("ownerType", type);
            return Reply.ok(null);
        });
        route("api/v1/reset_pwd", r -> {
            Map<String, Object> o = st().find("owner", "id", r.param("id"));
            if (o == null) return Reply.fail("用户不存在");
            if (!str(o.get("password")).equals(r.param("oldPwd"))) return Reply.fail("原密码错误");
            if (empty(r.param("newPwd"))) return Reply.fail("请输入新密码");
            o.put("password", r.param("newPwd"));
            return Reply.ok(null);
        });
        route("api/v1/owner/upload_avatar", r -> {
            Map<String, Object> o = st().find("owner", "id", r.param("id"));
            if (o == null) return Reply.fail("用户不存在");
            if (r.file("file") == null) return Reply.fail("请选择图片");
            o.put("avatar", st().saveUpload(r.file("file")));
            return Reply.ok(o.get("avatar"));
        });
        route("api/v1/owner/find_room", r -> {
            Map<String, Object> o = r.owner();
            if (o == null) return Reply.fail("请先登录");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> room : st().where("room", "ownerUserId", o.get("id"))) out.add(roomView(room));
            return Reply.ok(out);
        });
        route("api/v1/owner/edit_room", r -> {
            Map<String, Object> o = r.owner();
            if (o == null) return Reply.fail("请先登录");
            List<Map<String, Object>> rooms = st().where("room", "ownerUserId", o.get("id"));
            if (rooms.stream().noneMatch(x -> str(x.get("houseId")).equals(r.param("roomId")))) return Reply.fail("未绑定该房间");
            for (Map<String, Object> x : rooms) x.put("acquiescence", str(x.get("houseId")).equals(r.param("roomId")) ? "1" : "0");
            return Reply.ok(null);
        });
        route("api/v1/area/find_residentia", r -> Reply.ok(empty(r.param("id"))
                ? st().table("residential") : st().where("residential", "areaId", r.param("id"))));
        route("api/v1/area/find_floor", r -> Reply.ok(st().where("floor", "residentialId", r.param("id"))));
        route("api/v1/area/find_house", r -> Reply.ok(st().where("house", "floorId", r.param("floorId"))));
        route("api/v1/area/binding", r -> {
            Map<String, Object> o = st().find("owner", "id", r.param("ownerId"));
            if (o == null) return Reply.fail("用户不存在");
            if (st().find("house", "id", r.param("roomId")) == null) return Reply.fail("房间不存在");
            if (!phone(r.param("tel"))) return Reply.fail("请输入11位手机号");
            List<Map<String, Object>> rooms = st().where("room", "ownerUserId", o.get("id"));
            if (rooms.stream().anyMatch(x -> str(x.get("houseId")).equals(r.param("roomId")))) return Reply.fail("已绑定该房间");
            bind(o.get("id"), r.param("roomId"), rooms.isEmpty(), str(o.get("realname")), r.param("tel"));
            return Reply.ok(null);
        });
        route("api/v1/owner/find_tenant", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : st().where("owner", "roomId", r.param("roomId"))) if (member(o)) out.add(view(o));
            return Reply.ok(out);
        });
        route("api/v1/owner/delete", r -> {
            Map<String, Object> o = st().find("owner", "id", r.param("id"));
            if (o == null) return Reply.fail("成员不存在");
            if (!member(o)) return Reply.fail("不能删除业主");
            st().table("owner").remove(o);
            remove("room", x -> str(x.get("ownerUserId")).equals(str(o.get("id"))));
            return Reply.ok(null);
        });
        route("api/v1/owner/add", r -> {
            String type = r.param("ownerType"), tel = r.param("tel"), houseId = r.param("roomId");
            if (!"1".equals(type) && !"2".equals(type)) return Reply.fail("请选择业主类型");
            if (empty(r.param("realname"))) return Reply.fail("请输入姓名");
            if (!phone(tel)) return Reply.fail("请输入11位手机号");
            if (st().find("owner", "username", tel) != null) return Reply.fail("该手机号已注册");
            Map<String, Object> house = st().find("house", "id", houseId);
            if (house == null) return Reply.fail("房间不存在");
            Map<String, Object> floor = st().find("floor", "id", house.get("floorId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("username", tel);
            m.put("tel", tel);
            m.put("password", r.param("password", ""));
            m.put("realname", r.param("realname"));
            m.put("gender", r.param("gender", ""));
            m.put("email", "");
            m.put("avatar", "");
            m.put("areaId", str(estateOf(str(floor.get("residentialId")))));
            m.put("integral", "0");
            m.put("advMoney", "0");
            m.put("ownerType", type);
            m.put("roomId", houseId);
            st().insert("owner", m);
            Map<String, Object> head = r.owner() != null ? r.owner() : m;
            bind(m.get("id"), houseId, true, str(head.get("realname")), str(head.get("tel")));
            return Reply.ok(m.get("id"));
        });
    }

    /** Family members are tenants ("1") and relatives ("2"). */
    static boolean member(Map<String, Object> o) {
        return "1".equals(o.get("ownerType")) || "2".equals(o.get("ownerType"));
    }

    private static void bind(Object ownerId, String houseId, boolean isDefault, String ownerName, String ownerMobile) {
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("ownerUserId", str(ownerId));
        room.put("houseId", houseId);
        room.put("acquiescence", isDefault ? "1" : "0");
        room.put("ownerName", ownerName);
        room.put("ownerMobile", ownerMobile);
        st().insert("room", room);
    }

    /** A binding joined with its house, building and residential area, as find_room replies it. */
    static Map<String, Object> roomView(Map<String, Object> room) {
        Map<String, Object> house = st().find("house", "id", room.get("houseId"));
        Map<String, Object> floor = st().find("floor", "id", house.get("floorId"));
        Map<String, Object> area = st().find("residential", "id", floor.get("residentialId"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", room.get("id"));
        v.put("ownerUserId", room.get("ownerUserId"));
        v.put("areaId", area.get("id"));
        v.put("areaName", area.get("residentialName"));
        v.put("floorId", floor.get("id"));
        v.put("floorName", floor.get("floorName"));
        v.put("floorNumId", house.get("floorNumId"));
        v.put("floorNumName", house.get("floorNumName"));
        v.put("unitId", house.get("unitId"));
        v.put("unitName", house.get("unitName"));
        v.put("houseId", house.get("id"));
        v.put("houseName", house.get("houseName"));
        v.put("acquiescence", str(room.get("acquiescence")));
        v.put("ownerName", str(room.get("ownerName")));
        v.put("ownerMobile", str(room.get("ownerMobile")));
        return v;
    }

    /** A PNG of the code's digits drawn as seven-segment figures (no fonts needed). */
    private static byte[] captcha(String code) throws Exception {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x2D5AA0));
        int[][] seg = {{2, 0, 12, 3}, {13, 2, 3, 14}, {13, 18, 3, 14}, {2, 31, 12, 3}, {0, 18, 3, 14}, {0, 2, 3, 14}, {2, 16, 12, 3}};
        for (int i = 0; i < code.length(); i++) {
            int mask = SEGMENTS[code.charAt(i) - '0'], x = 10 + i * 22, y = 3 + RANDOM.nextInt(3);
            for (int s = 0; s < 7; s++) if ((mask >> s & 1) != 0) g.fillRect(x + seg[s][0], y + seg[s][1], seg[s][2], seg[s][3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
