/*
 * Stand-in for the native library cf_jwrapper (libcf_jwrapper.so) that
 * de.zenrinia.cosmobasics.nativeinterfaces.CFInterface loads from <install>/lib; no registry
 * serves it. It defines only the native methods the code calls and hands each one to the static
 * method of the same name of the Java class cfjwrapper.CfJwrapper (stubs/java), which does the
 * work with CDK. Build:
 *   JDK=$(dirname $(dirname $(readlink -f $(which javac))))
 *   gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" \
 *       -o target/install/lib/libcf_jwrapper.so stubs/cfwrapper/cf_jwrapper.c
 */
#include <jni.h>

/* calls the static String method of cfjwrapper.CfJwrapper; arg NULL for one without argument.
 * A Java exception stays pending and is thrown on return. */
static jstring forward(JNIEnv *env, const char *method, jstring arg)
{
    jclass cls = (*env)->FindClass(env, "cfjwrapper/CfJwrapper");
    if (cls == NULL) {
        return NULL;
    }
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method,
            arg == NULL ? "()Ljava/lang/String;" : "(Ljava/lang/String;)Ljava/lang/String;");
    if (mid == NULL) {
        return NULL;
    }
    return (jstring) (arg == NULL ? (*env)->CallStaticObjectMethod(env, cls, mid)
            : (*env)->CallStaticObjectMethod(env, cls, mid, arg));
}

JNIEXPORT jstring JNICALL
Java_de_zenrinia_cosmobasics_nativeinterfaces_CFInterface_getBuildInfo(JNIEnv *env, jclass cls)
{
    return forward(env, "getBuildInfo", NULL);
}

JNIEXPORT jstring JNICALL
Java_de_zenrinia_cosmobasics_nativeinterfaces_CFInterface_mol2Strezchir(JNIEnv *env, jclass cls, jstring filename)
{
    return forward(env, "mol2Strezchir", filename);
}

JNIEXPORT jstring JNICALL
Java_de_zenrinia_cosmobasics_nativeinterfaces_CFInterface_mol2Usmiles(JNIEnv *env, jclass cls, jstring filename)
{
    return forward(env, "mol2Usmiles", filename);
}

JNIEXPORT jstring JNICALL
Java_de_zenrinia_cosmobasics_nativeinterfaces_CFInterface_smiles2Check(JNIEnv *env, jclass cls, jstring smiles)
{
    return forward(env, "smiles2Check", smiles);
}
