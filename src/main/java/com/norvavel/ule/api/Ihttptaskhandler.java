/*
 * Callback for request tasks; each method receives the httptaskresult of that stage.
 */
package com.norvavel.ule.api;

/**
 * Receives the states of a request task in order: Start, Progress, then Complete or Error.
 */
public interface Ihttptaskhandler {
    void Start(httptaskresult result);

    void Progress(httptaskresult result);

    void Error(httptaskresult result);

    void Complete(httptaskresult result);
}
