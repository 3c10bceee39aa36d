// Stands in for the shop backend: goods, categories, banners, favourites, cart, delivery addresses and orders.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Order status codes: 0 待付款, 1 待发货, 2 待收货, 3 待评价, 4 已完成, 5 已取消.
 * add_order → 0; payment (api/order/pay_notify) 0 → 1; shipping is done by the shop, not through
 * the app; confirm_receipt 2 → 3; evaluation_order 3 → 4; cancel_order 0 → 5; a refund request
 * (post_OrderRefund.ashx) 1–4 → 6 退款中.
 * Goods status "1" = on sale; category status "0" = shown.
 */
final class ShopApi {
    interface OwnerHandler {
        Reply handle(Request r, Map<String, Object> owner) throws Exception;
    }

    static void register() {
        StubServer.route("api/v1/rchart/find_mall_rchart", r ->
                Reply.ok(State.page(sorted(Rows.filter("mallBanner", b -> Rows.inArea(b.get("residentialId"), r.param("areaId"))), "sortIndex"),
                        r.param("page"), r.param("limit"))));
        StubServer.route("api/v1/mallCategory/find", r ->
                Reply.ok(State.page(sorted(db().where("mallCategory", "status", "0"), "orderNum"), r.param("page"), r.param("limit"))));
        StubServer.route("api/v1/mallGoods/find", r -> goods(r, null));
        StubServer.route("api/v1/mallGoods/find_hot", r -> goods(r, "热销"));
        StubServer.route("api/v1/mallGoods/find_new", r -> goods(r, "新品"));
        StubServer.route("api/v1/mallGoods/find_recommend", r -> goods(r, "推荐"));
        StubServer.route("api/v1/mallGoods/find_by_id", ShopApi::goodsById);

        StubServer.route("api/v1/mallCollect/add_collect", mine(ShopApi::addCollect));
        StubServer.route("api/v1/mallCollect/cancel_collect", mine((r, o) -> {
            db().table("mallCollect").removeAll(collects(o, r.param("goodsId")));
            return Reply.ok(null);
        }));
        StubServer.route("api/v1/mallCollect/find_by_user_id", mine(ShopApi::collectList));

        StubServer.route("api/v1/mallCart/add_cart", mine(ShopApi::addCart));
        StubServer.route("api/v1/mallCart/delete_cart", mine((r, o) -> {
            List<String> ids = Arrays.asList(r.param("ids", "").split(","));
            db().table("mallCart").removeIf(c -> o.get("id").equals(c.get("ownerId")) && ids.contains(String.valueOf(c.get("id"))));
            return Reply.ok(null);
        }));
        StubServer.route("api/v1/mallCart/find_by_user_id", mine(ShopApi::cartList));

        StubServer.route("api/v1/mallOwnerDelivery/find_default_by_userId", mine((r, o) -> {
            for (Map<String, Object> d : db().where("mallDelivery", "ownerId", o.get("id"))) {
                if ("1".equals(d.get("addrType"))) return Reply.ok(d);
            }
            return Reply.ok(null);
        }));
        StubServer.route("api/v1/mallOwnerDelivery/find_by_userId", mine((r, o) -> Reply.ok(db().where("mallDelivery", "ownerId", o.get("id")))));
        StubServer.route("api/v1/mallOwnerDelivery/save", mine(ShopApi::saveDelivery));
        StubServer.route("api/v1/mallOwnerDelivery/edit", mine(ShopApi::saveDelivery));
        StubServer.route("api/v1/mallOwnerDelivery/edit_Default", mine((r, o) -> {
            Map<String, Object> d = owned("mallDelivery", o, r.param("id"));
            if (d == null) return Reply.fail("地址不存在");
            makeDefault(o, d);
            return Reply.ok(null);
        }));
        StubServer.route("api/v1/mallOwnerDelivery/delete", mine((r, o) -> {
            Map<String, Object> d = owned("mallDelivery", o, r.param("id"));
            if (d == null) return Reply.fail("地址不存在");
            db().table("mallDelivery").remove(d);
            List<Map<String, Object>> rest = db().where("mallDelivery", "ownerId", o.get("id"));
            if ("1".equals(d.get("addrType")) && !rest.isEmpty()) makeDefault(o, rest.get(0));
            return Reply.ok(null);
        }));

        StubServer.route("api/v1/mallOrder/add_order", mine(ShopApi::addOrder));
        StubServer.route("api/v1/mallOrder/find_by_user_id", mine((r, o) -> {
            String status = r.param("status", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> order : db().where("mallOrder", "ownerId", o.get("id"))) {
                if (status.isEmpty() || toInt(status, -1) == toInt(order.get("status"), -2)) out.add(0, order);
            }
            return Reply.ok(State.page(out, r.param("page"), r.param("limit")));
        }));
        StubServer.route("api/v1/mallOrder/cancel_order", mine((r, o) -> move(r, o, "0", "5", "只有待付款的订单可以取消")));
        StubServer.route("api/v1/mallOrder/confirm_receipt", mine((r, o) -> move(r, o, "2", "3", "订单还未发货")));
        StubServer.route("api/v1/mallOrder/remind_delivery", mine((r, o) -> {
            Map<String, Object> order = owned("mallOrder", o, r.param("id"));
            if (order == null) return Reply.fail("订单不存在");
            if (!"1".equals(order.get("status"))) return Reply.fail("订单不是待发货状态");
            if (!"true".equals(order.get("canRemind"))) return Reply.fail("已提醒商家发货，请耐心等待");
            order.put("canRemind", "false");
            order.put("remindTime", now());
            return Reply.ok(null);
        }));
        StubServer.route("api/v1/mallOrder/evaluation_order", ShopApi::evaluate);
        StubServer.route("api/mall/post_OrderRefund.ashx", r -> {
            Map<String, Object> o = r.ownerByUkey();
            Map<String, Object> order = o == null ? null : owned("mallOrder", o, r.param("OrderID"));
            if (order == null) return Reply.legacyFail("订单不存在");
            int status = toInt(order.get("status"), -1);
            if (status < 1 || status > 4) return Reply.legacyFail("该订单不能申请退款");
            order.put("status", "6");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("orderId", order.get("id"));
            row.put("ownerId", o.get("id"));
            row.put("content", r.param("Contents", ""));
            row.put("amount", r.param("amount", ""));
            row.put("createTime", now());
            return Reply.legacy(Collections.singletonList(idOnly(db().insert("mallRefund", row))));
        });
    }

    // ---- goods

    private static Reply goods(Request r, String tag) {
        String area = r.param("residentialId", ""), category = r.param("categoryId", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : db().table("mallGoods")) {
            if (!Rows.inArea(g.get("residentialId"), area)) continue;
            if (!category.isEmpty() && !category.equals(g.get("categoryId"))) continue;
            if (tag != null && !("1".equals(g.get("status")) && String.valueOf(g.get("goodsTag")).contains(tag))) continue;
            out.add(g);
        }
        return Reply.ok(State.page(out, r.param("page"), r.param("limit")));
    }

    private static Reply goodsById(Request r) {
        Map<String, Object> g = db().find("mallGoods", "id", r.param("id"));
        if (g == null) return Reply.fail("商品不存在");
        Map<String, Object> out = new LinkedHashMap<>(g);
        Map<String, Object> o = r.owner();
        out.put("collectStatus", o != null && !collects(o, g.get("id")).isEmpty() ? "1" : "0");
        return Reply.ok(out);
    }

    // ---- favourites

    private static List<Map<String, Object>> collects(Map<String, Object> o, Object goodsId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : db().where("mallCollect", "ownerId", o.get("id"))) {
            if (String.valueOf(goodsId).equals(c.get("goodsId"))) out.add(c);
        }
        return out;
    }

    private static Reply addCollect(Request r, Map<String, Object> o) {
        Map<String, Object> g = db().find("mallGoods", "id", r.param("goodsId"));
        if (g == null) return Reply.fail("商品不存在");
        if (collects(o, g.get("id")).isEmpty()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ownerId", o.get("id"));
            row.put("goodsId", g.get("id"));
            row.put("collectTime", now());
            db().insert("mallCollect", row);
        }
        return Reply.ok(null);
    }

    private static Reply collectList(Request r, Map<String, Object> o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : db().where("mallCollect", "ownerId", o.get("id"))) {
            Map<String, Object> g = db().find("mallGoods", "id", c.get("goodsId"));
            if (g == null) continue;
            Map<String, Object> row = pick(g, "id", "productCode", "title", "picPath", "defaultPicPath", "marketPrice", "remark", "stockNum", "status");
            row.put("collectTime", c.get("collectTime"));
            out.add(0, row);
        }
        return Reply.ok(State.page(out, r.param("page"), r.param("limit")));
    }

    // ---- cart

    private static Reply addCart(Request r, Map<String, Object> o) {
        Map<String, Object> g = db().find("mallGoods", "id", r.param("goodsId"));
        if (g == null) return Reply.fail("商品不存在");
        if (!"1".equals(g.get("status"))) return Reply.fail("商品已下架");
        int num = toInt(r.param("num"), 0);
        if (num < 1) return Reply.fail("数量不正确");
        Map<String, Object> cart = null;
        for (Map<String, Object> c : db().where("mallCart", "ownerId", o.get("id"))) {
            if (g.get("id").equals(c.get("goodsId"))) cart = c;
        }
        if (cart != null && "1".equals(r.param("type"))) num += toInt(cart.get("num"), 0);
        if (num > toInt(g.get("stockNum"), 0)) return Reply.fail("库存不足");
        if (cart == null) {
            cart = new LinkedHashMap<>();
            cart.put("ownerId", o.get("id"));
            cart.put("goodsId", g.get("id"));
            cart.put("joinTime", now());
            db().insert("mallCart", cart);
        }
        cart.put("num", String.valueOf(num));
        return Reply.ok(null);
    }

    private static Reply cartList(Request r, Map<String, Object> o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : db().where("mallCart", "ownerId", o.get("id"))) {
            Map<String, Object> g = db().find("mallGoods", "id", c.get("goodsId"));
            if (g == null) continue;
            Map<String, Object> row = pick(g, "title", "productCode", "defaultPicPath", "picPath", "stockNum", "marketPrice", "status", "expressFee");
            row.put("id", c.get("id"));
            row.put("goodsId", g.get("id"));
            row.put("ownerUserId", o.get("id"));
            row.put("num", c.get("num"));
            row.put("joinTime", c.get("joinTime"));
            out.add(0, row);
        }
        return Reply.ok(State.page(out, r.param("page"), r.param("limit")));
    }

    // ---- delivery addresses (one default per owner: addrType "1")

    private static Reply saveDelivery(Request r, Map<String, Object> o) {
        String name = r.param("deliveryName", "").trim(), tel = r.param("tel", "").trim(), addr = r.param("userAddr", "").trim();
        if (name.isEmpty() || tel.isEmpty() || addr.isEmpty()) return Reply.fail("请填写完整的收货信息");
        Map<String, Object> d;
        if (r.path.endsWith("edit")) {
            d = owned("mallDelivery", o, r.param("id"));
            if (d == null) return Reply.fail("地址不存在");
        } else {
            d = new LinkedHashMap<>();
            d.put("ownerId", o.get("id"));
            d.put("addrType", "0");
            d.put("createTime", now());
            db().insert("mallDelivery", d);
        }
        d.put("deliveryName", name);
        d.put("tel", tel);
        d.put("userAddr", addr);
        boolean hasDefault = false;
        for (Map<String, Object> x : db().where("mallDelivery", "ownerId", o.get("id"))) hasDefault |= "1".equals(x.get("addrType"));
        if (!hasDefault || "1".equals(r.param("addrType"))) makeDefault(o, d);
        return Reply.ok(d.get("id"));
    }

    private static void makeDefault(Map<String, Object> o, Map<String, Object> d) {
        for (Map<String, Object> x : db().where("mallDelivery", "ownerId", o.get("id"))) x.put("addrType", x == d ? "1" : "0");
    }

    // ---- orders

    private static Reply addOrder(Request r, Map<String, Object> o) {
        Map<String, Object> d = owned("mallDelivery", o, r.param("deliveryId"));
        if (d == null) return Reply.fail("请先添加收货地址");
        Map<String, Object> wanted;
        try {
            wanted = new Gson().fromJson(r.param("idAndNum", ""), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            wanted = null;
        }
        if (wanted == null || wanted.isEmpty()) return Reply.fail("请选择商品");
        for (Map.Entry<String, Object> e : wanted.entrySet()) {
            Map<String, Object> g = db().find("mallGoods", "id", e.getKey());
            int num = toInt(e.getValue(), 0);
            if (g == null || !"1".equals(g.get("status"))) return Reply.fail("商品已下架");
            if (num < 1) return Reply.fail("数量不正确");
            if (num > toInt(g.get("stockNum"), 0)) return Reply.fail(g.get("title") + " 库存不足");
        }
        String id = db().nextId();
        BigDecimal total = BigDecimal.ZERO, fee = BigDecimal.ZERO;
        int sum = 0;
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> first = null;
        for (Map.Entry<String, Object> e : wanted.entrySet()) {
            Map<String, Object> g = db().find("mallGoods", "id", e.getKey());
            int num = toInt(e.getValue(), 0);
            if (first == null) first = g;
            total = total.add(dec(g.get("marketPrice")).multiply(BigDecimal.valueOf(num)));
            fee = fee.max(dec(g.get("expressFee")));
            sum += num;
            g.put("stockNum", String.valueOf(toInt(g.get("stockNum"), 0) - num));
            db().table("mallCart").removeIf(c -> o.get("id").equals(c.get("ownerId")) && g.get("id").equals(c.get("goodsId")));
            Map<String, Object> item = pick(g, "productCode", "title", "picPath", "price", "marketPrice");
            item.put("id", db().nextId());
            item.put("orderId", id);
            item.put("goodsId", g.get("id"));
            item.put("num", String.valueOf(num));
            items.add(item);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", id);
        order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        order.put("ownerId", o.get("id"));
        order.put("buyerId", o.get("id"));
        order.put("buyerName", d.get("deliveryName"));
        order.put("buyerTel", d.get("tel"));
        order.put("buyerAddr", d.get("deliveryName") + " " + d.get("tel") + " " + d.get("userAddr"));
        order.put("buyerMsg", r.param("msg", ""));
        order.put("deliveryId", d.get("id"));
        order.put("residentialId", first.get("residentialId"));
        order.put("residentialName", first.get("residentialName"));
        order.put("goodsSum", String.valueOf(sum));
        order.put("totalPrice", plain(total));
        order.put("expressFee", plain(fee));
        order.put("realityPrice", plain(total.add(fee)));
        order.put("status", "0");
        order.put("canRemind", "false");
        order.put("orderTime", now());
        order.put("payTime", "");
        order.put("sendTime", "");
        order.put("endTime", "");
        order.put("orderItems", items);
        db().insert("mallOrder", order);
        return Reply.ok(id);
    }

    private static Reply move(Request r, Map<String, Object> o, String from, String to, String refused) {
        Map<String, Object> order = owned("mallOrder", o, r.param("id"));
        if (order == null) return Reply.fail("订单不存在");
        if (!from.equals(order.get("status"))) return Reply.fail(refused);
        order.put("status", to);
        if ("5".equals(to)) {
            for (Object i : (List<?>) order.get("orderItems")) {
                Map<?, ?> item = (Map<?, ?>) i;
                Map<String, Object> g = db().find("mallGoods", "id", item.get("goodsId"));
                if (g != null) g.put("stockNum", String.valueOf(toInt(g.get("stockNum"), 0) + toInt(item.get("num"), 0)));
            }
        } else {
            order.put("endTime", now());
        }
        return Reply.ok(null);
    }

    private static Reply evaluate(Request r) {
        Map<String, Object> o = r.ownerByUkey();
        Map<String, Object> order = o == null ? null : owned("mallOrder", o, r.param("OrderID"));
        if (order == null) return Reply.legacyFail("订单不存在");
        if (!"3".equals(order.get("status"))) return Reply.legacyFail("订单不是待评价状态");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("orderId", order.get("id"));
        row.put("goodsId", r.param("ProductId", ""));
        row.put("ownerId", o.get("id"));
        row.put("content", r.param("Contents", ""));
        row.put("detStar", r.param("DetStar", "5"));
        row.put("logisticsStar", r.param("LogisticsStar", "5"));
        row.put("serviceStar", r.param("ServiceStar", "5"));
        row.put("createTime", now());
        db().insert("mallEvaluation", row);
        order.put("status", "4");
        return Reply.legacy(Collections.singletonList(idOnly(row)));
    }

    // ---- helpers shared with PayApi and MallApi

    static State db() {
        return StubServer.state();
    }

    /** The token's owner; calls that carry no token send the owner id as userId. */
    static Map<String, Object> owner(Request r) {
        Map<String, Object> o = r.owner();
        if (o == null && r.param("userId") != null) o = db().find("owner", "id", r.param("userId"));
        return o;
    }

    static Handler mine(OwnerHandler h) {
        return r -> {
            Map<String, Object> o = owner(r);
            return o == null ? Reply.fail("请先登录") : h.handle(r, o);
        };
    }

    static Map<String, Object> owned(String table, Map<String, Object> o, String id) {
        Map<String, Object> row = db().find(table, "id", id);
        return row != null && o.get("id").equals(row.get("ownerId")) ? row : null;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) if (row.containsKey(k)) out.put(k, row.get(k));
        return out;
    }

    static Map<String, Object> idOnly(Map<String, Object> row) {
        return pick(row, "id");
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort((a, b) -> Integer.compare(toInt(a.get(key), 0), toInt(b.get(key), 0)));
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int toInt(Object v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static BigDecimal dec(Object v) {
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A number as the seed files keep it: "12.5", "36". */
    static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }
}
