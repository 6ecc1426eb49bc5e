/*
 * Turns the discount service's JSON replies into model objects: a page of list entries, one
 * discount's full record, or a user's orders. All three use org.json's opt getters, so a missing
 * key never throws. The static helpers hold no state.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.model.DiscountInfo;
import com.evtemex.tordarel.app.model.DiscountInfo2;
import com.evtemex.tordarel.app.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the discounts, a discount's details and the orders of the discount service's replies. */
final class DiscountReplies {
    /**
     * Reads the "discounts" array into DiscountInfo2 entries in the reply's order. A missing array
     * gives an empty list, never null.
     */
    static List<DiscountInfo2> discounts(JSONObject reply) {
        List<DiscountInfo2> list = new ArrayList<DiscountInfo2>();
        JSONArray items = reply.optJSONArray("discounts");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            DiscountInfo2 d = new DiscountInfo2();
            // optString without a default yields an empty string for a missing key. imageUrl uses
            // a null default, so a missing picture stays null rather than empty.
            d.idNo = o.optString("idNo");
            d.name = o.optString("name");
            d.discount = o.optString("discount");
            d.address = o.optString("address");
            d.imageUrl = o.optString("imageUrl", null);
            list.add(d);
        }
        return list;
    }

    /**
     * Maps one discount object onto DiscountInfo. The service's "idNo" and "name" fill id and
     * merchantName.
     */
    static DiscountInfo discount(JSONObject o) {
        DiscountInfo d = new DiscountInfo();
        // Only id, discount and merchantName become empty strings when missing. Every other field
        // is null when its key is absent.
        d.id = o.optString("idNo");
        d.discount = o.optString("discount");
        d.merchantName = o.optString("name");
        d.imageUrl = o.optString("imageUrl", null);
        d.atmosphere = o.optString("atmosphere", null);
        d.discountDesc = o.optString("discountDesc", null);
        d.avgPrice = o.optString("avgPrice", null);
        d.stars = o.optString("stars", null);
        d.address = o.optString("address", null);
        d.distance = o.optString("distance", null);
        d.businessTime = o.optString("businessTime", null);
        d.contacts = o.optString("contacts", null);
        d.mobile = o.optString("mobile", null);
        d.tel = o.optString("tel", null);
        d.feature = o.optString("feature", null);
        d.introduce = o.optString("introduce", null);
        d.transit = o.optString("transit", null);
        d.parkRemark = o.optString("parkRemark", null);
        d.source = o.optString("source", null);
        d.companyTel = o.optString("companyTel", null);
        return d;
    }

    /**
     * Reads the "orders" array into OrderInfo entries. Missing fields become empty strings, and a
     * missing array gives an empty list.
     */
    static List<OrderInfo> orders(JSONObject reply) {
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        JSONArray items = reply.optJSONArray("orders");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            OrderInfo order = new OrderInfo();
            order.orderNo = o.optString("orderNo");
            order.idNo = o.optString("idNo");
            order.name = o.optString("name");
            order.orderTime = o.optString("orderTime");
            order.status = o.optString("status");
            list.add(order);
        }
        return list;
    }
}
