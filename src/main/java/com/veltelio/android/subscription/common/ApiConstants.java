/*
 * Holds the server address and the method name that every request sends as its "method" parameter.
 * All screens post to the one endpoint, and only that entry picks the operation.
 */
package com.veltelio.android.subscription.common;

/** The method names of the subscription server's mobile.do, and its address. */
public class ApiConstants {
	/**
	 * Every PostTask in these screens is built with this address; only the method entry of its
	 * parameters changes from call to call.
	 */
	public static final String URL = "http://subscription.example:7100/mobile.do";
	public static final String PRESS_LIST_METHOD = "pressList";
	public static final String SCAN_SEARCH_METHOD = "scanSearch";
	public static final String SEARCH_METHOD = "search";
	public static final String CART_QUOTE_METHOD = "cartQuote";
	public static final String ORDER_SUBMIT_METHOD = "orderSubmit";
	public static final String ORDER_QUERY_METHOD = "orderQuery";
	public static final String ORDER_DETAIL_METHOD = "orderDetail";
	public static final String ORDER_DELETE_METHOD = "orderDelete";
	public static final String METHOD_ADDRESS_LIST = "addressList";
	public static final String ADDRESS_SAVE_METHOD = "addressSave";
	public static final String ADDRESS_DELETE_METHOD = "addressDelete";
	public static final String TICKET_DETAIL_METHOD = "ticketDetail";
	/**
	 * DialogRunPositive writes this name over the confirm call's method entry and reuses the rest
	 * of that call's parameters.
	 */
	public static final String TICKET_SUBMIT_METHOD = "ticketSubmit";
}
