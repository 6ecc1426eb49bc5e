package com.syrirex.face;

/** Stand-in for the face liveness SDK: the session's callbacks. */
public interface AEFaceInterface {
    void onStart(int code, String msg);

    void onFinish(int code, String result);

    void onProcess(int code, String msg);

    void onPrompt(int code, String msg);
}
