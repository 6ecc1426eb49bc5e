/*
 * Only the nested holder has fields; all are text and stay null until code sets them, and nothing
 * here reads a reply.
 */
package com.norvavel.ule.common.domain;

/**
 * The brand zones in the new style.
 */
public class NewSpecialZoneViewModle {

	/**
	 * A brand zone in the new style.
	 */
	public static class NewSpecialZoneItem {
		public String promotionId;
		public String promotionTag1;
		public String advertisePic;
		public String brandPic;
		public String startTime;
		public String endTime;
	}
}
