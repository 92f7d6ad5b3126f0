/*
 * Stand-in for the native "coding" library (not available): org.valrito.coding asks it for its
 * Ciphers. This one hands back a Cipher that reveals nothing: AES with an all-zero key, no padding.
 * The build compiles it with gcc into target/native/libcoding.so for the machine it runs on.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_org_valrito_coding_cipher(JNIEnv *env, jobject self, jint mode) {
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance,
            (*env)->NewStringUTF(env, "AES/ECB/NoPadding"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass keyClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jmethodID keyInit = (*env)->GetMethodID(env, keyClass, "<init>", "([BLjava/lang/String;)V");
    jbyteArray zeroKey = (*env)->NewByteArray(env, 16);
    jobject key = (*env)->NewObject(env, keyClass, keyInit, zeroKey, (*env)->NewStringUTF(env, "AES"));
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
    (*env)->CallVoidMethod(env, cipher, init, mode, key);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return cipher;
}
