/*
 * Holds one card record read from an object of type d. The no-argument constructor leaves every
 * field null. The other constructor reads all sixteen keys with no presence check, and each key
 * matches its field name.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * 用户账户信息
 *
 */
public class PostCard extends ResultViewModle{
	//邮储卡id
	public String cardId;
	//用户id
	public String userId;
	//用户姓名
	public String userName;
	//手机号
	public String mobileNumber;
	//证件类型
	public String certType;
	//证件号
	public String certNo;
	//邮储卡类型
	public String cardType;
	//卡类别
	public String cardKind;
	//邮储卡归属省份代码
	public String cardProvinceCode;
	//邮储卡归属省份
	public String cardProvince;
	//邮储用于支付的签约号
	public String signNo;
	//支付签约银行
	public String bankCode;
	//签约银行英文缩写
	public String bankEnAbbr;
	//签约银行备注
	public String bankRemark;
	//邮储卡快捷状态
	public String smartpayStatus;
	//邮储卡号
	public String cardNo;
	
	public PostCard(){
		
	}
	
	/**
	 * Unlike the other ResultViewModle subclasses here, this constructor does not pass the object
	 * to super, so Java runs ResultViewModle's no-argument constructor.
	 */
	public PostCard(d json) throws c{
		cardId = json.h("cardId");
		userId = json.h("userId");
		userName = json.h("userName");
		mobileNumber = json.h("mobileNumber");
		certType = json.h("certType");
		certNo = json.h("certNo");
		cardType = json.h("cardType");
		cardKind = json.h("cardKind");
		cardProvinceCode = json.h("cardProvinceCode");
		cardProvince = json.h("cardProvince");
		signNo = json.h("signNo");
		bankCode = json.h("bankCode");
		bankEnAbbr = json.h("bankEnAbbr");
		bankRemark = json.h("bankRemark");
		smartpayStatus = json.h("smartpayStatus");
		cardNo = json.h("cardNo");
	}
	
}
