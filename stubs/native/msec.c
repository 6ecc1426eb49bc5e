/* Stand-in for the security SDK's native library "msec" (loaded by com.valvivik.MSecClient).
 * It keeps the SDK's start-up state: whether data collection waits for startEnvDetection, and
 * reports environment detection as switched off, so no detection runs. */
#include <jni.h>

static jboolean pending = JNI_FALSE;
static jboolean ready = JNI_FALSE;

/* set or clear "data collection pending" */
JNIEXPORT void JNICALL Java_com_valvivik_MSecClient__12b532bce9b0f3cfac8fcf825f2fba38e27(JNIEnv *env, jclass cls, jboolean p) {
    pending = p;
}

/* native side of initialisation; true once it has run */
JNIEXPORT jboolean JNICALL Java_com_valvivik_MSecClient__1a9cb0e657be2d0ac0bd18dc61775d5a00(JNIEnv *env, jclass cls) {
    ready = JNI_TRUE;
    return ready;
}

/* is environment detection enabled: never in the stand-in */
JNIEXPORT jboolean JNICALL Java_com_valvivik_MSecClient__1d861f75b60732684692c2b5ba3ac138d5(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
