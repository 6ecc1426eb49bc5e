/*
 * Runtime class annotation; WGTFactory caches a widget only when life is 1, and getLifstyle ORs
 * all three values, so Index's 1, 2 and 4 give 7.
 */
package com.norvavel.ule.post.sdk.ui.wgt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** life 1 keeps one instance of the widget in WGTFactory's cache; trace 4 keeps it on the back stack. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Lifestyle {
	int life();
	int refresh();
	int trace();
}
