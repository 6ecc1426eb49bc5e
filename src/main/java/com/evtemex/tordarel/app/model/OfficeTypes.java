/*
 * Maps a two-digit office type code to its display name.
 */
package com.evtemex.tordarel.app.model;

/** Names of the office types: 01 post office, 02 postal savings bank, 03 EMS, 04 philately. */
public final class OfficeTypes {
    public static String getName(String type) {
        if ("01".equals(type)) {
            return "邮政营业厅";
        } else if ("02".equals(type)) {
            return "邮储银行";
        } else if ("03".equals(type)) {
            return "EMS速递";
        } else if ("04".equals(type)) {
            return "集邮网点";
        }
        // Any other code, null included, falls through to an empty string, so the result is never
        // null.
        return "";
    }
}
