/*
 * Passes the whole object to ResultViewModle, then builds paymentInfo from its paymentInfo entry;
 * an Exception there leaves paymentInfo null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

public class PaymentLinkViewModle extends ResultViewModle {
	public PaymentLink paymentInfo;
	public PaymentLinkViewModle(d payment) throws c{
		super(payment);
		try {
			d obj = payment.f("paymentInfo");
			paymentInfo = new PaymentLink(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
