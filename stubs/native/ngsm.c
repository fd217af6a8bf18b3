/*
 * Stand-in for libngsm (the native game-security module behind com.callalin.ngsm.Ngsm, not served).
 * Plain bookkeeping instead of protection:
 *  - version "1.0.0-standin"; a token is the hex FNV-1a hash of "cif|ncc";
 *  - init keeps the Ngsm object and answers onInitComplete(0); run answers onRunComplete(0) when the rule
 *    file and the certificate can be read, else 1; pause and resume set a flag;
 *  - touches are recorded; a drag faster than 50 px/ms (no hand moves so fast) is reported once per
 *    gesture through onAbuseDetect(1, "Abnormal touch speed", false);
 *  - secure values live in a table of MAX_SECU slots, keyed by slot number + 1 (0: no slot free), each
 *    holding a long, a float and a double; calls with an unknown key answer false or 0;
 *  - no screen capture: ngsmNativeCapture returns -1.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define MAX_SECU 256

static jobject ngsm;
static int paused, lastAbuseIndex = -1;
static float touchX, touchY;
static struct { int used; jlong l; jfloat f; jdouble d; } secu[MAX_SECU];

static void callback(JNIEnv *env, const char *name, int result) {
    if (!ngsm) return;
    jclass cls = (*env)->GetObjectClass(env, ngsm);
    (*env)->CallVoidMethod(env, ngsm, (*env)->GetMethodID(env, cls, name, "(I)V"), result);
}

static int slot(jlong key) {
    return key >= 1 && key <= MAX_SECU && secu[key - 1].used ? (int) key - 1 : -1;
}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "1.0.0-standin");
}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetNgsmToken(JNIEnv *env, jobject thiz, jstring cif, jstring ncc) {
    unsigned long long h = 1469598103934665603ULL;
    jstring parts[2] = {cif, ncc};
    for (int i = 0; i < 2; i++) {
        const char *s = parts[i] ? (*env)->GetStringUTFChars(env, parts[i], NULL) : "";
        for (const char *p = s; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
        if (i == 0) h = (h ^ '|') * 1099511628211ULL;
        if (parts[i]) (*env)->ReleaseStringUTFChars(env, parts[i], s);
    }
    char token[17];
    snprintf(token, sizeof token, "%016llx", h);
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeInit(JNIEnv *env, jobject thiz, jobject activity, jobject context,
        jobject instance, jint showAbuseMessage) {
    if (ngsm) (*env)->DeleteGlobalRef(env, ngsm);
    ngsm = (*env)->NewGlobalRef(env, instance);
    callback(env, "onInitComplete", 0);
}

static int readable(JNIEnv *env, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(s, "rb");
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (f) fclose(f);
    return f != NULL;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeRun(JNIEnv *env, jobject thiz, jstring nxfPath, jstring certPath) {
    callback(env, "onRunComplete", readable(env, nxfPath) && readable(env, certPath) ? 0 : 1);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeResume(JNIEnv *env, jobject thiz) { paused = 0; }
JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativePause(JNIEnv *env, jobject thiz) { paused = 1; }
JNIEXPORT jint JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCapture(JNIEnv *env, jobject thiz) { return -1; }

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetTouchPosition(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
    touchX = x;
    touchY = y;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetDragPosition(JNIEnv *env, jobject thiz, jfloat x, jfloat y,
        jfloat vx, jfloat vy, jint index) {
    touchX = x;
    touchY = y;
    if (!ngsm || paused || index == lastAbuseIndex || hypotf(vx, vy) <= 50) return;
    lastAbuseIndex = index;
    jclass cls = (*env)->GetObjectClass(env, ngsm);
    (*env)->CallVoidMethod(env, ngsm, (*env)->GetMethodID(env, cls, "onAbuseDetect", "(ILjava/lang/String;Z)V"), 1,
            (*env)->NewStringUTF(env, "Abnormal touch speed"), JNI_FALSE);
}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCreateSecuData(JNIEnv *env, jobject thiz, jint callerId) {
    for (int i = 0; i < MAX_SECU; i++)
        if (!secu[i].used) {
            memset(&secu[i], 0, sizeof secu[i]);
            secu[i].used = 1;
            return i + 1;
        }
    return 0;
}

#define SECU_OPS(SUFFIX, T, FIELD) \
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeAddSecuData##SUFFIX(JNIEnv *env, jobject thiz, jlong key, T v) { \
    int i = slot(key); if (i < 0) return JNI_FALSE; secu[i].FIELD += v; return JNI_TRUE; } \
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSubSecuData##SUFFIX(JNIEnv *env, jobject thiz, jlong key, T v) { \
    int i = slot(key); if (i < 0) return JNI_FALSE; secu[i].FIELD -= v; return JNI_TRUE; } \
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetSecuData##SUFFIX(JNIEnv *env, jobject thiz, jlong key, T v) { \
    int i = slot(key); if (i < 0) return JNI_FALSE; secu[i].FIELD = v; return JNI_TRUE; } \
JNIEXPORT T JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuData##SUFFIX(JNIEnv *env, jobject thiz, jlong key) { \
    int i = slot(key); return i < 0 ? 0 : secu[i].FIELD; }

SECU_OPS(, jlong, l)
SECU_OPS(Float, jfloat, f)
SECU_OPS(Double, jdouble, d)

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuData(JNIEnv *env, jobject thiz, jlong key) {
    int i = slot(key);
    if (i >= 0) secu[i].used = 0;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuDataAll(JNIEnv *env, jobject thiz) {
    memset(secu, 0, sizeof secu);
}
