package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

/** Stand-in for Fresco's controller builder: the request a view loads. */
public class PipelineDraweeControllerBuilder {
    private ImageRequest request;

    /**
     * Ignored in this stub, while Fresco reuses the old controller when it can.
     */
    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeController old) { return this; }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) { return this; }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeController build() { return new PipelineDraweeController(request); }
}
