/* Stand-in for the native game, library "game" (a whole game and engine: not rebuilt).
 * What the Java side tells the game is logged as one android.util.Log.i line, tag "game";
 * getMessageStates() answers the message setting, on unless game.Game.setMessageStates changed it. */
#include <jni.h>
#include <stdio.h>

static jboolean messageStates = JNI_TRUE;

static void report(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_cn_fentetra_mcnba_sdk360_BasketBall_payResult(JNIEnv *env, jclass cls, jint res, jint money)
{
	char text[64];
	snprintf(text, sizeof text, "payResult(%d, %d)", res, money);
	report(env, text);
}

JNIEXPORT void JNICALL Java_cn_fentetra_mcnba_sdk360_BasketBall_setToken(JNIEnv *env, jclass cls, jstring token)
{
	char text[256];
	const char *t = token ? (*env)->GetStringUTFChars(env, token, NULL) : NULL;
	snprintf(text, sizeof text, "setToken(%s)", t ? t : "null");
	if (t)
		(*env)->ReleaseStringUTFChars(env, token, t);
	report(env, text);
}

JNIEXPORT void JNICALL Java_cn_fentetra_mcnba_sdk360_BasketBall_setAntiAddiction(JNIEnv *env, jclass cls, jint status)
{
	char text[64];
	snprintf(text, sizeof text, "setAntiAddiction(%d)", status);
	report(env, text);
}

JNIEXPORT jboolean JNICALL Java_cn_fentetra_mcnba_sdk360_BasketBall_getMessageStates(JNIEnv *env, jclass cls)
{
	return messageStates;
}

JNIEXPORT void JNICALL Java_game_Game_setMessageStates(JNIEnv *env, jclass cls, jboolean on)
{
	messageStates = on;
}
