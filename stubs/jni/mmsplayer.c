/*
 * Stand-in for the MMS stream client and WMA decoder behind MmsPlayerActivity's natives, which
 * can't be had here. initmms succeeds; openmms fails, as it does when no MMS server answers, so
 * startPlay goes straight to closemms and ends. The stream-info and decoder calls report an empty
 * stream.
 */
#include <jni.h>

#define MMS(name) Java_com_bramelia_MmsPlayerActivity_##name

JNIEXPORT jint JNICALL MMS(initmms)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(openmms)(JNIEnv *env, jobject self, jstring url) { return -1; }
JNIEXPORT jint JNICALL MMS(closemms)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmasamplerate)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmasamplesize)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmachannels)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmabytespersec)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmabit)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmaalign)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(wmaDecoder)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL MMS(getmmslistsize)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jbyteArray JNICALL MMS(getmmsBytes)(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
