/*
 * Stand-in for libshi3a, the native engine (renderer and device commander), which is not in this
 * repository. It answers every native method the Java code calls: each call goes as one line,
 * "name arg arg ...", to standard output and, when the environment variable SHI3A_ENGINE_LOG names
 * a file, is appended to that file too, so that runs and tests see what reached the engine. It
 * returns plain values. For the car it serves the home read from the tab-separated file named by
 * SHI3A_HOME, re-read on every call:
 *   state<TAB>homeId<TAB>version<TAB>name<TAB>enabled(1|0)
 *   device<TAB>name<TAB>type<TAB>label<TAB>address<TAB>flags[<TAB>status hex]
 *   favorite<TAB>address
 * carSetButtons keeps the rows carButtons returns ("-" until set). carSend and carStatuses take a
 * device by its name, the engine's address of it: carSend answers 3 for an unknown one, else
 * records the command as the device's new status, which carStatuses reports. processNfc answers
 * from the APDU: SELECT of the app's AID 90 00, another SELECT 6A 82, under 4 bytes 67 00, else 6D 00.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static long long handles;

/* a growing text buffer */
typedef struct { char *s; size_t n, cap; } buf_t;

static void put(buf_t *b, const char *s, size_t n)
{
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

static void puts_(buf_t *b, const char *s) { put(b, s, strlen(s)); }

static void put_hex(buf_t *b, const unsigned char *p, size_t n)
{
    char h[3];
    for (size_t i = 0; i < n; i++) {
        snprintf(h, sizeof h, "%02x", p[i]);
        put(b, h, 2);
    }
}

/*
 * Writes one line: the name, then each argument as its type letter says: i int, j long, f float,
 * z boolean, s String, b byte[] (hex), d direct ByteBuffer followed by its int size (hex).
 */
static void emit(JNIEnv *env, const char *name, const char *types, ...)
{
    buf_t b = {0};
    char num[64];
    va_list ap;
    va_start(ap, types);
    puts_(&b, name);
    for (const char *t = types; *t; t++) {
        puts_(&b, " ");
        switch (*t) {
        case 'i': snprintf(num, sizeof num, "%d", va_arg(ap, int)); puts_(&b, num); break;
        case 'j': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); puts_(&b, num); break;
        case 'f': snprintf(num, sizeof num, "%g", va_arg(ap, double)); puts_(&b, num); break;
        case 'z': puts_(&b, va_arg(ap, int) ? "true" : "false"); break;
        case 's': {
            jstring s = va_arg(ap, jstring);
            if (!s) { puts_(&b, "null"); break; }
            const char *c = (*env)->GetStringUTFChars(env, s, NULL);
            puts_(&b, c);
            (*env)->ReleaseStringUTFChars(env, s, c);
            break;
        }
        case 'b': {
            jbyteArray a = va_arg(ap, jbyteArray);
            if (!a) { puts_(&b, "null"); break; }
            jsize n = (*env)->GetArrayLength(env, a);
            jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
            put_hex(&b, (unsigned char *) p, n);
            (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
            break;
        }
        case 'd': {
            jobject o = va_arg(ap, jobject);
            int n = va_arg(ap, int);
            unsigned char *p = o ? (*env)->GetDirectBufferAddress(env, o) : NULL;
            if (p) put_hex(&b, p, n); else puts_(&b, "null");
            break;
        }
        }
    }
    va_end(ap);
    puts_(&b, "\n");
    pthread_mutex_lock(&lock);
    fputs(b.s, stdout);
    fflush(stdout);
    const char *path = getenv("SHI3A_ENGINE_LOG");
    FILE *f = path ? fopen(path, "a") : NULL;
    if (f) {
        fputs(b.s, f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    free(b.s);
}

static jbyteArray bytes(JNIEnv *env, const char *s, size_t n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

#define SHELL(cls, name) JNIEXPORT JNICALL Java_app_shell_##cls##_##name
#define CAR(name) JNIEXPORT JNICALL Java_shi3a_car_LtCar_##name
#define LOG0(cls, name) SHELL(cls, name)(JNIEnv *env, jclass c) { emit(env, #name, ""); }

/* CThreadStack */
jlong SHELL(CThreadStack, newThreadStack)(JNIEnv *env, jclass c, jstring name)
{
    pthread_mutex_lock(&lock);
    jlong h = ++handles;
    pthread_mutex_unlock(&lock);
    emit(env, "newThreadStack", "sj", name, h);
    return h;
}
void SHELL(CThreadStack, deleteThreadStack)(JNIEnv *env, jclass c, jlong h) { emit(env, "deleteThreadStack", "j", h); }

/* shi3aCtx */
void SHELL(shi3aCtx, shLog)(JNIEnv *env, jclass c, jint tag, jstring st) { emit(env, "shLog", "is", tag, st); }
void SHELL(shi3aCtx, onReleasedJ)(JNIEnv *env, jclass c, jlong h) { emit(env, "onReleasedJ", "j", h); }
void SHELL(shi3aCtx, onRetainedJ)(JNIEnv *env, jclass c, jlong h, jstring name) { emit(env, "onRetainedJ", "js", h, name); }
void SHELL(shi3aCtx, onCreateJ)(JNIEnv *env, jclass c, jint w, jboolean lt, jint af) { emit(env, "onCreateJ", "izi", w, lt, af); }

/* shi3a */
void SHELL(shi3a, jfuncOnStart)(JNIEnv *env, jclass c, jlong h) { emit(env, "jfuncOnStart", "j", h); }
void SHELL(shi3a, jfuncOnStop)(JNIEnv *env, jclass c, jlong h) { emit(env, "jfuncOnStop", "j", h); }
jboolean SHELL(shi3a, onVolume)(JNIEnv *env, jclass c, jboolean up) { emit(env, "onVolume", "z", up); return JNI_FALSE; }
jboolean SHELL(shi3a, onKey)(JNIEnv *env, jclass c, jint k) { emit(env, "onKey", "i", k); return JNI_FALSE; }
void SHELL(shi3a, onKeyText)(JNIEnv *env, jclass c, jstring s) { emit(env, "onKeyText", "s", s); }
void SHELL(shi3a, onCallStateChanged)(JNIEnv *env, jclass c, jint st, jstring num, jstring name) { emit(env, "onCallStateChanged", "iss", st, num, name); }
void SHELL(shi3a, onCreateJ)(JNIEnv *env, jclass c, jfloat w, jfloat h) { emit(env, "onCreateJ", "ff", w, h); }
void SHELL(shi3a, onAE)(JNIEnv *env, jclass c, jint ae) { emit(env, "onAE", "i", ae); }
void SHELL(shi3a, onTouchBegan)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) { emit(env, "onTouchBegan", "ffi", x, y, id); }
void SHELL(shi3a, onTouchMoved)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) { emit(env, "onTouchMoved", "ffi", x, y, id); }
void SHELL(shi3a, onTouchEnded)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) { emit(env, "onTouchEnded", "ffi", x, y, id); }
void SHELL(shi3a, onWheel)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat v) { emit(env, "onWheel", "fff", x, y, v); }
void SHELL(shi3a, onKeyboardHeight)(JNIEnv *env, jclass c, jlong h, jint t, jint u) { emit(env, "onKeyboardHeight", "jii", h, t, u); }
void SHELL(shi3a, onRecognized)(JNIEnv *env, jclass c, jstring r, jfloat conf) { emit(env, "onRecognized", "sf", r, conf); }
void SHELL(shi3a, queueTestString)(JNIEnv *env, jclass c, jstring s) { emit(env, "queueTestString", "s", s); }
void SHELL(shi3a, queueTestNumber)(JNIEnv *env, jclass c, jint i) { emit(env, "queueTestNumber", "i", i); }

/* shi3am */
void SHELL(shi3am, onSelectImage)(JNIEnv *env, jclass c, jstring a, jstring b) { emit(env, "onSelectImage", "ss", a, b); }
void SHELL(shi3am, onIntentData)(JNIEnv *env, jclass c, jstring d) { emit(env, "onIntentData", "s", d); }
void SHELL(shi3am, onNotificationsExtra)(JNIEnv *env, jclass c, jint tid, jstring e) { emit(env, "onNotificationsExtra", "is", tid, e); }
void SHELL(ShFirebaseInstanceIDService, onToken)(JNIEnv *env, jclass c, jstring t) { emit(env, "onToken", "s", t); }

/* GL2jniview */
void SHELL(GL2jniview, glRender)(JNIEnv *env, jclass c, jlong h) { emit(env, "glRender", "j", h); }
void SHELL(GL2jniview, glOnSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h, jint r) { emit(env, "glOnSurfaceChanged", "iii", w, h, r); }
void SHELL(GL2jniview, glOnStopped)(JNIEnv *env, jclass c, jlong h) { emit(env, "glOnStopped", "j", h); }
jstring SHELL(GL2jniview, getTextBeforeCursor)(JNIEnv *env, jclass c, jint n, jint fl)
{
    emit(env, "getTextBeforeCursor", "ii", n, fl);
    return (*env)->NewStringUTF(env, "");
}
jboolean SHELL(GL2jniview, deleteText)(JNIEnv *env, jclass c, jint b, jint a) { emit(env, "deleteText", "ii", b, a); return JNI_TRUE; }
jboolean SHELL(GL2jniview, replaceText)(JNIEnv *env, jclass c, jint b, jint a, jstring s) { emit(env, "replaceText", "iis", b, a, s); return JNI_TRUE; }
void SHELL(GL2jniview, pasteText)(JNIEnv *env, jclass c, jstring s) { emit(env, "pasteText", "s", s); }

/* media */
void SHELL(AudioIn, audioIn)(JNIEnv *env, jclass c, jlong h, jlong t, jobject p, jint n) { emit(env, "audioIn", "jjdi", h, t, p, n, n); }
void SHELL(AudioIn, audioIn2)(JNIEnv *env, jclass c, jlong h, jlong t, jbyteArray spk, jbyteArray mic, jint n) { emit(env, "audioIn2", "jjbbi", h, t, spk, mic, n); }
void SHELL(MediaEncoder, onByteBufferDirect)(JNIEnv *env, jclass c, jlong d, jobject p, jint n) { emit(env, "onByteBufferDirect", "jdi", d, p, n, n); }
void SHELL(MediaEncoder, onByteArray)(JNIEnv *env, jclass c, jlong d, jbyteArray a, jint n) { emit(env, "onByteArray", "jbi", d, a, n); }
void SHELL(MediaEncoder, drawFrame)(JNIEnv *env, jclass c, jint t) { emit(env, "drawFrame", "i", t); }
void SHELL(camera, onFrame)(JNIEnv *env, jclass c, jint i, jbyteArray f) { emit(env, "onFrame", "ii", i, f ? (*env)->GetArrayLength(env, f) : 0); }
jlong SHELL(camera, onFrameTexIsCreated)(JNIEnv *env, jclass c, jlong h, jint i, jobject tex, jint w, jint ht, jboolean tr)
{
    pthread_mutex_lock(&lock);
    jlong id = ++handles;
    pthread_mutex_unlock(&lock);
    emit(env, "onFrameTexIsCreated", "jiiiz", h, i, w, ht, tr);
    return id;
}
void SHELL(camera, onFrameTexIsDestroyed)(JNIEnv *env, jclass c, jint i) { emit(env, "onFrameTexIsDestroyed", "i", i); }
void SHELL(camera, onRotation)(JNIEnv *env, jclass c, jint r) { emit(env, "onRotation", "i", r); }

/* services */
void SHELL(net, onNetworkIsChanged)(JNIEnv *env, jclass c, jint n) { emit(env, "onNetworkIsChanged", "i", n); }
void SHELL(net, onInterface)(JNIEnv *env, jclass c, jlong ctx, jlong id, jstring name, jbyteArray v4, jbyteArray v6, jboolean mc)
{
    emit(env, "onInterface", "jjsbbz", ctx, id, name, v4, v6, mc);
}
jbyteArray SHELL(LtHostApduService, processNfc)(JNIEnv *env, jclass c, jbyteArray apdu, jint n, jstring readers, jstring model)
{
    static const unsigned char aid[] = {0xF0, 0x45, 0x4C, 0x4E, 0x45, 0x4E, 0x4F, 0x52}; /* res/xml/apduservice.xml */
    unsigned char a[13] = {0};
    emit(env, "processNfc", "biss", apdu, n, readers, model);
    (*env)->GetByteArrayRegion(env, apdu, 0, n < 13 ? n : 13, (jbyte *) a);
    if (n < 4) return bytes(env, "\x67\x00", 2);             /* wrong length */
    if (a[1] != 0xA4) return bytes(env, "\x6D\x00", 2);      /* instruction not supported */
    if (n >= 13 && a[4] == sizeof aid && !memcmp(a + 5, aid, sizeof aid))
        return bytes(env, "\x90\x00", 2);                    /* SELECT of the app's AID */
    return bytes(env, "\x6A\x82", 2);                        /* SELECT of another: not found */
}
void SHELL(biometric, onBio)(JNIEnv *env, jclass c, jlong h, jint st) { emit(env, "onBio", "ji", h, st); }
void SHELL(Watch, onConnected)(JNIEnv *env, jclass c, jboolean on) { emit(env, "onConnected", "z", on); }
void SHELL(Watch, onMessage)(JNIEnv *env, jclass c, jbyteArray m) { emit(env, "onMessage", "b", m); }

/* WebViewShi: instance methods, overloads by signature */
#define WV(name) JNIEXPORT JNICALL Java_app_shell_WebViewShi_##name
void WV(onEventsOnUiThread)(JNIEnv *env, jclass c) { emit(env, "onEventsOnUiThread", ""); }
void WV(OnDocumentIsCompleted)(JNIEnv *env, jobject o) { emit(env, "OnDocumentIsCompleted", ""); }
void WV(applyShi3)(JNIEnv *env, jobject o, jstring s) { emit(env, "applyShi3", "s", s); }
void WV(log__ILjava_lang_String_2)(JNIEnv *env, jobject o, jint l, jstring m) { emit(env, "log", "is", l, m); }
void WV(log__ILjava_lang_String_2I)(JNIEnv *env, jobject o, jint l, jstring m, jint ln) { emit(env, "log", "isi", l, m, ln); }
void WV(log__ILjava_lang_String_2ILjava_lang_String_2)(JNIEnv *env, jobject o, jint l, jstring m, jint ln, jstring f) { emit(env, "log", "isis", l, m, ln, f); }
void WV(needStatuses)(JNIEnv *env, jobject o, jstring p) { emit(env, "needStatuses", "s", p); }
void WV(sendStatus__II)(JNIEnv *env, jobject o, jint k, jint s) { emit(env, "sendStatus", "ii", k, s); }
void WV(sendStatus__III)(JNIEnv *env, jobject o, jint k, jint s, jint i) { emit(env, "sendStatus", "iii", k, s, i); }
void WV(sendStatus__IIII)(JNIEnv *env, jobject o, jint k, jint s, jint i, jint f) { emit(env, "sendStatus", "iiii", k, s, i, f); }
void WV(callFn)(JNIEnv *env, jobject o, jstring f) { emit(env, "callFn", "s", f); }
void WV(sendServerCommand)(JNIEnv *env, jobject o, jstring p) { emit(env, "sendServerCommand", "s", p); }

/* ---- the car: the home file, the buttons and the statuses sent ---- */

static char *buttons;              /* NULL until carSetButtons */
static char sent_addr[64][64];     /* statuses recorded by carSend */
static char sent_hex[64][64];
static int nsent;

/* Reads the home file; calls fn(fields, count, arg) for each row. */
static void rows(void (*fn)(char **, int, void *), void *arg)
{
    const char *path = getenv("SHI3A_HOME");
    FILE *f = path ? fopen(path, "r") : NULL;
    char line[1024];
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        char *fields[16];
        int n = 0;
        line[strcspn(line, "\r\n")] = 0;
        for (char *p = line; n < 16; ) {
            fields[n++] = p;
            p = strchr(p, '\t');
            if (!p) break;
            *p++ = 0;
        }
        fn(fields, n, arg);
    }
    fclose(f);
}

static void join(buf_t *b, char **f, int from, int to)
{
    for (int i = from; i < to; i++) {
        puts_(b, f[i]);
        puts_(b, i + 1 < to ? "\t" : "\n");
    }
}

static void state_row(char **f, int n, void *b)
{
    if (!strcmp(f[0], "state") && n > 1) {
        join(b, f, 1, n);
        ((buf_t *) b)->n--;     /* the single row has no newline */
        ((buf_t *) b)->s[((buf_t *) b)->n] = 0;
    }
}

static void device_row(char **f, int n, void *b) { if (!strcmp(f[0], "device") && n >= 6) join(b, f, 1, 6); }
static void favorite_row(char **f, int n, void *b) { if (!strcmp(f[0], "favorite") && n > 1) join(b, f, 1, 2); }

static jbyteArray answer(JNIEnv *env, const char *name, void (*fn)(char **, int, void *))
{
    buf_t b = {0};
    puts_(&b, "");
    pthread_mutex_lock(&lock);
    rows(fn, &b);
    pthread_mutex_unlock(&lock);
    emit(env, name, "");
    jbyteArray a = bytes(env, b.s, b.n);
    free(b.s);
    return a;
}

jbyteArray CAR(carState)(JNIEnv *env, jclass c) { return answer(env, "carState", state_row); }
jbyteArray CAR(carDevices)(JNIEnv *env, jclass c) { return answer(env, "carDevices", device_row); }
jbyteArray CAR(carFavorites)(JNIEnv *env, jclass c) { return answer(env, "carFavorites", favorite_row); }
void CAR(carActive)(JNIEnv *env, jclass c, jboolean on) { emit(env, "carActive", "z", on); }

jbyteArray CAR(carButtons)(JNIEnv *env, jclass c)
{
    emit(env, "carButtons", "");
    pthread_mutex_lock(&lock);
    const char *s = buttons ? buttons : "-";
    jbyteArray a = bytes(env, s, strlen(s));
    pthread_mutex_unlock(&lock);
    return a;
}

jboolean CAR(carSetButtons)(JNIEnv *env, jclass c, jbyteArray data)
{
    emit(env, "carSetButtons", "b", data);
    jsize n = (*env)->GetArrayLength(env, data);
    pthread_mutex_lock(&lock);
    buttons = realloc(buttons, n + 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buttons);
    buttons[n] = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* the status of one address: from carSend, else from the home file */
typedef struct { const char *addr; char hex[64]; int found; } status_t;

static void status_row(char **f, int n, void *arg)
{
    status_t *st = arg;
    if (strcmp(f[0], "device") || n < 6 || strcmp(f[1], st->addr)) return;
    st->found = 1;
    snprintf(st->hex, sizeof st->hex, "%s", n > 6 ? f[6] : "");
}

static void status_of(status_t *st)
{
    st->found = 0;
    st->hex[0] = 0;
    rows(status_row, st);
    for (int i = 0; i < nsent; i++)
        if (!strcmp(sent_addr[i], st->addr))
            snprintf(st->hex, sizeof st->hex, "%s", sent_hex[i]);
}

jint CAR(carSend)(JNIEnv *env, jclass c, jbyteArray addr, jbyteArray arg)
{
    emit(env, "carSend", "bb", addr, arg);
    jsize na = (*env)->GetArrayLength(env, addr), n = (*env)->GetArrayLength(env, arg);
    char a[64] = {0};
    unsigned char v[30];
    if (na >= (jsize) sizeof a || n > (jsize) sizeof v) return 4;
    (*env)->GetByteArrayRegion(env, addr, 0, na, (jbyte *) a);
    (*env)->GetByteArrayRegion(env, arg, 0, n, (jbyte *) v);
    pthread_mutex_lock(&lock);
    status_t st = {a};
    status_of(&st);
    if (!st.found) {
        pthread_mutex_unlock(&lock);
        return 3;
    }
    buf_t hex = {0};
    if (n == 1 && v[0] == 0xFF) /* toggle */
        puts_(&hex, strcmp(st.hex, "01") ? "01" : "00");
    else
        put_hex(&hex, v, n);
    int i = 0;
    while (i < nsent && strcmp(sent_addr[i], a)) i++;
    if (i < 64) {
        if (i == nsent) nsent++;
        snprintf(sent_addr[i], sizeof sent_addr[i], "%s", a);
        snprintf(sent_hex[i], sizeof sent_hex[i], "%s", hex.s);
    }
    free(hex.s);
    pthread_mutex_unlock(&lock);
    return 0;
}

jbyteArray CAR(carStatuses)(JNIEnv *env, jclass c, jbyteArray addrs)
{
    emit(env, "carStatuses", "b", addrs);
    jsize n = (*env)->GetArrayLength(env, addrs);
    char *req = calloc(n + 1, 1);
    (*env)->GetByteArrayRegion(env, addrs, 0, n, (jbyte *) req);
    buf_t b = {0};
    puts_(&b, "");
    pthread_mutex_lock(&lock);
    for (char *save, *a = strtok_r(req, " ", &save); a; a = strtok_r(NULL, " ", &save)) {
        status_t st = {a};
        status_of(&st);
        if (!st.found) continue;
        puts_(&b, a);
        puts_(&b, st.hex[0] ? "\t1\t" : "\t0\t");
        puts_(&b, st.hex);
        puts_(&b, "\n");
    }
    pthread_mutex_unlock(&lock);
    jbyteArray r = bytes(env, b.s, b.n);
    free(req);
    free(b.s);
    return r;
}
