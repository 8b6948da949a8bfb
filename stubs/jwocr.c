/*
 * Stand-in of the native library "jwocr", the on-device card recognition engine behind
 * com.pellezo.card.ocr.JwLocalOCR (native, not served). It answers as an engine that could not
 * start and finds nothing: startORC gives 0 (its callers take 1 as started), getImages, processORC
 * and processImage give null, getJpgAlignment false, stopORC does nothing. It computes and decodes
 * nothing. The build compiles it for this machine into the build folder (pom.xml, exec "jwocr").
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_pellezo_card_ocr_JwLocalOCR_startORC(JNIEnv *env, jclass cls, jstring ocrPath)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_pellezo_card_ocr_JwLocalOCR_stopORC(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_pellezo_card_ocr_JwLocalOCR_getImages(JNIEnv *env, jclass cls,
        jint transform, jfloat thumb, jfloat left, jfloat top, jfloat right, jfloat bottom,
        jint width, jint height, jbyteArray yuv, jboolean real)
{
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_pellezo_card_ocr_JwLocalOCR_getJpgAlignment(JNIEnv *env, jclass cls,
        jstring cuttedPath, jstring outPath, jfloat left, jfloat top, jfloat width, jfloat height, jfloat ifCheck)
{
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_pellezo_card_ocr_JwLocalOCR_processORC(JNIEnv *env, jclass cls,
        jint langId, jint width, jint height, jbyteArray yuv, jstring osdPath, jboolean cloud)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_pellezo_card_ocr_JwLocalOCR_processImage(JNIEnv *env, jclass cls,
        jint width, jint height, jintArray pixels)
{
    return NULL;
}
