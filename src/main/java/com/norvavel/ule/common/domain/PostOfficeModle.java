/*
 * Builds a list of PostOffice entries from the postoffice array after handing the object to
 * ResultViewModle. Each entry holds an address, a name and coordinates as strings.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮政支行列表
 *
 */
public class PostOfficeModle extends ResultViewModle {
	public List postoffice;
	public PostOfficeModle(d PostOfficeModleJson) throws c{
		super(PostOfficeModleJson);
		postoffice = new ArrayList();
		try {
			if(PostOfficeModleJson.i("postoffice")){
				b salesJson = PostOfficeModleJson.e("postoffice");
				for ( int i = 0; i < salesJson.a(); i++) {
					// This try is per element: a bad entry is printed and skipped while the
					// remaining entries are still added.
					try {
						PostOffice sale = new PostOffice(salesJson.b(i));
						postoffice.add(sale);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			
		} 
		
	}

	public class PostOffice {
		/** 地址 */
		public String address;
		/**经度*/
		public String longitude;
		/**纬度*/
		public String latitude;
		/**名称*/
		public String name;
		/**
		 * Each of the four fields is set only when i reports its key; otherwise it stays null.
		 */
		public PostOffice(d SalesJson) throws c{
			if (SalesJson.i("address")) {
				address = SalesJson.h("address");
			}
			if (SalesJson.i("name")) {
				name = SalesJson.h("name");
			}
			if (SalesJson.i("longitude")) {
				longitude = SalesJson.h("longitude");
			}
			if (SalesJson.i("latitude")) {
				latitude = SalesJson.h("latitude");
			}
		}
	}
}
