/*
 * Mirrors a categories row: code, name, and parentCode for its parent column.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A discount category (industry); parentCode "000" for the top level. */
public class CategoryInfo implements Serializable {
    public String code;
    public String name;
    public String parentCode;
}
