/*
 * Holds one product's details read from an object of type d and renders them as text. The
 * constructor reads all nineteen keys with no presence check, and each key equals its field name.
 * toString lists the same fields in the same order.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * 商品详情
 *
 */
public class PrdDetail {
	//应用id 
	public String productId;
	//应用类型 
	public String productType;
	//应用二级分类
	public String subType;
	//标题
	public String title;
	//是否收费
	public String free;
	//原价
	public String price;
	/*描述*/
	public String desc;
	public String iconUrl;
	public String imgUrl;
	public String copyRight;
	public String releaseTime;
	public String version;
	public String fileSize;
	public String fileUrl;
	public String supportSystem;
	public String packageName;
	public String language ;
	public String downloadCount;
	public String versionCode;
	/**
	 * A c thrown by any read propagates out of the constructor, so no PrdDetail is produced and
	 * later keys are not read.
	 */
	public PrdDetail(d prdDetailJson) throws c{

		productId = prdDetailJson.h("productId"); ;
		productType = prdDetailJson.h("productType"); ;
		subType = prdDetailJson.h("subType"); ;
		title = prdDetailJson.h("title"); ;
		free = prdDetailJson.h("free"); ;
		price = prdDetailJson.h("price"); ;
		desc = prdDetailJson.h("desc"); ;
		iconUrl = prdDetailJson.h("iconUrl"); ;
		imgUrl = prdDetailJson.h("imgUrl"); ;
		copyRight = prdDetailJson.h("copyRight"); ;
		releaseTime = prdDetailJson.h("releaseTime"); ;
		version = prdDetailJson.h("version"); ;
		fileSize = prdDetailJson.h("fileSize"); ;
		fileUrl = prdDetailJson.h("fileUrl"); ;
		supportSystem = prdDetailJson.h("supportSystem"); ;
		packageName = prdDetailJson.h("packageName"); ;
		language = prdDetailJson.h("language"); ;
		downloadCount = prdDetailJson.h("downloadCount"); ;
		versionCode = prdDetailJson.h("versionCode"); ;
		
	}
	@Override
	public String toString() {
		// The text starts with a newline and ends without one, with one "name: value" line per
		// field; a null field prints as "null". For example, productId "7" and productType "app"
		// give "\nproductId: 7\nproductType: app\n...", and the text ends with "versionCode: "
		// plus its value.
		return "\nproductId: " + productId + "\n" +
				"productType: " + productType + "\n" +
				"subType: " + subType + "\n" +
				"title: " + title + "\n" +
				"free: " + free + "\n" +
				"price: " + price + "\n" +
				"desc: " + desc + "\n" +
				"iconUrl: " + iconUrl + "\n" +
				"imgUrl: " + imgUrl + "\n" +
				"copyRight: " + copyRight + "\n" +
				"releaseTime: " + releaseTime + "\n" +
				"version: " + version + "\n" +
				"fileSize: " + fileSize + "\n" +
				"fileUrl: " + fileUrl + "\n" +
				"supportSystem: " + supportSystem + "\n" +
				"packageName: " + packageName + "\n" +
				"language: " + language + "\n" +
				"downloadCount: " + downloadCount + "\n" +
				"versionCode: " + versionCode;
	}

}
