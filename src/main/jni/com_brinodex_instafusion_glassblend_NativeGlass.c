#include <jni.h>

/* One channel of GPUImage's multiply blend, in 0..1: overlay * base + overlay * (1 - base alpha)
 * + base * (1 - overlay alpha), with the overlay premultiplied by its alpha. */
static float multiply(float b, float ba, float o, float oa) {
    float m = o * oa * b + o * oa * (1.0f - ba) + b * (1.0f - oa);
    return m > 1.0f ? 1.0f : m;
}

JNIEXPORT void JNICALL Java_com_brinodex_instafusion_glassblend_NativeGlass_doBlend(JNIEnv *env,
        jclass clazz, jintArray baseArray, jintArray overlayArray, jintArray resultArray,
        jint w, jint h, jfloat factor) {
    jint *base = (*env)->GetIntArrayElements(env, baseArray, NULL);
    jint *overlay = (*env)->GetIntArrayElements(env, overlayArray, NULL);
    jint *result = (*env)->GetIntArrayElements(env, resultArray, NULL);
    int i, shift;
    for (i = 0; i < w * h; i++) {
        unsigned int b = (unsigned int) base[i], o = (unsigned int) overlay[i];
        float ba = (b >> 24) / 255.0f, oa = (o >> 24) / 255.0f;
        unsigned int out = b & 0xFF000000u;
        for (shift = 0; shift < 24; shift += 8) {
            float bc = ((b >> shift) & 0xFF) / 255.0f;
            float mixed = bc + (multiply(bc, ba, ((o >> shift) & 0xFF) / 255.0f, oa) - bc) * factor;
            out |= (unsigned int) (mixed * 255.0f + 0.5f) << shift;
        }
        result[i] = (jint) out;
    }
    (*env)->ReleaseIntArrayElements(env, baseArray, base, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, overlayArray, overlay, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, resultArray, result, 0);
}
