/*
 * Stand-in for the game's native library (the cocos2d-x C++ game, not in this repository).
 * It implements every native method the Java side declares, prints one line per call with its
 * arguments through System.out, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_org_RalveDex_lib_RalveDexPlatformUtilNative_setResourcePath(JNIEnv *env, jclass cls, jstring path)
{
	char line[4096];
	const char *str = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(line, sizeof(line), "native setResourcePath %s", str);
	(*env)->ReleaseStringUTFChars(env, path, str);
	say(env, line);
}

JNIEXPORT void JNICALL Java_org_RalveDex_lib_RalveDexSekaiKurohigeNative_didEndSekai(JNIEnv *env, jclass cls)
{
	say(env, "native didEndSekai");
}

JNIEXPORT void JNICALL Java_org_RalveDex_lib_RalveDexAndroidNative_onBack(JNIEnv *env, jclass cls)
{
	say(env, "native onBack");
}

JNIEXPORT void JNICALL Java_org_RalveDex_lib_RalveDexAndroidNative_onMenu(JNIEnv *env, jclass cls)
{
	say(env, "native onMenu");
}

JNIEXPORT void JNICALL Java_org_RalveDex_lib_RalveDexAdBoardNative_didMadeAd(JNIEnv *env, jclass cls)
{
	say(env, "native didMadeAd");
}

JNIEXPORT void JNICALL Java_org_RalveDex_lib_RalveDexDialogNative_didClickButton(JNIEnv *env, jclass cls, jint button)
{
	char line[64];
	snprintf(line, sizeof(line), "native didClickButton %d", (int)button);
	say(env, line);
}
