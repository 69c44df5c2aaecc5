/* Stand-in for the RaySharp network library libRSIOSNet: the SCDevice natives the app calls. It speaks
 * the text protocol of the DVR stand-in's RaySharpFront (one line a message) over TCP to the address and
 * port given to login: one connection and one reader thread per dvrId, whose answers come back through
 * SCDevice.update / requestRender on that dvrId and channel. The GL natives draw nothing (no GL here). */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_DVR 32
#define MAX_CH 64
#define MAX_REC 64

/* A found recording: year, month (1-12), day, start h m s, end h m s, type (1 regular, 2 alarm). */
static const char *rec_fields[] = {"startYear", "startMonth", "startDay", "startHour", "startMin", "startSec",
                                   "endHour", "endMin", "endSec", "type"};
#define REC_FIELDS 10

struct conn {
    int fd, dvr, channels, answered, closing;
    int playing[MAX_CH];
    jlong play_time[MAX_CH];
    int found_n[MAX_CH], pending_n;
    int found[MAX_CH][MAX_REC][REC_FIELDS], pending[MAX_REC][REC_FIELDS];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct conn *conns[MAX_DVR + 1];
static JavaVM *vm;
static jclass sc_cls, rec_cls;
static jmethodID m_update, m_render, rec_init;
static jfieldID rec_ids[REC_FIELDS], rec_dvr, rec_ch;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    vm = jvm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    sc_cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/bridanix/merchant/wrappers/raysharp/api/SCDevice"));
    rec_cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/bridanix/merchant/wrappers/raysharp/data/SearchChannelObject"));
    m_update = (*env)->GetStaticMethodID(env, sc_cls, "update", "(IIIII)V");
    m_render = (*env)->GetStaticMethodID(env, sc_cls, "requestRender", "(II)V");
    rec_init = (*env)->GetMethodID(env, rec_cls, "<init>", "()V");
    for (int i = 0; i < REC_FIELDS; i++) rec_ids[i] = (*env)->GetFieldID(env, rec_cls, rec_fields[i], "I");
    rec_dvr = (*env)->GetFieldID(env, rec_cls, "dvrId", "I");
    rec_ch = (*env)->GetFieldID(env, rec_cls, "channel", "I");
    return JNI_VERSION_1_6;
}

/* SCDevice.update(type, data, 0, dvrId, channel): type 0 login (101 / 105, 2 unreachable), 1 live
 * (202 / 203), 2 playback (304 / 305), 1002 day search done. */
static void update(JNIEnv *env, int type, int data, int dvr, int ch) {
    (*env)->CallStaticVoidMethod(env, sc_cls, m_update, type, data, 0, dvr, ch);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void render(JNIEnv *env, int dvr, int ch) {
    (*env)->CallStaticVoidMethod(env, sc_cls, m_render, dvr, ch);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static struct conn *conn_of(int dvr) {
    return dvr > 0 && dvr <= MAX_DVR ? conns[dvr] : NULL;
}

/* Sends one line on dvr's connection; -1 when it has none. Call with the lock held. */
static int sendf(int dvr, const char *fmt, ...) {
    struct conn *c = conn_of(dvr);
    char line[256];
    va_list ap;
    if (c == NULL) return -1;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    return send(c->fd, line, strlen(line), MSG_NOSIGNAL) < 0 ? -1 : 0;
}

/* Sends "<cmd> <ch> <v...>". */
static int request(int dvr, const char *cmd, int ch, const jint *v, int n) {
    char line[256];
    int len = snprintf(line, sizeof line, "%s %d", cmd, ch);
    for (int i = 0; i < n; i++) len += snprintf(line + len, sizeof line - len, " %d", v[i]);
    pthread_mutex_lock(&lock);
    int r = sendf(dvr, "%s\n", line);
    pthread_mutex_unlock(&lock);
    return r;
}

/* Drops dvr's connection (its reader thread frees it). Call with the lock held. */
static void drop(int dvr) {
    struct conn *c = conn_of(dvr);
    if (c == NULL) return;
    sendf(dvr, "BYE\n");
    c->closing = 1;
    shutdown(c->fd, SHUT_RDWR);
    conns[dvr] = NULL;
}

static void *reader(void *arg) {
    struct conn *c = arg;
    JNIEnv *env;
    char line[256], word[8];
    int ch, n, v[REC_FIELDS];
    long long secs;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    FILE *in = fdopen(dup(c->fd), "r");
    while (in != NULL && fgets(line, sizeof line, in) != NULL) {
        if (sscanf(line, "OK %d", &n) == 1) {
            pthread_mutex_lock(&lock);
            c->channels = n;
            c->answered = 1;
            pthread_mutex_unlock(&lock);
            setsockopt(c->fd, SOL_SOCKET, SO_RCVTIMEO, &(struct timeval) {0, 0}, sizeof(struct timeval));
            update(env, 0, 101, c->dvr, 0);
        } else if (strncmp(line, "FAIL", 4) == 0) {
            pthread_mutex_lock(&lock);
            c->answered = 1;
            pthread_mutex_unlock(&lock);
            update(env, 0, 105, c->dvr, 0);
        } else if (sscanf(line, "LIVE %d %7s", &ch, word) == 2) {
            update(env, 1, strcmp(word, "OK") == 0 ? 202 : 203, c->dvr, ch);
        } else if (sscanf(line, "PLAY %d %7s", &ch, word) == 2) {
            update(env, 2, strcmp(word, "OK") == 0 ? 304 : 305, c->dvr, ch);
        } else if (sscanf(line, "FRAME %d", &ch) == 1) {
            render(env, c->dvr, ch);
        } else if (sscanf(line, "PFRAME %d %lld", &ch, &secs) == 2 && ch >= 0 && ch < MAX_CH) {
            pthread_mutex_lock(&lock);
            if (c->playing[ch]) c->play_time[ch] = (jlong) secs * 1000000;
            pthread_mutex_unlock(&lock);
            render(env, c->dvr, ch);
        } else if (sscanf(line, "REC %d %d %d %d %d %d %d %d %d %d %d", &ch, &v[0], &v[1], &v[2], &v[3], &v[4], &v[5],
                          &v[6], &v[7], &v[8], &v[9]) == 11) {
            pthread_mutex_lock(&lock);
            if (c->pending_n < MAX_REC) memcpy(c->pending[c->pending_n++], v, sizeof v);
            pthread_mutex_unlock(&lock);
        } else if (sscanf(line, "END %d", &ch) == 1 && ch >= 0 && ch < MAX_CH) {
            pthread_mutex_lock(&lock);
            memcpy(c->found[ch], c->pending, sizeof c->pending);
            c->found_n[ch] = c->pending_n;
            c->pending_n = 0;
            pthread_mutex_unlock(&lock);
            update(env, 1002, 0, c->dvr, ch);
        }
    }
    if (in != NULL) fclose(in);
    pthread_mutex_lock(&lock);
    int lost = !c->answered && !c->closing;
    if (conns[c->dvr] == c) conns[c->dvr] = NULL;
    close(c->fd);
    pthread_mutex_unlock(&lock);
    if (lost) update(env, 0, 2, c->dvr, 0);
    free(c);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static int dial(const char *host, const char *port) {
    struct addrinfo hints = {0}, *res, *a;
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    for (a = res; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

#define JNI(name) Java_com_bridanix_merchant_wrappers_raysharp_api_SCDevice_##name

JNIEXPORT jint JNICALL JNI(init)(JNIEnv *env, jobject self) { return 0; }

/* device: {ip, port, user, password}. The answer comes by update(0, ...). */
JNIEXPORT jint JNICALL JNI(login)(JNIEnv *env, jobject self, jobjectArray device, jint dvr, jint type) {
    const char *s[4];
    jstring js[4];
    for (int i = 0; i < 4; i++) {
        js[i] = (*env)->GetObjectArrayElement(env, device, i);
        s[i] = (*env)->GetStringUTFChars(env, js[i], NULL);
    }
    int fd = dvr > 0 && dvr <= MAX_DVR ? dial(s[0], s[1]) : -1;
    if (fd >= 0) {
        struct conn *c = calloc(1, sizeof *c);
        pthread_t t;
        c->fd = fd;
        c->dvr = dvr;
        /* A login unanswered within 5 s ends as unreachable (the reader stops on the timeout). */
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &(struct timeval) {5, 0}, sizeof(struct timeval));
        pthread_mutex_lock(&lock);
        drop(dvr);
        conns[dvr] = c;
        sendf(dvr, "LOGIN %s %s\n", s[2], s[3]);
        pthread_mutex_unlock(&lock);
        pthread_create(&t, NULL, reader, c);
        pthread_detach(t);
    }
    for (int i = 0; i < 4; i++) (*env)->ReleaseStringUTFChars(env, js[i], s[i]);
    if (fd < 0) update(env, 0, 2, dvr, 0);
    return fd < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL JNI(loginOut)(JNIEnv *env, jobject self, jint dvr) {
    pthread_mutex_lock(&lock);
    drop(dvr);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL JNI(getChannelNum)(JNIEnv *env, jobject self, jint dvr) {
    pthread_mutex_lock(&lock);
    struct conn *c = conn_of(dvr);
    int n = c != NULL ? c->channels : 0;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL JNI(liveStart)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    if (request(dvr, "LIVE", ch, NULL, 0) == 0) return 0;
    update(env, 1, 203, dvr, ch);
    return -1;
}

JNIEXPORT jint JNICALL JNI(liveStop)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    return request(dvr, "LIVESTOP", ch, NULL, 0);
}

/* month is 0-based; type (3: every kind) is not used. Done: update(1002); no connection finds nothing. */
JNIEXPORT jint JNICALL JNI(searchDay)(JNIEnv *env, jobject self, jint dvr, jint ch, jint year, jint month, jint day, jint type) {
    jint v[] = {year, month + 1, day};
    if (request(dvr, "SEARCH", ch, v, 3) == 0) return 0;
    update(env, 1002, 0, dvr, ch);
    return -1;
}

JNIEXPORT jobjectArray JNICALL JNI(searchDayDetail)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    int found[MAX_REC][REC_FIELDS], n = 0;
    pthread_mutex_lock(&lock);
    struct conn *c = conn_of(dvr);
    if (c != NULL && ch >= 0 && ch < MAX_CH) {
        n = c->found_n[ch];
        memcpy(found, c->found[ch], sizeof found);
    }
    pthread_mutex_unlock(&lock);
    jobjectArray arr = (*env)->NewObjectArray(env, n, rec_cls, NULL);
    for (int i = 0; i < n; i++) {
        jobject o = (*env)->NewObject(env, rec_cls, rec_init);
        for (int f = 0; f < REC_FIELDS; f++) (*env)->SetIntField(env, o, rec_ids[f], found[i][f]);
        (*env)->SetIntField(env, o, rec_dvr, dvr);
        (*env)->SetIntField(env, o, rec_ch, ch);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    return arr;
}

static void set_playing(int dvr, int ch, int playing) {
    pthread_mutex_lock(&lock);
    struct conn *c = conn_of(dvr);
    if (c != NULL && ch >= 0 && ch < MAX_CH) {
        c->playing[ch] = playing;
        c->play_time[ch] = 0;
    }
    pthread_mutex_unlock(&lock);
}

/* Year, month (1-12), day, start h m s, end h m s. The answer comes by update(2, ...). */
JNIEXPORT jint JNICALL JNI(playStart)(JNIEnv *env, jobject self, jint dvr, jint ch, jint y, jint mo, jint d, jint h, jint mi,
                                      jint s, jint eh, jint em, jint es) {
    jint v[] = {y, mo, d, h, mi, s, eh, em, es};
    set_playing(dvr, ch, 1);
    if (request(dvr, "PLAY", ch, v, 9) == 0) return 0;
    update(env, 2, 305, dvr, ch);
    return -1;
}

JNIEXPORT jint JNICALL JNI(playSeek)(JNIEnv *env, jobject self, jint dvr, jint ch, jint y, jint mo, jint d, jint h, jint mi,
                                     jint s, jint eh, jint em, jint es) {
    jint v[] = {y, mo, d, h, mi, s, eh, em, es};
    return request(dvr, "SEEK", ch, v, 9);
}

JNIEXPORT jint JNICALL JNI(playPause)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    return request(dvr, "PAUSE", ch, NULL, 0);
}

JNIEXPORT jint JNICALL JNI(playResume)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    return request(dvr, "RESUME", ch, NULL, 0);
}

JNIEXPORT jint JNICALL JNI(playStop)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    set_playing(dvr, ch, 0);
    return request(dvr, "STOP", ch, NULL, 0);
}

/* Microseconds of the device-local wall time read as UTC; 0 when nothing plays. */
JNIEXPORT jlong JNICALL JNI(getPlayTime)(JNIEnv *env, jobject self, jint dvr, jint ch) {
    pthread_mutex_lock(&lock);
    struct conn *c = conn_of(dvr);
    jlong t = c != NULL && ch >= 0 && ch < MAX_CH ? c->play_time[ch] : 0;
    pthread_mutex_unlock(&lock);
    return t;
}

/* cmd 1 up, 2 down, 3 left, 4 right, 11 zoom in, 12 zoom out, 93 go to preset; stop 1 ends the move. */
JNIEXPORT void JNICALL JNI(ptzControl)(JNIEnv *env, jobject self, jint dvr, jint ch, jint cmd, jint preset, jint speed, jint stop) {
    jint v[] = {cmd, preset, speed, stop};
    request(dvr, "PTZ", ch, v, 4);
}

JNIEXPORT void JNICALL JNI(opengl2Init)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL JNI(render)(JNIEnv *env, jobject self, jint dvr, jint ch) {}
