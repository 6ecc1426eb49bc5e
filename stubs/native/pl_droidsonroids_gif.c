/*
 * Stand-in for libpl_droidsonroids_gif, the GIF decoder that the android-gif-drawable library
 * (GifImageView, GifDrawable) loads; its AAR ships it only for Android's CPUs. It decodes nothing:
 * every open reports an IOException ("not a GIF"), so GifImageView shows the resource as a plain
 * drawable, as the library does for any image that is not a GIF.
 * Built without jni.h: JNIEnv is a pointer to the JNI function table, whose slots the JNI
 * specification numbers (FindClass = 6, ThrowNew = 14).
 */
typedef void *jobject;
typedef long long jlong;
typedef int jint;

static void throw_not_gif(void **env) {
    void *const *table = *(void *const **) env;
    jobject (*find_class)(void **, const char *) = (jobject (*)(void **, const char *)) table[6];
    jint (*throw_new)(void **, jobject, const char *) = (jint (*)(void **, jobject, const char *)) table[14];
    throw_new(env, find_class(env, "java/io/IOException"), "not a GIF (stand-in decoder)");
}

jint Java_pl_droidsonroids_gif_GifInfoHandle_extractNativeFileDescriptor(void **env, jobject cls, jobject fd, int close) {
    throw_not_gif(env);
    return -1;
}

jint Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(void **env, jobject cls) {
    throw_not_gif(env);
    return -1;
}

jlong Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor(void **env, jobject cls, jint fd, jlong offset) {
    throw_not_gif(env);
    return 0;
}

jlong Java_pl_droidsonroids_gif_GifInfoHandle_openByteArray(void **env, jobject cls, jobject bytes) {
    throw_not_gif(env);
    return 0;
}

jlong Java_pl_droidsonroids_gif_GifInfoHandle_openDirectByteBuffer(void **env, jobject cls, jobject buffer) {
    throw_not_gif(env);
    return 0;
}

jlong Java_pl_droidsonroids_gif_GifInfoHandle_openStream(void **env, jobject cls, jobject stream) {
    throw_not_gif(env);
    return 0;
}

jlong Java_pl_droidsonroids_gif_GifInfoHandle_openFile(void **env, jobject cls, jobject path) {
    throw_not_gif(env);
    return 0;
}
