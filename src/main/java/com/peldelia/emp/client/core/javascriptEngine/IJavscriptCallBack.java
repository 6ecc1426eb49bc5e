/*
 * It has one method, so implementations can be written as lambdas.
 */
package com.peldelia.emp.client.core.javascriptEngine;

/** Calls from a page script into the program: a method name and two text arguments; the answer is text. */
public interface IJavscriptCallBack {
    String callBack(String methodName, String paramStr, String objName);
}
