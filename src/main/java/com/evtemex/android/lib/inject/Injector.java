/*
 * Scans the declared methods of the activity's class chain, reads each method's click id, and
 * gives the matching view a listener that calls the method reflectively.
 */
package com.evtemex.android.lib.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the activity's {@link OnClick} methods (either annotation package) to the views of its
 * content: each such view gets a click listener that calls the method with the clicked view.
 */
public final class Injector {
    public static void inject(final Activity activity) {
        // Activity and the framework classes above it are skipped. Subclasses are scanned first,
        // so when a superclass binds the same id, its listener replaces the subclass's.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                int id = clickId(method);
                // A view id missing from the current layout is skipped silently, so inject must
                // run after setContentView.
                View view = id == 0 ? null : activity.findViewById(id);
                if (view == null) {
                    continue;
                }
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method must take exactly one View; any other signature throws
                            // IllegalArgumentException on click, which is not caught here.
                            method.invoke(activity, v);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            // Unwraps the handler's own exception so that it is what gets thrown;
                            // a checked one is wrapped in RuntimeException.
                            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                        }
                    }
                });
            }
        }
    }

    private static int clickId(Method method) {
        // The lib OnClick is checked first, so a method with both annotations uses the lib one.
        OnClick lib = method.getAnnotation(OnClick.class);
        if (lib != null) {
            return lib.value() != 0 ? lib.value() : lib.id();
        }
        com.evtemex.android.common.inject.OnClick common =
                method.getAnnotation(com.evtemex.android.common.inject.OnClick.class);
        if (common != null) {
            return common.value() != 0 ? common.value() : common.id();
        }
        return 0;
    }
}
