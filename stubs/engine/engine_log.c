/*
 * Call recorder shared by the native stand-ins; see engine_log.h. The stand-ins compute nothing of
 * the game's or the voice SDK's own logic: they record what they were told and return plain values.
 */
#include "engine_log.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct { char *data; size_t len, cap; } text;

static void put(text *t, const char *s, size_t n)
{
    if (t->len + n + 1 > t->cap) {
        t->cap = (t->len + n + 1) * 2;
        t->data = realloc(t->data, t->cap);
    }
    memcpy(t->data + t->len, s, n);
    t->len += n;
    t->data[t->len] = 0;
}

static void puts_text(text *t, const char *s) { put(t, s, strlen(s)); }

static void put_jstring(JNIEnv *env, text *t, jstring s)
{
    if (s == NULL) { puts_text(t, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    puts_text(t, chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void put_object(JNIEnv *env, text *t, jobject o)
{
    if (o == NULL) { puts_text(t, "null"); return; }
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID to_string = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, o, to_string);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); puts_text(t, "?"); return; }
    put_jstring(env, t, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static void put_bytes(JNIEnv *env, text *t, jbyteArray a)
{
    if (a == NULL) { puts_text(t, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    char buf[8];
    for (jsize k = 0; k < n && k < 256; k++) {
        unsigned char c = (unsigned char) b[k];
        if (c >= 0x20 && c != 0x7f) put(t, (const char *) &c, 1);
        else { snprintf(buf, sizeof buf, "\\x%02x", c); puts_text(t, buf); }
    }
    if (n > 256) puts_text(t, "...");
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

void engine_log(JNIEnv *env, const char *name, const char *types, ...)
{
    text t = {0};
    char buf[64];
    va_list ap;
    va_start(ap, types);
    puts_text(&t, "engine: ");
    puts_text(&t, name);
    puts_text(&t, "(");
    for (const char *p = types; *p; p++) {
        if (p != types) puts_text(&t, ", ");
        switch (*p) {
        case 'I': snprintf(buf, sizeof buf, "%d", va_arg(ap, int)); puts_text(&t, buf); break;
        case 'J': snprintf(buf, sizeof buf, "%lld", (long long) va_arg(ap, jlong)); puts_text(&t, buf); break;
        case 'F':
        case 'D': snprintf(buf, sizeof buf, "%g", va_arg(ap, double)); puts_text(&t, buf); break;
        case 'Z': puts_text(&t, va_arg(ap, int) ? "true" : "false"); break;
        case 'S': put_jstring(env, &t, va_arg(ap, jstring)); break;
        case 'b': put_bytes(env, &t, va_arg(ap, jbyteArray)); break;
        case 'i': {
            jintArray a = va_arg(ap, jintArray);
            if (a == NULL) { puts_text(&t, "null"); break; }
            jsize n = (*env)->GetArrayLength(env, a);
            jint *v = (*env)->GetIntArrayElements(env, a, NULL);
            puts_text(&t, "[");
            for (jsize k = 0; k < n; k++) {
                snprintf(buf, sizeof buf, k ? ", %d" : "%d", v[k]);
                puts_text(&t, buf);
            }
            puts_text(&t, "]");
            (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
            break;
        }
        case 'a': {
            jobjectArray a = va_arg(ap, jobjectArray);
            if (a == NULL) { puts_text(&t, "null"); break; }
            jsize n = (*env)->GetArrayLength(env, a);
            puts_text(&t, "[");
            for (jsize k = 0; k < n; k++) {
                if (k) puts_text(&t, ", ");
                jobject e = (*env)->GetObjectArrayElement(env, a, k);
                put_object(env, &t, e);
                (*env)->DeleteLocalRef(env, e);
            }
            puts_text(&t, "]");
            break;
        }
        default: put_object(env, &t, va_arg(ap, jobject)); break;
        }
    }
    va_end(ap);
    puts_text(&t, ")\n");

    pthread_mutex_lock(&log_lock);
    fputs(t.data, stderr);
    fflush(stderr);
    const char *path = getenv("DYGAME_ENGINE_LOG");
    if (path != NULL && *path) {
        FILE *f = fopen(path, "a");
        if (f != NULL) { fputs(t.data, f); fclose(f); }
    }
    pthread_mutex_unlock(&log_lock);
    free(t.data);
}

jintArray engine_int_array(JNIEnv *env, const jint *values, jsize count)
{
    jintArray a = (*env)->NewIntArray(env, count);
    if (count > 0) (*env)->SetIntArrayRegion(env, a, 0, count, values);
    return a;
}

jobject engine_new_object(JNIEnv *env, const char *class_name)
{
    jclass cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}
