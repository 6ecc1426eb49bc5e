/*
 * Read at runtime from the widget class; WGTFactory.bring2front looks the name up as a public
 * no-argument method and logs when it is absent.
 */
package com.norvavel.ule.post.sdk.ui.wgt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the widget method, taking no arguments, that WGTFactory calls by reflection. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bring2front {
	String methodName();
}
