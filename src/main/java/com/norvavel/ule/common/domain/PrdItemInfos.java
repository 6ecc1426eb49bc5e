/*
 * Holds one cart line read from an object of type d, plus working copies of its quantity and
 * selection. The constructor sets tmpNum equal to itemCount, and isChecked and tmpIsChecked both
 * start true, so a fresh item reports no change. Callers edit tmpNum or isChecked, then ask
 * isNumChanged or isCheckedChanged; for example, itemCount 3 with tmpNum set to 5 reports a
 * change. copyPrdState carries these working values over to a newly read item that matches an
 * older one.
 */
package com.norvavel.ule.common.domain;

import a.b.a.d;

import java.io.Serializable;

public class PrdItemInfos implements Serializable{
	public String storeId;
	public String itemName ;
	public String colorName;
	public int limitNum;
	public String unitPrice;
	public String itemTotalPrice;
	public String itemId;
	public String specificationName;
	public String shopId;
	/**
	 * 	店面名称
	 */
	public String shopName;
	/**
	 * 	限购方式
	 */
	public int limitWay;
	/**
	 * 	配送点
	 */
	public String dcCode;
	public int itemCount;//商品数量
	public boolean isChecked = true;//选择
	/**
	 * 加入购车车的促销信息
	 */
	public String promotionIds;
	public String imgUrl;
	/**
	 * 商品列表id
	 */
	public String listId;
	/**
	 * 商品单价
	 */
	public String price;
	/**
	 * 库存
	 */
	public int storageNum;
	
	/**
	 * Unlike the other readers here, this constructor uses o and l and declares no c. Each key is
	 * read only when i reports it, so absent int fields stay 0.
	 */
	public PrdItemInfos(d json){
		if (json.i("itemName")) {
			itemName = json.o("itemName");
		}
		if (json.i("colorName")) {
			colorName = json.o("colorName");
		}
		if (json.i("limitNum")) {
			limitNum = json.l("limitNum");
		}
		if (json.i("unitPrice")) {
			unitPrice = json.o("unitPrice");
		}
		if (json.i("itemTotalPrice")) {
			itemTotalPrice = json.o("itemTotalPrice");
		}
		if (json.i("itemId")) {
			itemId = json.o("itemId");
		}
		if (json.i("specificationName")) {
			specificationName = json.o("specificationName");
		}
		if (json.i("promotionIds")) {
			promotionIds = json.o("promotionIds");
		}
		if (json.i("imgUrl")) {
			imgUrl = json.o("imgUrl");
		}
		if (json.i("storageNum")) {
			storageNum = json.l("storageNum");
		}
		if (json.i("price")) {
			price = json.o("price");
		}
		if (json.i("listId")) {
			listId = json.o("listId");
		}
		if (json.i("shopId")) {
			shopId = json.o("shopId");
		}
		if (json.i("shopName")) {
			shopName = json.o("shopName");
		}
		if (json.i("limitWay")) {
			limitWay = json.l("limitWay");
		}
		if (json.i("dcCode")) {
			dcCode = json.o("dcCode");
		}
		if (json.i("itemCount")) {
			tmpNum = itemCount = json.l("itemCount");
		}
	}
	/**
	 * 临时修改的数量
	 */
	public int tmpNum;
	/**
	 * 存储的是修改前的选择状态
	 */
	public boolean tmpIsChecked = true;
	/**
	 * itemId 与 listId 相同时复制临时数量和选择状态
	 */
	public boolean copyPrdState(PrdItemInfos prd)
	{
		// This object's itemId and listId must be non-null, since equals is called on them. State
		// is copied and true returned only when both ids match; itemCount is not copied.
		boolean equal = false;
		if (prd != null
				&& itemId.equals(prd.itemId)
				&& listId.equals(prd.listId)
				) {
			tmpNum = prd.tmpNum;
			isChecked = prd.isChecked;
			tmpIsChecked = prd.tmpIsChecked;
			equal = true;
		}
		return equal;
	}
	/**
	 * 购物车选择状态是否改变
	 */
	public boolean isCheckedChanged(){
		// True when the two flags differ, e.g. isChecked false with tmpIsChecked true.
		return isChecked && !tmpIsChecked || !isChecked && tmpIsChecked;
	}
	/**
	 * 购物车数量是否改变
	 */
	public boolean isNumChanged(){
		return tmpNum != itemCount;
	}
	@Override
	public String toString() {
		return itemName + " tmpNum = " + tmpNum + " count = " + itemCount
		+ " isChecked = " + isChecked + " tmpChecked = " + tmpIsChecked;
	}
	
}
