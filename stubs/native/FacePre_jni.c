/* Stand-in for the face SDK's native face pre-check "FacePre_jni" (com.syrirex.android.face.UtilFacePre).
 * It finds the subject of a frame: the pixels whose luminance differs from the frame's mean by more
 * than 24. box gets their bounding box (left, top, right, bottom), boxscore and the result the share
 * of the frame they cover (0: nothing in front of the camera). It looks for no features. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static int lum(jint argb) {
    return (((argb >> 16) & 0xff) * 77 + ((argb >> 8) & 0xff) * 150 + (argb & 0xff) * 29) >> 8;
}

JNIEXPORT jlong JNICALL Java_com_syrirex_android_face_UtilFacePre_FacePreCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) malloc(1);
}

JNIEXPORT jfloat JNICALL Java_com_syrirex_android_face_UtilFacePre_FacePreTransform(JNIEnv *env, jobject self,
        jlong h, jintArray image, jint width, jint height, jobject frame, jfloatArray landmark, jfloatArray fig,
        jfloatArray score, jfloatArray box, jfloatArray boxscore, jfloatArray mask, jfloatArray left, jfloatArray right) {
    float b[4] = {0, 0, 0, 0}, share = 0;
    long n = (long) width * height;
    if (h != 0 && image != NULL && n > 0 && (*env)->GetArrayLength(env, image) >= n) {
        jint *px = (*env)->GetIntArrayElements(env, image, NULL);
        long long sum = 0;
        for (long i = 0; i < n; i++) sum += lum(px[i]);
        int mean = (int) (sum / n), x0 = width, y0 = height, x1 = -1, y1 = -1;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (abs(lum(px[y * width + x]) - mean) > 24) {
                    if (x < x0) x0 = x;
                    if (x > x1) x1 = x;
                    if (y < y0) y0 = y;
                    if (y > y1) y1 = y;
                }
        (*env)->ReleaseIntArrayElements(env, image, px, JNI_ABORT);
        if (x1 >= 0) {
            b[0] = x0; b[1] = y0; b[2] = x1; b[3] = y1;
            share = (float) (x1 - x0 + 1) * (y1 - y0 + 1) / n;
        }
    }
    if (box != NULL && (*env)->GetArrayLength(env, box) >= 4) (*env)->SetFloatArrayRegion(env, box, 0, 4, b);
    if (boxscore != NULL && (*env)->GetArrayLength(env, boxscore) > 0) (*env)->SetFloatArrayRegion(env, boxscore, 0, 1, &share);
    return share;
}

JNIEXPORT void JNICALL Java_com_syrirex_android_face_UtilFacePre_FacePreDestroy(JNIEnv *env, jobject self, jlong h) {
    free((void *) (intptr_t) h);
}
