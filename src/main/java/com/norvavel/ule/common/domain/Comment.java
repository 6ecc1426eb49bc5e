/*
 * Reads one product comment from a d; every field, the three ratings included, is kept as text and
 * stays null when its i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A user's comment on a product with its three ratings (1 to 5).
 */
public class Comment {
	public String usrName;
	public String commentContent;
	public String createTime;
	/**
	 * Ratings are text, so a caller that needs a number must parse them and allow for null.
	 */
	public String productQuality;
	public String serviceQuality;
	public String logisticsSpeed;

	public Comment(d json) throws c {
		if (json.i("usrName")) {
			usrName = json.h("usrName");
		}
		if (json.i("commentContent")) {
			commentContent = json.h("commentContent");
		}
		if (json.i("createTime")) {
			createTime = json.h("createTime");
		}
		if (json.i("productQuality")) {
			productQuality = json.h("productQuality");
		}
		if (json.i("serviceQuality")) {
			serviceQuality = json.h("serviceQuality");
		}
		if (json.i("logisticsSpeed")) {
			logisticsSpeed = json.h("logisticsSpeed");
		}
	}
}
