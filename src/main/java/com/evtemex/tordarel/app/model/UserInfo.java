/*
 * Plain Serializable profile record; every field, sex included, is kept as text with no check on
 * its content.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** The profile of the logged-in user. */
public class UserInfo implements Serializable {
    public String id;
    public String account;
    public String nickName;
    public String userName;
    public String sex;
    public String address;
    public String email;
    public String avatar;
}
