/*
 * Holds one product variant (color, specification, prices, stock and item id) read from an object
 * of type d. Each value is set only when i reports its key. Prices and storage stay as the strings
 * read. The variant's pictures are built as PrdImage objects from the image array.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品款项
 *
 */
public class PrdIteminfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 商品颜色名称
	 */
	public String colorName;
	/**
	 * 商品规格id
	 */
	public String specificationId;
	/**
	 * 商品规格名称
	 */
	public String specificationName;
	/**
	 * 商品市场价格(元)
	 */
	public String marketPrice;
	/**
	 * 商品颜色id
	 */
	public String colorId;
	/**
	 * 商品款项id
	 */
	public String itemId;
	/**
	 * 商品销售价格(元)
	 */
	public String salePrice;
	/**
	 * 商品库存
	 */
	public String storage;
	/**
	 * 商品图片
	 */
	public List image;
	public PrdIteminfo(d itemInfoJson) throws c{
		// Created first so that image is an empty list rather than null when the array is absent.
		image = new ArrayList();
		//颜色名称
		if (itemInfoJson.i("colorName")) {
			colorName = itemInfoJson.h("colorName");
		}

		// 规格
		if (itemInfoJson.i("specificationId")) {
			specificationId = itemInfoJson.h("specificationId");
		}

		// 规格
		if (itemInfoJson.i("specificationName")) {
			specificationName = itemInfoJson.h("specificationName");		
		}
	
		//市场价
		if (itemInfoJson.i("marketPrice")) {
			marketPrice = itemInfoJson.h("marketPrice");	
		}
		
		//商品销售价
		if (itemInfoJson.i("salePrice")) {
			salePrice = itemInfoJson.h("salePrice");	
		}
		
		if (itemInfoJson.i("colorId")) {
			colorId = itemInfoJson.h("colorId");	
		}
		
		if (itemInfoJson.i("storage")) {
			storage = itemInfoJson.h("storage");	
		}
		
		if (itemInfoJson.i("itemId")) {
			itemId = itemInfoJson.h("itemId");	
		}
		
		if (itemInfoJson.i("image")) {
			b ImageArray = itemInfoJson.e("image");
			for ( int j = 0; j < ImageArray.a(); j++) {
				try {
					// The local variable shares the field's name, so the field must be reached as
					// this.image. A failing element is printed and skipped.
					PrdImage image = new PrdImage(ImageArray.b(j));
					this.image.add(image);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
