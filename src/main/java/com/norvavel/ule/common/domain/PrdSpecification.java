/*
 * Holds a specification id and name, each copied only when i reports its key, so either may stay
 * null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

public class PrdSpecification {
	//规格id 
	public String specificationId;
	//规格名称
	public String specificationName;
	public PrdSpecification(d specificationJson) throws c{
		if (specificationJson.i("specificationId")) {
			specificationId = specificationJson.h("specificationId");
		}
		if (specificationJson.i("specificationName")) {
			specificationName = specificationJson.h("specificationName");
		}
	}
}
