/*
 * NativeSideBlur: softens one part's edge at the divider of a two-photo frame. The part's pixels
 * within blurWidth of the divider are mixed, in place, with the other photo's pixels at the same
 * place on screen: half and half at the divider, fading to the part's own pixels blurWidth away.
 * Pixels are read and written through Bitmap.getPixels/setPixels.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static jint bitmapSize(JNIEnv *env, jobject bitmap, const char *getter)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, getter, "()I"));
}

static void pixels(JNIEnv *env, jobject bitmap, const char *method, jintArray buf, jint x, jint y, jint w, jint h)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, id, buf, 0, w, x, y, w, h);
}

/*
 * Mixes the strip of `part` along one edge with `other`. horizontal: the divider is a vertical
 * line and the strip is columns; atEnd: the divider is at the part's right (bottom) edge, else at
 * its left (top) edge; offset: where the part starts on screen, along the blurred axis.
 */
static void sideBlur(JNIEnv *env, jobject part, jobject other, int horizontal, int atEnd, jint offset, jfloat blurWidth)
{
    jint w = bitmapSize(env, part, "getWidth"), h = bitmapSize(env, part, "getHeight");
    jint length = horizontal ? w : h;
    jint n = (jint) ceilf(blurWidth);
    if (blurWidth <= 0 || length <= 0) {
        return;
    }
    if (n > length) {
        n = length;
    }
    jint start = atEnd ? length - n : 0;
    jint x = horizontal ? start : 0, y = horizontal ? 0 : start;
    jint sw = horizontal ? n : w, sh = horizontal ? h : n;
    jintArray partBuf = (*env)->NewIntArray(env, sw * sh), otherBuf = (*env)->NewIntArray(env, sw * sh);
    pixels(env, part, "getPixels", partBuf, x, y, sw, sh);
    pixels(env, other, "getPixels", otherBuf, horizontal ? x + offset : x, horizontal ? y : y + offset, sw, sh);
    jint *p = (*env)->GetIntArrayElements(env, partBuf, NULL);
    jint *o = (*env)->GetIntArrayElements(env, otherBuf, NULL);
    for (jint j = 0; j < sh; j++) {
        for (jint i = 0; i < sw; i++) {
            jint along = horizontal ? i : j;
            /* Distance from the pixel touching the divider: 0 there, mixing half and half. */
            jint d = atEnd ? n - 1 - along : along;
            float weight = 0.5f * (1.0f - d / blurWidth);
            if (weight <= 0) {
                continue;
            }
            unsigned int a = (unsigned int) p[j * sw + i], b = (unsigned int) o[j * sw + i], mixed = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                float c = ((a >> shift) & 0xFF) * (1 - weight) + ((b >> shift) & 0xFF) * weight;
                mixed |= ((unsigned int) (c + 0.5f)) << shift;
            }
            p[j * sw + i] = (jint) mixed;
        }
    }
    (*env)->ReleaseIntArrayElements(env, otherBuf, o, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, partBuf, p, 0);
    pixels(env, part, "setPixels", partBuf, x, y, sw, sh);
}

JNIEXPORT void JNICALL Java_com_brinodex_multiframeblend_NativeSideBlur_getLSideBlurBitmap(
        JNIEnv *env, jclass cls, jobject inputBitmap, jobject outputBitmap, jfloat blurWidth)
{
    sideBlur(env, inputBitmap, outputBitmap, 1, 1, 0, blurWidth);
}

JNIEXPORT void JNICALL Java_com_brinodex_multiframeblend_NativeSideBlur_getRSideBlurBitmap(
        JNIEnv *env, jclass cls, jobject inputBitmap, jobject outputBitmap, jint width, jfloat blurWidth)
{
    sideBlur(env, inputBitmap, outputBitmap, 1, 0, width, blurWidth);
}

JNIEXPORT void JNICALL Java_com_brinodex_multiframeblend_NativeSideBlur_getTSideBlurBitmap(
        JNIEnv *env, jclass cls, jobject inputBitmap, jobject outputBitmap, jfloat blurWidth)
{
    sideBlur(env, inputBitmap, outputBitmap, 0, 1, 0, blurWidth);
}

JNIEXPORT void JNICALL Java_com_brinodex_multiframeblend_NativeSideBlur_getBSideBlurBitmap(
        JNIEnv *env, jclass cls, jobject inputBitmap, jobject outputBitmap, jint height, jfloat blurWidth)
{
    sideBlur(env, inputBitmap, outputBitmap, 0, 0, height, blurWidth);
}
