/*
 * Holds the payment parameters read from one object of type d, one public field per key, and can
 * be serialized. The constructor reads the keys in declaration order with no presence check. A c
 * raised by any read propagates to the caller, which PaymentLinkViewModle catches.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

import java.io.Serializable;

public class PaymentLink implements Serializable {
	
	/**
	 * 组装一个payment实体
	 */
	private static final long serialVersionUID = 5440454587653956235L;
	/**参数配置*/
	/**商家号**/
	public int MERID;
	/**商户订单号**/
	public String ORDERID;
	/**商户日期**/
	public String MERDATE;
	/**订单金额**/
	public String AMOUNT;
	public int AMTTYPE;
	public String RETURL;
	//版本号
	public String VERSION;
	public String MOBILEID;
	//商品编号	
	public String GOODSID;
	//商品信息
	public String GOODSINF;
	//通知地址
	public String NOTIFYURL;
	//商户私有数据包    
	public String MERPRIV;
	//预留
	public String EXPAND;
	//返回地址
	public String BACKURL;
	
	
	public String umpayUrl;
	
	public String wapUrl;
	
	/**
	 * MERID and AMTTYPE come from d and the rest from h. Each key matches its field name exactly,
	 * including the case of umpayUrl and wapUrl.
	 */
	public PaymentLink(d obj) throws c{
		MERID = obj.d("MERID");
		ORDERID = obj.h("ORDERID");
		MERDATE = obj.h("MERDATE");
		AMOUNT = obj.h("AMOUNT");
		AMTTYPE = obj.d("AMTTYPE");
		RETURL = obj.h("RETURL");
		VERSION = obj.h("VERSION");
		MOBILEID = obj.h("MOBILEID");
		GOODSID = obj.h("GOODSID");
		GOODSINF = obj.h("GOODSINF");
		NOTIFYURL = obj.h("NOTIFYURL");
		MERPRIV = obj.h("MERPRIV");
		EXPAND = obj.h("EXPAND");
		BACKURL = obj.h("BACKURL");
		umpayUrl = obj.h("umpayUrl");
		wapUrl = obj.h("wapUrl");
	}
}
