/*
 * An unchecked exception, so raise() can be called anywhere without a throws clause. raise always
 * throws and never returns.
 */
package com.peldelia.emp.client.core.component.exception;

/** A fault of the framework in a page's data. */
public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }

    public static void raise(String message) {
        throw new AppException(message);
    }
}
