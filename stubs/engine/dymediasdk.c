/*
 * Stand-in for the voice-chat SDK's native library, libdymediasdk.so (loaded by AudioClient).
 * No audio is captured, mixed or sent: each native method of AudioClient records its call through
 * engine_log (stderr and the file named by DYGAME_ENGINE_LOG) and returns a plain value: arrays
 * and maps empty, strings "", numbers 0.
 */
#include "engine_log.h"

/* com.zallarix.mobile.audioclient.AudioClient */
JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onStart(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jlong a6, jint a7, jint a8)
{
    engine_log(env, "onStart", "IIIIIIJII", a0, a1, a2, a3, a4, a5, a6, a7, a8);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onStartForGame(JNIEnv *env, jobject self, jint a0, jlong a1, jint a2, jint a3, jstring a4, jint a5, jint a6, jint a7, jstring a8, jint a9)
{
    engine_log(env, "onStartForGame", "IJIISIIISI", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onInit(JNIEnv *env, jobject self)
{
    engine_log(env, "onInit", "");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onStop(JNIEnv *env, jobject self)
{
    engine_log(env, "onStop", "");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onPause(JNIEnv *env, jobject self, jboolean a0)
{
    engine_log(env, "onPause", "Z", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onResume(JNIEnv *env, jobject self)
{
    engine_log(env, "onResume", "");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setAecMode(JNIEnv *env, jobject self, jint a0)
{
    engine_log(env, "setAecMode", "I", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onSwitchMute(JNIEnv *env, jobject self, jboolean a0)
{
    engine_log(env, "onSwitchMute", "Z", a0);
}

JNIEXPORT jintArray JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_queryWhoIsSaying(JNIEnv *env, jobject self)
{
    engine_log(env, "queryWhoIsSaying", "");
    return engine_int_array(env, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_adjustSelfVol(JNIEnv *env, jobject self, jfloat a0)
{
    engine_log(env, "adjustSelfVol", "F", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_adjustUidVol(JNIEnv *env, jobject self, jboolean a0, jint a1, jfloat a2)
{
    engine_log(env, "adjustUidVol", "ZIF", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_SetAgcParam(JNIEnv *env, jobject self, jint a0, jint a1)
{
    engine_log(env, "SetAgcParam", "II", a0, a1);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_SetAecmParam(JNIEnv *env, jobject self, jint a0, jboolean a1, jboolean a2, jint a3)
{
    engine_log(env, "SetAecmParam", "IZZI", a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setVadParam(JNIEnv *env, jobject self, jint a0)
{
    engine_log(env, "setVadParam", "I", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setNsParam(JNIEnv *env, jobject self, jint a0)
{
    engine_log(env, "setNsParam", "I", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setHighPassParam(JNIEnv *env, jobject self, jboolean a0)
{
    engine_log(env, "setHighPassParam", "Z", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setStatPath(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    engine_log(env, "setStatPath", "SS", a0, a1);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setCrashPath(JNIEnv *env, jobject self, jstring a0)
{
    engine_log(env, "setCrashPath", "S", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_canStopAuth(JNIEnv *env, jobject self, jboolean a0)
{
    engine_log(env, "canStopAuth", "Z", a0);
}

JNIEXPORT jfloat JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getMyVol(JNIEnv *env, jobject self)
{
    engine_log(env, "getMyVol", "");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getMyTxLevel(JNIEnv *env, jobject self)
{
    engine_log(env, "getMyTxLevel", "");
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getFriendLevel(JNIEnv *env, jobject self)
{
    engine_log(env, "getFriendLevel", "");
    return engine_new_object(env, "java/util/HashMap");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setUseFEC(JNIEnv *env, jobject self, jboolean a0)
{
    engine_log(env, "setUseFEC", "Z", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_SetIsDemo(JNIEnv *env, jobject self, jboolean a0)
{
    engine_log(env, "SetIsDemo", "Z", a0);
}

JNIEXPORT jstring JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getVersionInfo(JNIEnv *env, jobject self)
{
    engine_log(env, "getVersionInfo", "");
    return (*env)->NewStringUTF(env, "");
}
