/* Stand-in for the vendor SDK's libNativeProtocolHelper: the natives Java code calls, on plain
 * byte layouts (little-endian integers) described at each function. */
#include <jni.h>

static jint get(const jbyte *p, int size) {
    jint v = 0;
    for (int i = size - 1; i >= 0; i--) v = (v << 8) | (p[i] & 0xFF);
    return v;
}

static void put(jbyte *p, int size, jint v) {
    for (int i = 0; i < size; i++) p[i] = (jbyte) (v >> (8 * i));
}

/* A field of a Java object kept at off (size bytes) in a record; B: a Java byte field, else an int. */
struct field { const char *name; int off; int size; char sig; };

static void read_fields(JNIEnv *env, jobject obj, const struct field *f, int n, const jbyte *rec) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    for (int i = 0; i < n; i++) {
        if (f[i].sig == 'B')
            (*env)->SetByteField(env, obj, (*env)->GetFieldID(env, cls, f[i].name, "B"), rec[f[i].off]);
        else
            (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, f[i].name, "I"), get(rec + f[i].off, f[i].size));
    }
}

static void write_fields(JNIEnv *env, jobject obj, const struct field *f, int n, jbyte *rec) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    for (int i = 0; i < n; i++) {
        if (f[i].sig == 'B')
            rec[f[i].off] = (*env)->GetByteField(env, obj, (*env)->GetFieldID(env, cls, f[i].name, "B"));
        else
            put(rec + f[i].off, f[i].size, (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, f[i].name, "I")));
    }
}

static jobject make(JNIEnv *env, const char *cls_name) {
    jclass cls = (*env)->FindClass(env, cls_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

#define PKG "com/mm/android/avnetsdk/protocolstack/classstruct/"
#define JNI(name) Java_com_mm_android_avnetsdk_protocolstack_NativeProtocolHelper_##name

/* Media capability: DWORD stream mask (1 main, 2 sub), then one image-size mask DWORD per stream,
 * copied into out (at most its length). Returns the stream mask, 0 for a short buffer. */
JNIEXPORT jint JNICALL JNI(getExtStream)(JNIEnv *env, jclass c, jbyteArray buffer, jintArray out) {
    if (buffer == NULL) return 0;
    jsize len = (*env)->GetArrayLength(env, buffer);
    if (len < 4) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    jint mask = get(b, 4);
    jsize n = (*env)->GetArrayLength(env, out);
    for (jsize i = 0; i < n && 8 + 4 * i <= len; i++) {
        jint v = get(b + 4 + 4 * i, 4);
        (*env)->SetIntArrayRegion(env, out, i, 1, &v);
    }
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return mask;
}

/* DSP capability: DWORD max encode power, DWORD max channels. */
JNIEXPORT jobject JNICALL JNI(getDevDspCap)(JNIEnv *env, jclass c, jbyteArray data, jint capLen) {
    static const struct field f[] = {{"MaxEncodePower", 0, 4, 'I'}, {"MaxSupportChannel", 4, 4, 'I'}};
    jobject cap = make(env, PKG "ClassDevDspCap");
    if ((*env)->GetArrayLength(env, data) >= 8) {
        jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
        read_fields(env, cap, f, 2, b);
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    }
    return cap;
}

/* Encode options: 28 bytes per channel, main stream then extra stream, each: enables (AV, audio,
 * video), audio compression, encode mode, image size, bit rate control, frames, quality, profile,
 * SHORT bit rate, SHORT I-frame interval. */
#define OPT_SIZE 28
static const struct field opt[] = {
    {"mainAVEnable", 0, 1, 'B'}, {"mainAudioEnable", 1, 1, 'B'}, {"mainVideoEnable", 2, 1, 'B'}, {"mainAudioCompression", 3, 1, 'B'},
    {"mainEncodeMode", 4, 1, 'B'}, {"mainImageSize", 5, 1, 'B'}, {"mainBitRateControl", 6, 1, 'B'}, {"mainFrames", 7, 1, 'B'},
    {"mainImgQlty", 8, 1, 'B'}, {"mainProfile", 9, 1, 'B'}, {"mainusBitRate", 10, 2, 'I'}, {"mainIFrameInterval", 12, 2, 'I'},
    {"AVEnable", 14, 1, 'B'}, {"AudioEnable", 15, 1, 'B'}, {"VideoEnable", 16, 1, 'B'}, {"AudioCompression", 17, 1, 'B'},
    {"EncodeMode", 18, 1, 'B'}, {"ImageSize", 19, 1, 'B'}, {"BitRateControl", 20, 1, 'B'}, {"Frames", 21, 1, 'B'},
    {"ImgQlty", 22, 1, 'B'}, {"Profile", 23, 1, 'B'}, {"usBitRate", 24, 2, 'I'}, {"IFrameInterval", 26, 2, 'I'}};
#define OPT_FIELDS ((int) (sizeof opt / sizeof opt[0]))

/* Options of channels first .. first+count-1 (as far as the buffer holds them). */
JNIEXPORT jobjectArray JNICALL JNI(getAssiOption)(JNIEnv *env, jclass c, jbyteArray data, jint first, jint count) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (count > len / OPT_SIZE - first) count = len / OPT_SIZE - first;
    if (count < 0) count = 0;
    jobjectArray arr = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, PKG "ClassEncodeOption"), NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    for (jint i = 0; i < count; i++) {
        jobject o = make(env, PKG "ClassEncodeOption");
        read_fields(env, o, opt, OPT_FIELDS, b + (first + i) * OPT_SIZE);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return arr;
}

/* Writes option[index] back into the buffer at its channel's place. */
JNIEXPORT void JNICALL JNI(setAssiOption)(JNIEnv *env, jclass c, jbyteArray data, jobjectArray option, jint index) {
    if ((index + 1) * OPT_SIZE > (*env)->GetArrayLength(env, data)) return;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    write_fields(env, (*env)->GetObjectArrayElement(env, option, index), opt, OPT_FIELDS, b + index * OPT_SIZE);
    (*env)->ReleaseByteArrayElements(env, data, b, 0);
}

/* Record worksheet: DWORD name, then 7 days x 6 sections of 10 bytes: DWORD enable mask, start
 * h m s, end h m s. */
#define WS_SIZE (4 + 42 * 10)
static const struct field sect[] = {
    {"enable", 0, 4, 'I'}, {"startHour", 4, 1, 'I'}, {"startMinute", 5, 1, 'I'}, {"startSecond", 6, 1, 'I'},
    {"endHour", 7, 1, 'I'}, {"endMinute", 8, 1, 'I'}, {"endSecond", 9, 1, 'I'}};

JNIEXPORT jobject JNICALL JNI(getWorkSheet)(JNIEnv *env, jclass c, jbyteArray buffer) {
    jobject ws = make(env, PKG "CONFIG_WORKSHEET");
    jclass wcls = (*env)->GetObjectClass(env, ws);
    jclass dcls = (*env)->FindClass(env, PKG "CONFIG_WORKSHEET$DaySchedule");
    jobjectArray days = (*env)->GetObjectField(env, ws, (*env)->GetFieldID(env, wcls, "tsSchedule", "[L" PKG "CONFIG_WORKSHEET$DaySchedule;"));
    jfieldID secs = (*env)->GetFieldID(env, dcls, "timesection", "[L" PKG "TIMESECTION;");
    int ok = (*env)->GetArrayLength(env, buffer) >= WS_SIZE;
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (ok) (*env)->SetIntField(env, ws, (*env)->GetFieldID(env, wcls, "iName", "I"), get(b, 4));
    for (int d = 0; d < 7; d++) {
        jobject day = make(env, PKG "CONFIG_WORKSHEET$DaySchedule");
        jobjectArray arr = (*env)->GetObjectField(env, day, secs);
        for (int s = 0; s < 6; s++) {
            jobject t = make(env, PKG "TIMESECTION");
            if (ok) read_fields(env, t, sect, 7, b + 4 + (d * 6 + s) * 10);
            (*env)->SetObjectArrayElement(env, arr, s, t);
            (*env)->DeleteLocalRef(env, t);
        }
        (*env)->SetObjectArrayElement(env, days, d, day);
        (*env)->DeleteLocalRef(env, arr);
        (*env)->DeleteLocalRef(env, day);
    }
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return ws;
}

JNIEXPORT void JNICALL JNI(setWorkSheet)(JNIEnv *env, jclass c, jbyteArray buffer, jobject config, jobjectArray sections) {
    if ((*env)->GetArrayLength(env, buffer) < WS_SIZE) return;
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    put(b, 4, (*env)->GetIntField(env, config, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "iName", "I")));
    jsize n = (*env)->GetArrayLength(env, sections);
    for (jsize k = 0; k < n && k < 42; k++) {
        jobject t = (*env)->GetObjectArrayElement(env, sections, k);
        if (t != NULL) write_fields(env, t, sect, 7, b + 4 + k * 10);
        (*env)->DeleteLocalRef(env, t);
    }
    (*env)->ReleaseByteArrayElements(env, buffer, b, 0);
}
