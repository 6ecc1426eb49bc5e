/*
 * Each range pairs the code sent to the service, whole metres as a string, with its user-facing
 * label; for example, DIST_10 sends 1000.
 */
package com.evtemex.tordarel.app.ui;

/** How far from the user a discount may be, in metres ("0": the whole city). */
public enum DistanceRange {
    DIST_DEFAULT("0", "全城"), DIST_05("500", "500米"), DIST_10("1000", "1千米"), DIST_20("2000", "2千米"), DIST_50("5000", "5千米");

    public final String code;
    public final String label;

    DistanceRange(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
