/*
 * Shared by the native stand-ins (libdygame.so for the game engine, libdymediasdk.so for the
 * voice-chat SDK): records each call as one line "engine: name(arg, ...)" on stderr and, when the
 * environment variable DYGAME_ENGINE_LOG names a file, appends the same line to it.
 */
#ifndef ENGINE_LOG_H
#define ENGINE_LOG_H

#include <jni.h>

/* types: one letter per argument: I int, J long, F float, D double, Z boolean, S String,
 * O any object (its toString), b byte[] (as text), i int[], a Object[] (each toString). */
void engine_log(JNIEnv *env, const char *name, const char *types, ...);

jintArray engine_int_array(JNIEnv *env, const jint *values, jsize count);
jobject engine_new_object(JNIEnv *env, const char *class_name);

#endif
