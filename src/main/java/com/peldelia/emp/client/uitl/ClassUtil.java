/*
 * Looks up a public method, including inherited ones, by name and number of String parameters,
 * invokes it and returns its result as text. Exceptions come back wrapped in a RuntimeException,
 * whose cause is the method's own exception rather than the reflection wrapper.
 */
package com.peldelia.emp.client.uitl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a model's method by name for a page script: method(String value), or method() when there is
 *  no value. The result as text, "" for none. */
public class ClassUtil {
    public static String fireObjectMethod(Object model, String method, String value) {
        try {
            Method m = value == null ? find(model.getClass(), method, 0) : find(model.getClass(), method, 1);
            // An empty value may also reach a no-argument method: ("refresh", "") calls refresh()
            // when there is no refresh(String).
            if (m == null && value != null && value.isEmpty()) m = find(model.getClass(), method, 0);
            if (m == null) throw new NoSuchMethodException(model.getClass().getName() + "." + method);
            Object r = m.getParameterTypes().length == 0 ? m.invoke(model) : m.invoke(model, value);
            return r == null ? "" : r.toString();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method find(Class<?> c, String name, int args) {
        for (Method m : c.getMethods()) {
            // A one-argument method must take a String. The first match is used, and getMethods
            // gives no set order among overloads.
            if (m.getName().equals(name) && m.getParameterTypes().length == args
                    && (args == 0 || m.getParameterTypes()[0] == String.class)) return m;
        }
        return null;
    }
}
