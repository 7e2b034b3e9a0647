/*
 * Stands for libpay, the pay plugin's native gateway (com.pay.plugin.natives.NativeServ), which is
 * not in the tree. The gateway is a billing service: a request is "k=v&..." (cmd, merchant id,
 * check code, hmac, ...) and its reply is "k=v&..." with status, errcode and errdesc. Its first
 * request, cmd 6017, checks the merchant's permission to start the plugin (a licence check). No
 * merchant is registered with this stand-in, so it refuses that check every time (status 2: no
 * payment permission), and every later command as well, since none may run before the check
 * passes. Nothing is ever paid through it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring refuse(JNIEnv *env, jint cmd) {
    char reply[256];
    if (cmd == 6017) {
        snprintf(reply, sizeof reply,
                 "cmd=6017&status=2&errcode=6017&errdesc=商户未开通支付权限，插件启动校验未通过");
    } else {
        snprintf(reply, sizeof reply,
                 "cmd=%d&status=1&errcode=6017&errdesc=未通过插件启动权限校验", (int) cmd);
    }
    return (*env)->NewStringUTF(env, reply);
}

static void logRequest(JNIEnv *env, jint cmd, jstring params) {
    const char *p = params ? (*env)->GetStringUTFChars(env, params, NULL) : NULL;
    fprintf(stderr, "[libpay] cmd %d %s -> refused\n", (int) cmd, p ? p : "");
    if (p) (*env)->ReleaseStringUTFChars(env, params, p);
}

JNIEXPORT jstring JNICALL Java_com_pay_plugin_natives_NativeServ_sendHttp(
        JNIEnv *env, jclass cls, jint cmd, jstring params, jstring con, jstring act) {
    logRequest(env, cmd, params);
    return refuse(env, cmd);
}

JNIEXPORT jstring JNICALL Java_com_pay_plugin_natives_NativeServ_sendHttps(
        JNIEnv *env, jclass cls, jint cmd, jstring params, jstring con, jstring act) {
    logRequest(env, cmd, params);
    return refuse(env, cmd);
}
