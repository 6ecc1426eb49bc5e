/*
 * Holds the code, name and pinyin columns of an areas row, without level and parent.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A country, province, city or county of the area pickers. */
public class AreaItem implements Serializable {
    public String code;
    public String name;
    public String pinyin;
}
