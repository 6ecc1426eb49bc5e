/*
 * A plain holder with one public field, set by whoever creates it.
 */
package com.norvavel.ule.common.domain;

/**
 * The app that hosts the shop: the market (channel) it was published in.
 */
public class AppInfo {
	public String android_market;
}
