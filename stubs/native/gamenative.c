/*
 * Test-only stand-in for the game's native side (the engine library that receives
 * UILessJniBridge.callSwitchFinished). It keeps the last call as text, which the tests read
 * through NativeGame.lastSwitch().
 */
#include <jni.h>
#include <stdio.h>

static char last[512];

static const char *utf(JNIEnv *env, jstring s, char *buf, size_t len) {
  if (s == NULL) return "null";
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  snprintf(buf, len, "%s", c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return buf;
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_special_uiless_jni_UILessJniBridge_callSwitchFinished(
    JNIEnv *env, jobject self, jboolean success, jint code, jstring msg, jint loginType,
    jint authType, jstring uid, jstring token) {
  char m[128], u[64], t[128];
  snprintf(last, sizeof last, "%s %d %s %d/%d %s %s", success ? "true" : "false", code,
      utf(env, msg, m, sizeof m), loginType, authType, utf(env, uid, u, sizeof u),
      utf(env, token, t, sizeof t));
}

JNIEXPORT jstring JNICALL Java_com_galnotra_sdk_NativeGame_lastSwitch(JNIEnv *env, jclass cls) {
  return (*env)->NewStringUTF(env, last);
}
