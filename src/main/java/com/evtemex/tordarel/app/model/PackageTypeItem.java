/*
 * Pairs the service code of one mail item kind with its display name; PackageTypes builds its
 * fixed lists from these.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A kind of mail item for the rate calculators. */
public class PackageTypeItem implements Serializable {
    public String code;
    public String name;

    public PackageTypeItem(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
