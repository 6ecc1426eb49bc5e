/* Stand-in for the security SDK's native library "msec" (loaded by com.valvivik.MSecClient).
 * It keeps the SDK's start-up state: whether data collection waits for startEnvDetection, and
 * reports environment detection as switched off, so no detection runs. Clients are numbered; each
 * request gets a token in the header X-MSec-Token ("1:flags:client:FNV-1a hash of the URL", in hex),
 * and a response's token must be empty or of that form. No server is protected here, so no client
 * is valid and bodies go plain. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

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

static jint clients = 0;

/* a client's URL, as the SDK keeps it: as given */
JNIEXPORT jstring JNICALL Java_com_valvivik_MSecClient__1e882b87344c377c31b7efe479dac6e859(JNIEnv *env, jobject self, jstring url) {
    return url;
}

/* a new client's handle */
JNIEXPORT jint JNICALL Java_com_valvivik_MSecClient__19fc78f0f0bd19e4481d45ca0b0c7e48a6(JNIEnv *env, jobject self, jstring url) {
    return ++clients;
}

/* is the URL's server protected (bodies enveloped): none is */
JNIEXPORT jboolean JNICALL Java_com_valvivik_MSecClient__1795ffe60b493648e0931c30ba940095822(JNIEnv *env, jclass cls, jstring url) {
    return JNI_FALSE;
}

/* the HTTP header that carries the token */
JNIEXPORT jstring JNICALL Java_com_valvivik_MSecClient__14c01977680581dd3598db6de13fdf59f17(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "X-MSec-Token");
}

/* a request's token */
JNIEXPORT jstring JNICALL Java_com_valvivik_MSecClient__19b88a8a73939f2725a0dcd057b5cb8ae7(JNIEnv *env, jobject self,
        jint h, jint flags, jstring url) {
    unsigned int hash = 2166136261u;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    for (const char *c = u; *c; c++) hash = (hash ^ (unsigned char) *c) * 16777619u;
    (*env)->ReleaseStringUTFChars(env, url, u);
    char token[64];
    snprintf(token, sizeof token, "1:%d:%d:%08x", flags, h, hash);
    return (*env)->NewStringUTF(env, token);
}

/* a response's token: 0 when it is empty or of the request token's form, -1 when not */
JNIEXPORT jint JNICALL Java_com_valvivik_MSecClient__1f289d96079dffea2ef8a62212bd200278(JNIEnv *env, jobject self,
        jint h, jstring header, jstring url) {
    const char *t = (*env)->GetStringUTFChars(env, header, NULL);
    int flags, client;
    unsigned int hash;
    char end;
    int ok = *t == 0 || sscanf(t, "1:%d:%d:%8x%c", &flags, &client, &hash, &end) == 3;
    (*env)->ReleaseStringUTFChars(env, header, t);
    return ok ? 0 : -1;
}

/* the SDK's version: that of the token form above */
JNIEXPORT jstring JNICALL Java_com_valvivik_MSecClient__18e63c2165f24a5c0fe43dd126268e34c18(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "1.0");
}

/* the SDK's name: that of its library */
JNIEXPORT jstring JNICALL Java_com_valvivik_MSecClient__14a5f74b84047f2c3c82cf2d26e39f87119(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "msec");
}
