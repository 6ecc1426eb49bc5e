/*
 * Runtime class annotation; WGTFactory.authenticate is true only when it is present with aut set,
 * so a class without it needs no login.
 */
package com.norvavel.ule.post.sdk.ui.wgt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** aut: the widget needs a logged-in user; save: it opens by itself once the login is done. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface authenticate {
	boolean aut();
	boolean save();
}
