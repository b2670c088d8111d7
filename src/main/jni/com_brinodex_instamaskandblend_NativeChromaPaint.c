/*
 * NativeChromaPaint.chromaBlend: blends two bitmaps through the alpha of a mask. The pixels are
 * read and written through Bitmap.getPixels/setPixels, so no NDK header is needed.
 */
#include <jni.h>

static jintArray readPixels(JNIEnv *env, jobject bitmap, jint w, jint h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixels, 0, w, 0, 0, w, h);
    return pixels;
}

/*
 * dest = first * a + second * (1 - a) per channel, a being the mask's alpha; with reverse,
 * first * (1 - a) + second * a.
 */
JNIEXPORT void JNICALL
Java_com_brinodex_instamaskandblend_NativeChromaPaint_chromaBlend(JNIEnv *env, jclass clazz,
        jobject first, jobject second, jobject mask, jobject dest, jint w, jint h, jboolean reverse) {
    jintArray a1 = readPixels(env, first, w, h), a2 = readPixels(env, second, w, h),
            am = readPixels(env, mask, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jint *p1 = (*env)->GetIntArrayElements(env, a1, NULL), *p2 = (*env)->GetIntArrayElements(env, a2, NULL),
            *pm = (*env)->GetIntArrayElements(env, am, NULL);
    for (jint i = 0; i < w * h; i++) {
        unsigned int c1 = (unsigned int) p1[i], c2 = (unsigned int) p2[i];
        unsigned int a = (unsigned int) pm[i] >> 24, out = 0;
        if (reverse) {
            a = 255 - a;
        }
        for (int shift = 0; shift < 32; shift += 8) {
            unsigned int v1 = c1 >> shift & 0xFF, v2 = c2 >> shift & 0xFF;
            out |= ((v1 * a + v2 * (255 - a) + 127) / 255) << shift;
        }
        p1[i] = (jint) out;
    }
    (*env)->ReleaseIntArrayElements(env, am, pm, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, a2, p2, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, a1, p1, 0);
    jclass cls = (*env)->GetObjectClass(env, dest);
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, dest, setPixels, a1, 0, w, 0, 0, w, h);
}
