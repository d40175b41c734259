/*
 * Stand-in for the game's native library libgame: each GetMessage native goes to the
 * static method of the same name in the game stand-in's Java class game.Game.
 */
#include <jni.h>

static jclass game(JNIEnv *env) {
	return (*env)->FindClass(env, "game/Game");
}

JNIEXPORT void JNICALL Java_com_mellano_WulinCT_GetMessage_sdkLoginOK(JNIEnv *env, jclass c) {
	jclass g = game(env);
	(*env)->CallStaticVoidMethod(env, g, (*env)->GetStaticMethodID(env, g, "sdkLoginOK", "()V"));
}

JNIEXPORT void JNICALL Java_com_mellano_WulinCT_GetMessage_updateAction(JNIEnv *env, jclass c) {
	jclass g = game(env);
	(*env)->CallStaticVoidMethod(env, g, (*env)->GetStaticMethodID(env, g, "updateAction", "()V"));
}

static jint callInt(JNIEnv *env, const char *name) {
	jclass g = game(env);
	return (*env)->CallStaticIntMethod(env, g, (*env)->GetStaticMethodID(env, g, name, "()I"));
}

JNIEXPORT jint JNICALL Java_com_mellano_WulinCT_GetMessage_getLocalCount(JNIEnv *env, jclass c) {
	return callInt(env, "getLocalCount");
}

JNIEXPORT jint JNICALL Java_com_mellano_WulinCT_GetMessage_getLocalBeginTime(JNIEnv *env, jclass c) {
	return callInt(env, "getLocalBeginTime");
}

JNIEXPORT jint JNICALL Java_com_mellano_WulinCT_GetMessage_getLocalEndTime(JNIEnv *env, jclass c) {
	return callInt(env, "getLocalEndTime");
}

JNIEXPORT jint JNICALL Java_com_mellano_WulinCT_GetMessage_getLocalSeconds(JNIEnv *env, jclass c, jint i) {
	jclass g = game(env);
	return (*env)->CallStaticIntMethod(env, g, (*env)->GetStaticMethodID(env, g, "getLocalSeconds", "(I)I"), i);
}

JNIEXPORT jstring JNICALL Java_com_mellano_WulinCT_GetMessage_getLocalContents(JNIEnv *env, jclass c, jint i) {
	jclass g = game(env);
	return (jstring) (*env)->CallStaticObjectMethod(env, g,
			(*env)->GetStaticMethodID(env, g, "getLocalContents", "(I)Ljava/lang/String;"), i);
}
