/* Stand-in for the P2P cloud library libt2u: the cloud can't be reached, so Init and Exit only
 * return, Status answers "not connected" (callers wait for 1) and every tunnel call fails (-1). */
#include <jni.h>

#define NO_CLOUD (-1)

JNIEXPORT void JNICALL Java_com_dvr_T2u_Init(JNIEnv *env, jclass cls, jstring ip, jchar port, jstring sn) {}

JNIEXPORT void JNICALL Java_com_dvr_T2u_Exit(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL Java_com_dvr_T2u_Status(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL Java_com_dvr_T2u_PortStatus(JNIEnv *env, jclass cls, jchar port) { return NO_CLOUD; }

JNIEXPORT jint JNICALL Java_com_dvr_T2u_AddPort(JNIEnv *env, jclass cls, jstring ip, jchar port, jchar ch) { return NO_CLOUD; }

JNIEXPORT jint JNICALL Java_com_dvr_T2u_AddPortEx(JNIEnv *env, jclass cls, jstring sn, jstring password, jchar port, jchar ch) { return NO_CLOUD; }

JNIEXPORT void JNICALL Java_com_dvr_T2u_DelPort(JNIEnv *env, jclass cls, jchar port) {}

JNIEXPORT jint JNICALL Java_com_dvr_T2u_SearchDVR(JNIEnv *env, jclass cls, jstring sn, jbyteArray buf) { return NO_CLOUD; }

JNIEXPORT jint JNICALL Java_com_dvr_T2u_Search(JNIEnv *env, jclass cls, jbyteArray buf) { return NO_CLOUD; }

JNIEXPORT jint JNICALL Java_com_dvr_T2u_Query(JNIEnv *env, jclass cls, jstring data) { return NO_CLOUD; }
