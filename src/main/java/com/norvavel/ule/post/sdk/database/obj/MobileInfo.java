/*
 * Plain data holder with two public string fields, imsi and msisdn, set directly.
 */
package com.norvavel.ule.post.sdk.database.obj;

public class MobileInfo {
	public String imsi;
	public String msisdn;
}
