/*
 * Turns the callbacks of httptask4ule into Android messages. The task registers itself as its own
 * Ihttptaskhandler, so each stage run() reports becomes a Message sent to target. Because one
 * worker thread sends them in turn, the receiver gets Start, then Progress, then Complete or
 * Error, in that order and on the Handler's own thread.
 */
package com.norvavel.ule.api.task.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.Ihttptaskhandler;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.thread.threadspool;

/**
 * Runs a request on a pool (or its own thread) and posts each state to the service's Handler as
 * a Message with what 100, arg1 2 Start, 3 Progress, 4 Error, 5 Complete and the result in obj.
 */
public class runablehttptask4ule extends httptask4ule implements Ihttptaskhandler {
    /**
     * When null, start() falls back to the superclass, which runs the task on a thread of its own.
     */
    private final threadspool pool;
    private final Handler target;

    public runablehttptask4ule(threadspool pool, Handler target, Configitem config) throws httptaskException {
        super(config);
        this.pool = pool;
        this.target = target;
        // Registering here means run() always finds a handler, which it calls without a null
        // check.
        SetIhttptaskhandler(this);
    }

    public runablehttptask4ule(Handler target, Configitem config) throws httptaskException {
        this(null, target, config);
    }

    @Override
    public void start() {
        if (pool != null) {
            pool.push(this);
        } else {
            super.start();
        }
    }

    /**
     * Every message carries the same result object that run() keeps filling, so a receiver reading
     * an early message may already see fields set by later steps.
     */
    private void post(int state, httptaskresult result) {
        Message msg = target.obtainMessage(100, state, 0, result);
        target.sendMessage(msg);
    }

    public void Start(httptaskresult result) {
        post(2, result);
    }

    public void Progress(httptaskresult result) {
        post(3, result);
    }

    public void Error(httptaskresult result) {
        post(4, result);
    }

    public void Complete(httptaskresult result) {
        post(5, result);
    }
}
