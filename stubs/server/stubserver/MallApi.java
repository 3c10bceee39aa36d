// Stands in for the points-mall backend: categories, goods, pick-up addresses, owner points and redemptions.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ShopApi.db;
import static stubserver.ShopApi.mine;
import static stubserver.ShopApi.toInt;

/** Redemption history state: "0" 待发货 (stored on redemption), "1" 已兑换. Points goods status "1" = on offer. */
final class MallApi {
    static void register() {
        StubServer.route("api/mall/integral/find", r -> Reply.ok(ShopApi.sorted(db().table("integralCategory"), "orderNum")));
        StubServer.route("api/mall/integral/find_by_TypeId", r -> {
            String type = r.param("typeId", "0"), area = r.param("residentialId", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : db().where("integralGoods", "status", "1")) {
                if (!"0".equals(type) && !type.isEmpty() && !type.equals(g.get("categoryId"))) continue;
                if (!Rows.inArea(g.get("residentialId"), area)) continue;
                out.add(g);
            }
            return Reply.ok(out);
        });
        StubServer.route("api/mall/integral/find_by_id", r -> {
            Map<String, Object> g = db().find("integralGoods", "id", r.param("id"));
            return g == null ? Reply.fail("商品不存在") : Reply.ok(g);
        });
        StubServer.route("api/mall/integral/is_conversion_address", r -> Reply.ok(db().table("integralAddress")));
        StubServer.route("api/mall/integral/is_integral", mine((r, o) -> Reply.ok(String.valueOf(toInt(o.get("integral"), 0)))));
        StubServer.route("api/mall/integral/is_conversion_log", mine((r, o) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> h : db().where("integralLog", "ownerId", o.get("id"))) out.add(0, h);
            return Reply.ok(out);
        }));
        StubServer.route("api/mall/integral/is_collected", mine(MallApi::redeem));
    }

    private static Reply redeem(Request r, Map<String, Object> o) {
        Map<String, Object> g = db().find("integralGoods", "id", r.param("goodsId"));
        if (g == null || !"1".equals(g.get("status"))) return Reply.fail("商品不存在");
        Map<String, Object> address = db().find("integralAddress", "id", r.param("addressId"));
        if (address == null) return Reply.fail("请选择取货地址");
        int count = toInt(r.param("count"), 0);
        if (count < 1) return Reply.fail("数量不正确");
        if (count > toInt(g.get("stockNum"), 0)) return Reply.fail("库存不足");
        int cost = toInt(g.get("integral"), 0) * count, have = toInt(o.get("integral"), 0);
        if (have < cost) return Reply.fail("积分不足");
        o.put("integral", String.valueOf(have - cost));
        g.put("stockNum", String.valueOf(toInt(g.get("stockNum"), 0) - count));
        g.put("count", String.valueOf(toInt(g.get("count"), 0) + 1));
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("number", String.valueOf(count));
        h.put("goodsId", g.get("id"));
        h.put("goodsName", g.get("title"));
        h.put("residentialId", g.get("residentialId"));
        h.put("residentialName", g.get("residentialName"));
        h.put("ownerId", o.get("id"));
        h.put("ownerName", o.get("realname"));
        h.put("integral", String.valueOf(cost));
        h.put("createTime", ShopApi.now());
        h.put("addressId", address.get("id"));
        h.put("address", address.get("address"));
        h.put("remark", "");
        h.put("state", "0");
        h.put("picPath", g.get("picPath"));
        h.put("conversionTime", "");
        db().insert("integralLog", h);
        return Reply.ok(h.get("id"));
    }
}
