/*
 * Plain Serializable record of one discount order; every field, order time and status included, is
 * kept as text.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A discount order of the user. */
public class OrderInfo implements Serializable {
    public String orderNo;
    public String idNo;
    public String name;
    public String orderTime;
    public String status;
}
