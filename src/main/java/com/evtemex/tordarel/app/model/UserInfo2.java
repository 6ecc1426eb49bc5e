/*
 * Session identity record; MessageFetcher sends its userId and account, and requests such as
 * ChangePassword take a token alongside the userId.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** The logged-in user as the services need it. */
public class UserInfo2 implements Serializable {
    public String userId;
    public String token;
    public String account;
    public String nickName;
    public String extUid;
    public String mobile;
}
