/*
 * Stand-in for the game's native engine, libdygame.so (System.loadLibrary("dygame") in
 * Cocos2dxActivity). The engine itself (renderer, scenes, game logic) is not rebuilt here: each
 * native method of the project's Java is defined, records its call through engine_log (stderr and
 * the file named by DYGAME_ENGINE_LOG) and returns a plain value: getGLContextAttrs the GL context
 * attributes {8,8,8,8,24,8}, other arrays empty, strings "" (nativePayResultGetInfo: the named
 * field of the server reply it is handed), booleans false, numbers 0.
 * The voice codec lives in the engine and none is written here: changePcmDataToEncAmrAndSave
 * writes the PCM bytes it is given to the output file unencoded, and changeEncAmrToPcmAndSave
 * copies its input file to its output, so that a recording reaches a file and playback has one.
 */
#include "engine_log.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const jint gl_context_attrs[] = {8, 8, 8, 8, 24, 8};

/* com.zallarix.plugin.IAPWrapper */
JNIEXPORT void JNICALL Java_com_zallarix_plugin_IAPWrapper_nativeOnGetOrderIdResult(JNIEnv *env, jclass self, jstring a0, jboolean a1, jstring a2)
{
    engine_log(env, "nativeOnGetOrderIdResult", "SZS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass self, jstring a0, jint a1, jstring a2)
{
    engine_log(env, "nativeOnPayResult", "SIS", a0, a1, a2);
}

/* com.zallarix.plugin.ShareWrapper */
JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareWrapper_nativeOnShareResult(JNIEnv *env, jclass self, jstring a0, jint a1, jstring a2)
{
    engine_log(env, "nativeOnShareResult", "SIS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareWrapper_nativeOnLoginResult(JNIEnv *env, jclass self, jstring a0, jint a1, jobject a2)
{
    engine_log(env, "nativeOnLoginResult", "SIO", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareWrapper_nativeOnMiscResult(JNIEnv *env, jclass self, jstring a0, jint a1, jobject a2)
{
    engine_log(env, "nativeOnMiscResult", "SIO", a0, a1, a2);
}

/* com.zallarix.speech.SimpleSpeechEngineJava */
JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechEngineJava_onRecordData(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jbyteArray a2)
{
    engine_log(env, "onRecordData", "bIb", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechEngineJava_onRecordSave(JNIEnv *env, jobject self, jstring a0)
{
    engine_log(env, "onRecordSave", "S", a0);
}

JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechEngineJava_onPlayEnd(JNIEnv *env, jobject self)
{
    engine_log(env, "onPlayEnd", "");
}

JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechEngineJava_changeEncAmrToPcmAndSave(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    engine_log(env, "changeEncAmrToPcmAndSave", "SS", a0, a1);
    const char *in = (*env)->GetStringUTFChars(env, a0, NULL);
    const char *out = (*env)->GetStringUTFChars(env, a1, NULL);
    FILE *src = fopen(in, "rb");
    FILE *dst = src ? fopen(out, "wb") : NULL;
    char buf[4096];
    size_t n;
    while (dst && (n = fread(buf, 1, sizeof buf, src)) > 0) fwrite(buf, 1, n, dst);
    if (dst) fclose(dst);
    if (src) fclose(src);
    (*env)->ReleaseStringUTFChars(env, a0, in);
    (*env)->ReleaseStringUTFChars(env, a1, out);
}

JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechEngineJava_changePcmDataToEncAmrAndSave(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jstring a2)
{
    engine_log(env, "changePcmDataToEncAmrAndSave", "bIS", a0, a1, a2);
    const char *out = (*env)->GetStringUTFChars(env, a2, NULL);
    jbyte *pcm = (*env)->GetByteArrayElements(env, a0, NULL);
    FILE *dst = fopen(out, "wb");
    if (dst) { fwrite(pcm, 1, (size_t) a1, dst); fclose(dst); }
    (*env)->ReleaseByteArrayElements(env, a0, pcm, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, a2, out);
}

/* com.zallarix.speech.SimpleSpeechHttpEngineJava */
JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechHttpEngineJava_onUpload(JNIEnv *env, jobject self, jstring a0, jint a1, jstring a2)
{
    engine_log(env, "onUpload", "SIS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_speech_SimpleSpeechHttpEngineJava_onDownload(JNIEnv *env, jobject self, jstring a0, jint a1)
{
    engine_log(env, "onDownload", "SI", a0, a1);
}

/* org.evtevel.lib.Cocos2dxAccelerometer */
JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxAccelerometer_onSensorChanged(JNIEnv *env, jclass self, jfloat a0, jfloat a1, jfloat a2, jlong a3)
{
    engine_log(env, "onSensorChanged", "FFFJ", a0, a1, a2, a3);
}

/* org.evtevel.lib.Cocos2dxActivity */
JNIEXPORT jintArray JNICALL Java_org_evtevel_lib_Cocos2dxActivity_getGLContextAttrs(JNIEnv *env, jclass self)
{
    engine_log(env, "getGLContextAttrs", "");
    return engine_int_array(env, gl_context_attrs, 6);
}

/* org.evtevel.lib.Cocos2dxHelper */
JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSetContext(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    engine_log(env, "nativeSetContext", "OO", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSetApkPath(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeSetApkPath", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSetResourcePaths(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeSetResourcePaths", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeLogToEngine(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeLogToEngine", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeCopyAssetsComplete(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeCopyAssetsComplete", "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeDownloadOnProgress(JNIEnv *env, jclass self, jfloat a0)
{
    engine_log(env, "nativeDownloadOnProgress", "F", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeDownloadSuccessOne(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeDownloadSuccessOne", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeDownloadFailedOne(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeDownloadFailedOne", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeAllDownloadQueueFinished(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeAllDownloadQueueFinished", "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGetFacebookAccountIdCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1, jstring a2, jstring a3)
{
    engine_log(env, "nativeGetFacebookAccountIdCallback", "ZSSS", a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeWebBrowserCloseClick(JNIEnv *env, jclass self, jint a0)
{
    engine_log(env, "nativeWebBrowserCloseClick", "I", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeOnPageFinishedCallback(JNIEnv *env, jclass self, jboolean a0, jint a1, jstring a2)
{
    engine_log(env, "nativeOnPageFinishedCallback", "ZIS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeJsSendDataToPython(JNIEnv *env, jclass self, jint a0, jint a1, jstring a2)
{
    engine_log(env, "nativeJsSendDataToPython", "IIS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSendToJsCallback(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeSendToJsCallback", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeAlertViewOnClick(JNIEnv *env, jclass self, jint a0)
{
    engine_log(env, "nativeAlertViewOnClick", "I", a0);
}

/*
 * The engine reads one field of the game server's JSON reply (AlipayOrderCallback asks for "code"
 * and "msg" of {"code":0,"msg":"<order id>"}): returns that field's value as text, "" if missing.
 */
JNIEXPORT jstring JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativePayResultGetInfo(JNIEnv *env, jclass self, jstring a0, jstring a1)
{
    engine_log(env, "nativePayResultGetInfo", "SS", a0, a1);
    if (a0 == NULL || a1 == NULL) return (*env)->NewStringUTF(env, "");
    const char *reply = (*env)->GetStringUTFChars(env, a0, NULL);
    const char *name = (*env)->GetStringUTFChars(env, a1, NULL);
    size_t n = strlen(name), len = 0;
    char *value = calloc(strlen(reply) + 1, 1);
    for (const char *p = strchr(reply, '"'); p != NULL; p = strchr(p + 1, '"')) {
        if (strncmp(p + 1, name, n) != 0 || p[n + 1] != '"') continue;
        const char *v = p + n + 2;
        while (*v == ' ' || *v == '\t' || *v == '\n' || *v == '\r') v++;
        if (*v != ':') continue;
        for (v++; *v == ' ' || *v == '\t' || *v == '\n' || *v == '\r'; v++) {}
        if (*v == '"') {
            for (v++; *v && *v != '"'; v++) {
                if (*v == '\\' && v[1]) v++;
                value[len++] = *v;
            }
        } else {
            for (; *v && *v != ',' && *v != '}' && *v != ']' && *v != ' ' && *v != '\n'; v++) value[len++] = *v;
        }
        break;
    }
    jstring result = (*env)->NewStringUTF(env, value);
    free(value);
    (*env)->ReleaseStringUTFChars(env, a0, reply);
    (*env)->ReleaseStringUTFChars(env, a1, name);
    return result;
}

JNIEXPORT jstring JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSZFPayResultGetInfo(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeSZFPayResultGetInfo", "S", a0);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSetEditTextDialogResult(JNIEnv *env, jclass self, jbyteArray a0)
{
    engine_log(env, "nativeSetEditTextDialogResult", "b", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGooglePlayQueryCallback(JNIEnv *env, jclass self, jboolean a0, jobjectArray a1, jobjectArray a2, jobjectArray a3, jobjectArray a4)
{
    engine_log(env, "nativeGooglePlayQueryCallback", "Zaaaa", a0, a1, a2, a3, a4);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGooglePlayConsumeCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeGooglePlayConsumeCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGetUniqueIdCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeGetUniqueIdCallback", "ZS", a0, a1);
}

JNIEXPORT jboolean JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeAppMemoryWarning(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeAppMemoryWarning", "");
    return 0;
}

JNIEXPORT jboolean JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeAppOpenUrlBySourceApp(JNIEnv *env, jclass self, jstring a0, jstring a1)
{
    engine_log(env, "nativeAppOpenUrlBySourceApp", "SS", a0, a1);
    return 0;
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGetAdvertisingIdCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeGetAdvertisingIdCallback", "ZS", a0, a1);
}

JNIEXPORT jstring JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeStrDesEncrypt(JNIEnv *env, jclass self, jstring a0, jstring a1)
{
    engine_log(env, "nativeStrDesEncrypt", "SS", a0, a1);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeUnzipFinishCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeUnzipFinishCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeUnzipProgressCallback(JNIEnv *env, jclass self, jfloat a0)
{
    engine_log(env, "nativeUnzipProgressCallback", "F", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGetServiceNamesCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeGetServiceNamesCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGetImageCallback(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeGetImageCallback", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeSaveImageCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeSaveImageCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGPSAuthCallback(JNIEnv *env, jclass self, jint a0)
{
    engine_log(env, "nativeGPSAuthCallback", "I", a0);
}

JNIEXPORT jstring JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeExecuteBackgroundLoop(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeExecuteBackgroundLoop", "");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeUpdateLocationCallback(JNIEnv *env, jclass self, jboolean a0, jfloat a1, jfloat a2, jfloat a3, jint a4)
{
    engine_log(env, "nativeUpdateLocationCallback", "ZFFFI", a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeGetUtf8StringLength(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeGetUtf8StringLength", "S", a0);
    return 0;
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeWeiboRepostCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeWeiboRepostCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeOpenQRScanViewCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeOpenQRScanViewCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeRemoteNotifCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeRemoteNotifCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeStartRecordCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1)
{
    engine_log(env, "nativeStartRecordCallback", "ZS", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxHelper_nativeStopRecordCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1, jstring a2)
{
    engine_log(env, "nativeStopRecordCallback", "ZSS", a0, a1, a2);
}

/* com.zallarix.plugin.ShareFacebook */
JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareFacebook_nativeRequestFriendsCallback(JNIEnv *env, jclass self, jint a0, jstring a1, jstring a2)
{
    engine_log(env, "nativeRequestFriendsCallback", "ISS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareFacebook_nativeInviteFriendsCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1, jstring a2)
{
    engine_log(env, "nativeInviteFriendsCallback", "ZSS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareFacebook_nativeSendGiftsCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1, jstring a2)
{
    engine_log(env, "nativeSendGiftsCallback", "ZSS", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareFacebook_nativeGetUserUniqueTokenCallback(JNIEnv *env, jclass self, jboolean a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5)
{
    engine_log(env, "nativeGetUserUniqueTokenCallback", "ZSSSSS", a0, a1, a2, a3, a4, a5);
}

/* org.evtevel.lib.Cocos2dxRenderer */
/* A float[] as the text of java.util.Arrays.toString, for engine_log's 'S'. */
static jstring gl_float_array_text(JNIEnv *env, jfloatArray a)
{
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID to_string = (*env)->GetStaticMethodID(env, arrays, "toString", "([F)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, arrays, to_string, a);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeInit(JNIEnv *env, jclass self, jint a0, jint a1)
{
    engine_log(env, "nativeInit", "II", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeOnSurfaceChanged(JNIEnv *env, jclass self, jint a0, jint a1)
{
    engine_log(env, "nativeOnSurfaceChanged", "II", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeRender(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeRender", "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeTouchesBegin(JNIEnv *env, jclass self, jint a0, jfloat a1, jfloat a2)
{
    engine_log(env, "nativeTouchesBegin", "IFF", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeTouchesEnd(JNIEnv *env, jclass self, jint a0, jfloat a1, jfloat a2)
{
    engine_log(env, "nativeTouchesEnd", "IFF", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeTouchesMove(JNIEnv *env, jclass self, jintArray a0, jfloatArray a1, jfloatArray a2)
{
    engine_log(env, "nativeTouchesMove", "iSS", a0, gl_float_array_text(env, a1), gl_float_array_text(env, a2));
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeTouchesCancel(JNIEnv *env, jclass self, jintArray a0, jfloatArray a1, jfloatArray a2)
{
    engine_log(env, "nativeTouchesCancel", "iSS", a0, gl_float_array_text(env, a1), gl_float_array_text(env, a2));
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeKeyEvent(JNIEnv *env, jclass self, jint a0, jboolean a1)
{
    engine_log(env, "nativeKeyEvent", "IZ", a0, a1);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeInsertText(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeInsertText", "S", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeDeleteBackward(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeDeleteBackward", "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeOnPause(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeOnPause", "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeOnResume(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeOnResume", "");
}

JNIEXPORT jstring JNICALL Java_org_evtevel_lib_Cocos2dxRenderer_nativeGetContentText(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeGetContentText", "");
    return (*env)->NewStringUTF(env, "");
}

/* org.evtevel.lib.Cocos2dxGLSurfaceView */
JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxGLSurfaceView_nativeOnAttachWithIME(JNIEnv *env, jclass self)
{
    engine_log(env, "nativeOnAttachWithIME", "");
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxGLSurfaceView_nativeOnDetachWithIME(JNIEnv *env, jclass self, jint a0)
{
    engine_log(env, "nativeOnDetachWithIME", "I", a0);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxGLSurfaceView_nativeReplaceText(JNIEnv *env, jclass self, jstring a0, jstring a1, jint a2, jint a3, jint a4)
{
    engine_log(env, "nativeReplaceText", "SSIII", a0, a1, a2, a3, a4);
}

JNIEXPORT void JNICALL Java_org_evtevel_lib_Cocos2dxGLSurfaceView_nativeOnTextChanged(JNIEnv *env, jclass self, jstring a0)
{
    engine_log(env, "nativeOnTextChanged", "S", a0);
}
