/*
 * Holds one merchant discount's details, all as text, so price, stars and distance need parsing
 * before numeric sorting, because as text "10" sorts before "9". Contact numbers sit in four
 * separate fields.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A merchant discount with all its details. */
public class DiscountInfo implements Serializable {
    public String id;
    public String discount;
    public String merchantName;
    public String atmosphere;
    public String discountDesc;
    public String avgPrice;
    public String stars;
    public String address;
    public String distance;
    public String businessTime;
    public String contacts;
    public String mobile;
    public String tel;
    public String feature;
    public String introduce;
    public String transit;
    public String parkRemark;
    public String source;
    public String companyTel;
    public String imageUrl;
}
