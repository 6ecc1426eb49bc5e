/*
 * A plain serializable holder of a name, its code and its district, all as strings.
 */
package com.evtemex.tordarel.app.bean;

import java.io.Serializable;

/** A place or unit with its postcode. */
public class PostCodeItem implements Serializable {
    public String name;
    public String code;
    public String district;
}
