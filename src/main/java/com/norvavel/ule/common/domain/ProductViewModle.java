/*
 * Parses a product detail reply. After super(json) reads the result code, the scalar fields are
 * copied as text, the colors and itemInfos arrays become lists in reply order, and a present
 * promotionDescOBJ is parsed into a PromotionDesc.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A product with its colours, items (colour and size variants), purchase limit, pay methods
 * (separated by spaces) and promotions.
 */
public class ProductViewModle extends ResultViewModle {
	public String listId;
	public String listName;
	public String listDescUrl;
	/**
	 * limitNum and limitWay stay text; nothing here parses them or applies them to itemInfos.
	 */
	public String limitNum;
	public String limitWay;
	public String payments;
	/**
	 * Both lists start empty, so a reply without colors or itemInfos still gives non-null lists.
	 */
	public List<PrdColor> colors = new ArrayList<PrdColor>();
	public List<PrdIteminfo> itemInfos = new ArrayList<PrdIteminfo>();
	/**
	 * Null when the reply lacks promotionDescOBJ.
	 */
	public PromotionDesc promotionDescOBJ;

	public ProductViewModle(d json) throws c {
		super(json);
		if (json.i("listId")) {
			listId = json.h("listId");
		}
		if (json.i("listName")) {
			listName = json.h("listName");
		}
		if (json.i("listDescUrl")) {
			listDescUrl = json.h("listDescUrl");
		}
		if (json.i("limitNum")) {
			limitNum = json.h("limitNum");
		}
		if (json.i("limitWay")) {
			limitWay = json.h("limitWay");
		}
		if (json.i("payments")) {
			payments = json.h("payments");
		}
		if (json.i("colors")) {
			b aColors = json.e("colors");
			for (int i = 0; i < aColors.a(); i++) {
				colors.add(new PrdColor(aColors.b(i)));
			}
		}
		if (json.i("itemInfos")) {
			b aItemInfos = json.e("itemInfos");
			for (int i = 0; i < aItemInfos.a(); i++) {
				itemInfos.add(new PrdIteminfo(aItemInfos.b(i)));
			}
		}
		if (json.i("promotionDescOBJ")) {
			promotionDescOBJ = new PromotionDesc(json.f("promotionDescOBJ"));
		}
	}
}
