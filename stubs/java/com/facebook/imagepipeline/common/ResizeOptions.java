package com.facebook.imagepipeline.common;

/** Stand-in for Fresco's resize options (the largest size to decode at; kept, not applied). */
public class ResizeOptions {
    public final int width, height;

    /**
     * Takes any width and height, where Fresco's constructor rejects values that are not above
     * zero.
     */
    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
