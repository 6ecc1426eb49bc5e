/*
 * Holds a color with its specification list, read from an object of type d. Each element of the
 * specifications array becomes a PrdSpecification.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

public class PrdColor {
	//颜色id 
	public String colorId;
	//颜色名称
	public String colorName;
	//规格列表
	public List specifications;
	public PrdColor(d colorsJson) throws c{
		specifications = new ArrayList();
		if(colorsJson.i("colorName")){
			colorName = colorsJson.h("colorName");
		}
		if(colorsJson.i("colorId")){
			colorId = colorsJson.h("colorId");
		}
		if(colorsJson.i("specifications")){
			b posterArray = colorsJson.e("specifications");
			for ( int i = 0; i < posterArray.a(); i++) {
				// A failing element is printed and skipped, so specifications may hold fewer
				// entries than the array.
				try {
					PrdSpecification specification = new PrdSpecification(posterArray.b(i));
					specifications.add(specification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
