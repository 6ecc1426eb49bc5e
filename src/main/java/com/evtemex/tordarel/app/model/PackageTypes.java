/*
 * Offers six fixed lists of mail item kinds, one per calculator: a domestic, an international and
 * an hkmctw list, each for ordinary mail and for EMS. In the shown codes the first digit names the
 * list, from 1 to 6, and the last two digits give the item's position within it.
 */
package com.evtemex.tordarel.app.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The kinds of mail item each rate calculator offers; the codes are those of the rate service. */
public final class PackageTypes {
    /**
     * Declared as a raw List, so elements come out as Object and must be cast to PackageTypeItem.
     */
    public static final List internalTypes = list(
            new PackageTypeItem("101", "信函"), new PackageTypeItem("102", "明信片"),
            new PackageTypeItem("103", "印刷品"), new PackageTypeItem("104", "包裹"));
    public static final List internationalTypes = list(
            new PackageTypeItem("201", "航空信函"), new PackageTypeItem("202", "航空印刷品"),
            new PackageTypeItem("203", "航空包裹"));
    public static final List hkmctwTypes = list(
            new PackageTypeItem("301", "信函"), new PackageTypeItem("302", "印刷品"),
            new PackageTypeItem("303", "包裹"));
    public static final List internalEmsTypes = list(
            new PackageTypeItem("401", "文件"), new PackageTypeItem("402", "物品"));
    public static final List internationalEmsTypes = list(
            new PackageTypeItem("501", "文件"), new PackageTypeItem("502", "物品"));
    public static final List hkmctwEmsTypes = list(
            new PackageTypeItem("601", "文件"), new PackageTypeItem("602", "物品"));

    /**
     * Wraps the fixed-size Arrays.asList view in an unmodifiable list, so add, remove and set all
     * throw UnsupportedOperationException and no screen can change a shared list.
     */
    private static List list(PackageTypeItem... items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
