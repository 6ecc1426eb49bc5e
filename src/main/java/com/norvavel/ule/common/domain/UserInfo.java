/*
 * A plain holder with public fields and no parsing; code that builds it sets fields directly, and
 * unset strings stay null.
 */
package com.norvavel.ule.common.domain;

/**
 * The signed-in shop user. isBind is "true" or "false".
 */
public class UserInfo {
	public String userID;
	public String userName;
	public String userMobile;
	public String userEmail;
	public String userToken;
	public String Phone;
	public String pwd;
	public String cpwd;
	public String gender;
	public String mobileValidateCode;
	public String isBind;
	public long createTime;
}
