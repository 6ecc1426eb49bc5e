/*
 * Names SimpleDateFormat patterns; this one uses Chinese year, month and day marks and a 24-hour
 * time.
 */
package com.peldelia.emp.client.uitl;

/** Date formats. */
public enum DateStyle {
    YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm");

    private final String value;

    DateStyle(String value) { this.value = value; }

    public String getValue() { return value; }
}
