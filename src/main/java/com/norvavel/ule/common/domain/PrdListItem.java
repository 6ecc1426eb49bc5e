/*
 * Holds one entry of a product list read from an object of type d and prints it as text. All
 * sixteen keys are read with no presence check.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * 商品列表项
 *
 */
public class PrdListItem {
	public String productId;
	public String title;
	public String type;
	public String free;
	public String price;
	public String iconUrl;
	public String desc;
	public String downloadCount;
	public String fileUrl;
	public String fileSize;
	public String version;
	public String updateTime;
	public String copyRight;
	public String language;
	public String packageName;
	public String versionCode;
	public PrdListItem(d prdListItemJson) throws c{
		// productId is read from key "id", not "productId" as in PrdDetail; the other keys match
		// their field names.
		productId = prdListItemJson.h("id");
		title = prdListItemJson.h("title"); 
		type = prdListItemJson.h("type"); 
		free = prdListItemJson.h("free");
		price = prdListItemJson.h("price");
		iconUrl = prdListItemJson.h("iconUrl");
		desc = prdListItemJson.h("desc");
		downloadCount = prdListItemJson.h("downloadCount");
		fileUrl = prdListItemJson.h("fileUrl");
		fileSize = prdListItemJson.h("fileSize");
		version = prdListItemJson.h("version");
		updateTime = prdListItemJson.h("updateTime");
		copyRight = prdListItemJson.h("copyRight"); 
		language = prdListItemJson.h("language");
		packageName = prdListItemJson.h("packageName");
		versionCode = prdListItemJson.h("versionCode");
	}
	@Override
	public String toString() {
		// Prints one "name: value" line per field, with no leading or trailing newline; a null
		// field prints as "null". PrdListViewModle joins these strings with commas. For example,
		// productId "7" and title "Maps" start the text "productId: 7\ntitle: Maps\n".
		return "productId: " + productId + "\n" +
				"title: " + title + "\n" +
				"type: " + type + "\n" +
				"free: " + free + "\n" +
				"price: " + price + "\n" +
				"iconUrl: " + iconUrl + "\n" +
				"desc: " + desc + "\n" +
				"downloadCount: " + downloadCount + "\n" +
				"fileUrl: " + fileUrl + "\n" +
				"fileSize: " + fileSize + "\n" +
				"version: " + version + "\n" +
				"updateTime: " + updateTime + "\n" +
				"copyRight: " + copyRight + "\n" +
				"language: " + language + "\n" +
				"packageName: " + packageName + "\n" +
				"versionCode: " + versionCode;
	}
	
}
