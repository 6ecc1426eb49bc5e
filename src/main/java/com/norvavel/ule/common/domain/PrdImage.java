/*
 * Holds one serializable image URL, set from the imgUrl entry only when i reports that key,
 * otherwise null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

import java.io.Serializable;

public class PrdImage implements Serializable {
	/** 
	 *商品详情展示拖动 图片
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 图片url
	 */
	public String imgUrl;
	
	public PrdImage(d specificationJson) throws c{
		// 详情图
		if (specificationJson.i("imgUrl")) {
			imgUrl = specificationJson.h("imgUrl");
		}	

	}
}
