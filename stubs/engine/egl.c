/*
 * Stand-in for the device's EGL driver, which the Robolectric host lacks: it gives the framework's
 * EGL and GL classes the class initialization it needs, so the app can make its GL view. Every EGL call
 * still fails, as on a device without a GPU, and the app logs it. The host loads it (the tests'
 * application, app.shell.DeviceApp).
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
    /* the framework's javax.microedition classes live in the system class loader */
    jclass loader = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject system = (*env)->CallStaticObjectMethod(env, loader,
        (*env)->GetStaticMethodID(env, loader, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jmethodID load = (*env)->GetMethodID(env, loader, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    const char *classes[] = {"com.google.android.gles_jni.EGLImpl", "com.google.android.gles_jni.GLImpl"};
    JNINativeMethod init = {"_nativeClassInit", "()V", (void *) class_init};
    for (int i = 0; i < 2; i++) {
        jclass c = (*env)->CallObjectMethod(env, system, load, (*env)->NewStringUTF(env, classes[i]));
        if (!c || (*env)->RegisterNatives(env, c, &init, 1) != 0)
            return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
