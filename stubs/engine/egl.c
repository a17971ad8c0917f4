/*
 * Stand-in for the native part of the device's GL driver, which the Robolectric host lacks: it
 * gives the framework's GLImpl class the class initialization it needs, since EGL10's constants
 * (EGL_NO_CONTEXT) make one. The framework's GL classes live in the system class loader, outside
 * Robolectric's sandbox. The EGL driver itself is the Java stand-in egl.EglDriver. The host loads
 * this library (the tests' application, app.shell.DeviceApp).
 */
#include <jni.h>

static void JNICALL class_init(JNIEnv *env, jclass c)
{
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    jclass loader = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject system = (*env)->CallStaticObjectMethod(env, loader,
        (*env)->GetStaticMethodID(env, loader, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jmethodID load = (*env)->GetMethodID(env, loader, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    JNINativeMethod init = {"_nativeClassInit", "()V", (void *) class_init};
    jclass c = (*env)->CallObjectMethod(env, system, load, (*env)->NewStringUTF(env, "com.google.android.gles_jni.GLImpl"));
    if (!c || (*env)->RegisterNatives(env, c, &init, 1) != 0)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}
