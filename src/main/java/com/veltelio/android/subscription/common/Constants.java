/*
 * A single method constant, kept apart from the other method names in ApiConstants.
 */
package com.veltelio.android.subscription.common;

/** method: the special-ticket order's confirm call (ticket, password and address). */
public class Constants {
	public static final String method = "ticketConfirm";
}
