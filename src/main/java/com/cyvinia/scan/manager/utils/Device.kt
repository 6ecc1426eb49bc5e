/*
 * Known handheld scanner models; DeviceUtils matches them on the model string only, and NORMAL is
 * the fallback when none matches.
 */
package com.cyvinia.scan.manager.utils

enum class Device(
    val brand: String,
    val model: String
) {
    N60("DoubleBird", "N60"),

    WDP01("Urovo", "DT50"),

    CT48("UROVO", "CT48"),

    AUTOID10("SEUIC","AUTOID10"),

    iData70Series("Android", "70 Series"),

    iDataQCCS8("idata", "QCC S8"),

    iDataK3S("iData", "K3S"),

    iDataT1Pro("iData", "T1Pro"),

    WDP02("QUALCOMM", "PDAS"),

    iDataAM3315("iData", "AM-3315"),

    NORMAL("", "")
}
