/* Stand-in for the face SDK's native liveness engine "AEFaceAlive_jni" (com.syrirex.android.face.
 * UtilAEFaceAlive, used by com.syrirex.sdk.AEFaceUnhack). An engine holds the sizes of the two model
 * files it was given. A frame's score is its texture: the mean luminance step between neighbouring
 * pixels, over 64, at most 1 (a flat frame, as of a screen or a print held up, scores low). An engine
 * without both model files scores 0. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct { long model, config; } engine;

static long file_size(JNIEnv *env, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    long n = -1;
    if (f != NULL) {
        fseek(f, 0, SEEK_END);
        n = ftell(f);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return n;
}

static int lum(jint argb) {
    return (((argb >> 16) & 0xff) * 77 + ((argb >> 8) & 0xff) * 150 + (argb & 0xff) * 29) >> 8;
}

JNIEXPORT jlong JNICALL Java_com_syrirex_android_face_UtilAEFaceAlive_AEFaceAliveCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(engine));
}

JNIEXPORT void JNICALL Java_com_syrirex_android_face_UtilAEFaceAlive_AEFaceAliveUnserialize(JNIEnv *env, jobject self,
        jlong h, jstring model, jstring config) {
    engine *e = (engine *) (intptr_t) h;
    if (e == NULL) return;
    e->model = file_size(env, model);
    e->config = file_size(env, config);
}

JNIEXPORT jfloat JNICALL Java_com_syrirex_android_face_UtilAEFaceAlive_AEFaceAliveTransform(JNIEnv *env, jobject self,
        jlong h, jintArray image, jint width, jint height, jfloatArray out) {
    engine *e = (engine *) (intptr_t) h;
    float score = 0;
    if (e != NULL && e->model > 0 && e->config > 0 && image != NULL && width > 1 && height > 0
            && (*env)->GetArrayLength(env, image) >= width * height) {
        jint *px = (*env)->GetIntArrayElements(env, image, NULL);
        long long steps = 0;
        for (int y = 0; y < height; y++)
            for (int x = 0; x + 1 < width; x++) steps += abs(lum(px[y * width + x]) - lum(px[y * width + x + 1]));
        (*env)->ReleaseIntArrayElements(env, image, px, JNI_ABORT);
        score = (float) steps / ((long long) (width - 1) * height) / 64.0f;
        if (score > 1) score = 1;
    }
    if (out != NULL && (*env)->GetArrayLength(env, out) > 0) (*env)->SetFloatArrayRegion(env, out, 0, 1, &score);
    return score;
}

JNIEXPORT void JNICALL Java_com_syrirex_android_face_UtilAEFaceAlive_AEFaceAliveDestroy(JNIEnv *env, jobject self, jlong h) {
    free((engine *) (intptr_t) h);
}
