/*
 * Runtime class annotation; WGTFactory.getHeadFootVisibility returns head plus foot, so head 1
 * with foot 2 gives 3 and no annotation gives 0.
 */
package com.norvavel.ule.post.sdk.ui.wgt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Header and footer of Main while the widget is in front: head 1 hides the header, foot 2 the footer. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HeadFootVisibility {
	int head();
	int foot();
}
