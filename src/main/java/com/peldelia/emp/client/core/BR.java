/*
 * Binding id table with a single entry, _all, equal to 0.
 */
package com.peldelia.emp.client.core;

public class BR {
    public static final int _all = 0;
}
