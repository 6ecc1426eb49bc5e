/*
 * Checked exception whose only state is the message handed to Exception.
 */
package com.norvavel.ule.api;

/**
 * Thrown when a request task can't be built from its Configitem.
 */
public class httptaskException extends Exception {
    public httptaskException(String message) {
        super(message);
    }
}
