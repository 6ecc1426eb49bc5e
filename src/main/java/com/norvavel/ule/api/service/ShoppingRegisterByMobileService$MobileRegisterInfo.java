package com.norvavel.ule.api.service;

/**
 * Plain value holder whose package-private fields are read directly by
 * ShoppingRegisterByMobileService.initPostParams.
 */
public class ShoppingRegisterByMobileService$MobileRegisterInfo
{

	/**
	 * The constructor always overwrites these "" defaults, so a null argument is stored and later
	 * posted as "null".
	 */
	String	mobileNumber		= "";
	String	userPasswd			= "";
	String	confirmPasswd		= "";
	String	mobileValidateCode	= "";
	String	userName			= "";
	String	gender				= "";
	String	userNameEn			= "";
	String	groupId				= "";
	String	userFlag			= "";

	public ShoppingRegisterByMobileService$MobileRegisterInfo(String mobileNumber2, String userPasswd2, String confirmPasswd2,
			String mobileValidateCode2, String userName2, String gender2, String userNameEn2, String groupId2, String userFlag2)
	{
		this.mobileNumber = mobileNumber2;
		this.userPasswd = userPasswd2;
		this.confirmPasswd = confirmPasswd2;
		this.mobileValidateCode = mobileValidateCode2;
		this.userName = userName2;
		this.gender = gender2;
		this.userNameEn = userNameEn2;
		this.groupId = groupId2;
		this.userFlag = userFlag2;
	}
}
