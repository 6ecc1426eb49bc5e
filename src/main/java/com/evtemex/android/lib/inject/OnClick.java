/*
 * Kept at runtime so reflection can read it on a method. Both value and id default to 0, and the
 * reader decides how the two are combined.
 */
package com.evtemex.android.lib.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds a method taking a View as the click handler of the view with this id (value or id). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value() default 0;

    int id() default 0;
}
