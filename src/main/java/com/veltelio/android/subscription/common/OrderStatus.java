/*
 * Shared mutable statics: a task resets its flag, the parser it calls sets the flag, and the task
 * reads it straight back on the UI thread.
 */
package com.veltelio.android.subscription.common;

/**
 * Outcome flags the screens' parsers set for the task that called them: status (catalogue:
 * 1 no network, 2 scan not found), code (search 0 error, 2 bad row; ticket 3 refused), value
 * (ticket order 4 confirm refused, 5 submit refused), dataState (address 2 refused).
 */
public class OrderStatus {
	public static int status;
	public static int code;
	public static int value;
	public static int dataState;
}
