// Stands in for the property-fee backend: fee history, water/electricity prepay orders and the pay info for the payment SDK.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.ShopApi.db;
import static stubserver.ShopApi.dec;
import static stubserver.ShopApi.mine;
import static stubserver.ShopApi.now;
import static stubserver.ShopApi.toInt;

/**
 * Prepay order state: "0" unpaid (type "未支付"), "1" paid (type "微信支付").
 *
 * Pay info (api/order/ali/get_pay_info with ids = comma list of prepay order ids;
 * api/v1/mallOrder/wx_get_pay_info with orderId = one shop order id), in the new envelope:
 * {appid, partnerid, prepayid, package, noncestr, timestamp, sign, money}. appid is the app's own
 * placeholder WeChat id, prepayid is "wx" + the order ids joined by "_", package "Sign=WXPay",
 * timestamp in seconds, sign = upper-case MD5 hex of "appid=..&noncestr=..&package=..&partnerid=..
 * &prepayid=..&timestamp=.." (keys sorted), money = the amount due with two decimals ("12.50").
 * Refused with code 1 when an order is missing or no longer unpaid.
 *
 * api/order/pay_notify with ids (comma list, prepay or shop order ids) marks those orders paid, as
 * the payment provider's notification would.
 */
final class PayApi {
    static final String APP_ID = "YOUR_WECHAT_APP_ID";
    static final String PARTNER_ID = "1900000109";

    static void register() {
        StubServer.route("api/v1/fa/find_history", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : db().where("feeBill", "roomId", r.param("roomId"))) {
                if ("1".equals(b.get("billStatus"))) out.add(b);
            }
            out.sort((a, b) -> String.valueOf(b.get("month")).compareTo(String.valueOf(a.get("month"))));
            return Reply.ok(out);
        });
        StubServer.route("api/admin/v1/order/find", r -> {
            Map<String, Object> p = unitPrice(r.param("houseId"), r.param("priceName"));
            return p == null ? Reply.fail("未设置" + r.param("priceName", "") + "单价") : Reply.ok(dec(p.get("price")).doubleValue());
        });
        StubServer.route("api/admin/v1/order/addOrder", mine(PayApi::addOrder));
        StubServer.route("api/admin/v1/order/findHistoryOrder", mine((r, o) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : db().where("prepayOrder", "ownerId", o.get("id"))) out.add(0, p);
            return Reply.ok(out);
        }));
        StubServer.route("api/get_payHistory.ashx", PayApi::legacyHistory);
        StubServer.route("api/order/ali/get_pay_info", r -> {
            BigDecimal money = BigDecimal.ZERO;
            List<String> ids = Arrays.asList(r.param("ids", "").split(","));
            for (String id : ids) {
                Map<String, Object> p = db().find("prepayOrder", "id", id.trim());
                if (p == null) return Reply.fail("订单不存在");
                if (!"0".equals(p.get("state"))) return Reply.fail("订单已支付");
                money = money.add(dec(p.get("money")));
            }
            return Reply.ok(payInfo(String.join("_", ids), money));
        });
        StubServer.route("api/v1/mallOrder/wx_get_pay_info", r -> {
            Map<String, Object> order = db().find("mallOrder", "id", r.param("orderId"));
            if (order == null) return Reply.fail("订单不存在");
            if (!"0".equals(order.get("status"))) return Reply.fail("订单不是待付款状态");
            return Reply.ok(payInfo(String.valueOf(order.get("id")), dec(order.get("totalPrice")).add(dec(order.get("expressFee")))));
        });
        // Ids arrive as a plain form parameter and are marked paid with no signature or amount
        // check, unlike WeChat Pay's payment notification, which carries a signed XML body that
        // the receiver verifies.
        StubServer.route("api/order/pay_notify", r -> {
            List<String> paid = new ArrayList<>();
            for (String id : r.param("ids", "").split(",")) {
                Map<String, Object> p = db().find("prepayOrder", "id", id.trim());
                Map<String, Object> order = db().find("mallOrder", "id", id.trim());
                if (p != null && "0".equals(p.get("state"))) {
                    p.put("state", "1");
                    p.put("type", "微信支付");
                    p.put("time", now());
                    paid.add(id.trim());
                } else if (order != null && "0".equals(order.get("status"))) {
                    order.put("status", "1");
                    order.put("payTime", now());
                    order.put("canRemind", "true");
                    paid.add(id.trim());
                }
            }
            return paid.isEmpty() ? Reply.fail("没有待支付的订单") : Reply.ok(paid);
        });
    }

    /** A house joined with its building and residential area: houseId, houseName, areaId (residential), areaName. */
    static Map<String, Object> room(String houseId) {
        Map<String, Object> house = db().find("house", "id", houseId);
        Map<String, Object> floor = house == null ? null : db().find("floor", "id", house.get("floorId"));
        Map<String, Object> area = floor == null ? null : db().find("residential", "id", floor.get("residentialId"));
        if (area == null) return null;
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("houseId", house.get("id"));
        v.put("houseName", area.get("residentialName") + "" + floor.get("floorName") + house.get("unitName") + "-" + house.get("houseName"));
        v.put("areaId", area.get("id"));
        v.put("areaName", area.get("residentialName"));
        return v;
    }

    private static Map<String, Object> unitPrice(String houseId, String priceName) {
        Map<String, Object> room = room(houseId);
        if (room == null) return null;
        for (Map<String, Object> p : db().table("prepayPrice")) {
            if (p.get("priceName").equals(priceName) && Rows.inArea(p.get("residentialId"), String.valueOf(room.get("areaId")))) return p;
        }
        return null;
    }

    private static Reply addOrder(Request r, Map<String, Object> o) {
        String name = "0".equals(r.param("priceTypeName")) ? "水费" : "电费";
        Map<String, Object> room = room(r.param("houseId"));
        Map<String, Object> price = unitPrice(r.param("houseId"), name);
        if (room == null) return Reply.fail("房屋不存在");
        if (price == null) return Reply.fail("未设置" + name + "单价");
        int num = toInt(r.param("num"), 0);
        if (num < 1) return Reply.fail("数量不正确");
        String id = db().nextId();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("ownerId", o.get("id"));
        p.put("ownerName", o.get("realname"));
        p.put("priceType", r.param("priceTypeName"));
        p.put("priceTypeName", name);
        p.put("peiceTypeId", price.get("id"));
        p.put("price", price.get("price"));
        p.put("num", String.valueOf(num));
        p.put("houseId", room.get("houseId"));
        p.put("houseName", room.get("houseName"));
        p.put("residentialId", room.get("areaId"));
        p.put("residentialName", room.get("areaName"));
        p.put("orderNumber", "YJ" + id);
        p.put("state", "0");
        p.put("type", "未支付");
        p.put("dateTime", now());
        p.put("time", "");
        p.put("money", ShopApi.plain(dec(price.get("price")).multiply(BigDecimal.valueOf(num))));
        db().insert("prepayOrder", p);
        return Reply.ok(id);
    }

    /** Paid fee bills and prepay orders of the ukey owner, grouped by year, newest first. */
    private static Reply legacyHistory(Request r) {
        Map<String, Object> o = r.ownerByUkey();
        if (o == null) return Reply.legacyFail("用户不存在");
        TreeMap<Integer, List<Map<String, Object>>> years = new TreeMap<>();
        for (Map<String, Object> b : db().where("feeBill", "ownerId", o.get("id"))) {
            if ("1".equals(b.get("billStatus"))) {
                record(years, o, b.get("chargeTime"), b.get("categoryName"), b.get("positionName") + "&nbsp;" + b.get("month"), b.get("billFee"));
            }
        }
        for (Map<String, Object> p : db().where("prepayOrder", "ownerId", o.get("id"))) {
            if ("1".equals(p.get("state"))) {
                record(years, o, p.get("time"), p.get("priceTypeName"), p.get("houseName") + "&nbsp;预缴" + p.get("num"), p.get("money"));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, List<Map<String, Object>>> e : years.descendingMap().entrySet()) {
            Map<String, Object> y = new LinkedHashMap<>();
            y.put("year", e.getKey());
            y.put("datalist", e.getValue());
            out.add(y);
        }
        return Reply.legacy(out);
    }

    private static void record(Map<Integer, List<Map<String, Object>>> years, Map<String, Object> o, Object time, Object category, String title, Object fee) {
        String t = String.valueOf(time);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("payname", o.get("tel"));
        d.put("time", t.replace('-', '/'));
        d.put("title", category + "&nbsp;" + title);
        d.put("summary", "￥" + dec(fee).setScale(2, RoundingMode.HALF_UP).toPlainString());
        d.put("iselectir", "电费".equals(category));
        years.computeIfAbsent(toInt(t.substring(0, Math.min(4, t.length())), 0), k -> new ArrayList<>()).add(d);
    }

    private static Map<String, Object> payInfo(String ids, BigDecimal money) throws Exception {
        Map<String, Object> m = new TreeMap<>();
        m.put("appid", APP_ID);
        m.put("partnerid", PARTNER_ID);
        m.put("prepayid", "wx" + ids.replace(" ", ""));
        m.put("package", "Sign=WXPay");
        m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is an upper-case MD5 over the sorted fields alone, with no merchant key
        // appended; WeChat Pay's MD5 signing appends "&key=" and the merchant's API key before
        // hashing, so a payment client that checks the sign will not accept these values.
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02X", b));
        m.put("sign", sign.toString());
        m.put("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return m;
    }
}
