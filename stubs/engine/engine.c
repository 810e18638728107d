/*
 * Stand-in for the native game engine (C++), which is not part of this code. It implements the
 * natives that the Java side calls: GameThread.run() sets up the file manager, publishes
 * m_nativePtr and waits for quit(); every other native reports its call, with its arguments, through
 * com.lorbeza.gameengine.Application.trace as one line: native <Class>.<method>(<args>).
 * It decides nothing for the game.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TEXT_SLOTS 8
#define TEXT_SIZE 16384

/* The engine of one GameThread: run() waits on it until quit(). */
typedef struct
{
    pthread_mutex_t lock;
    pthread_cond_t quit;
    int quitting;
} Engine;

static __thread char s_texts[TEXT_SLOTS][TEXT_SIZE];
static __thread int s_nextText;

/* The text of a Java value: arrays as java.util.Arrays prints them, others as String.valueOf. */
static const char *text(JNIEnv *env, jobject value)
{
    char *out = s_texts[s_nextText++ % TEXT_SLOTS];
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring js;
    if (value == NULL)
        js = (*env)->NewStringUTF(env, "null");
    else if ((*env)->IsInstanceOf(env, value, (*env)->FindClass(env, "[Ljava/lang/Object;")))
        js = (*env)->CallStaticObjectMethod(env, arrays, (*env)->GetStaticMethodID(env, arrays,
                "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), value);
    else
    {
        const char *arrayTypes[] = { "[I", "[F", "[B" };
        js = NULL;
        for (int i = 0; i < 3 && js == NULL; i++)
        {
            if ((*env)->IsInstanceOf(env, value, (*env)->FindClass(env, arrayTypes[i])))
            {
                char signature[64];
                snprintf(signature, sizeof signature, "(%s)Ljava/lang/String;", arrayTypes[i]);
                js = (*env)->CallStaticObjectMethod(env, arrays,
                        (*env)->GetStaticMethodID(env, arrays, "toString", signature), value);
            }
        }
        if (js == NULL)
            js = (*env)->CallStaticObjectMethod(env, string, (*env)->GetStaticMethodID(env, string,
                    "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), value);
    }
    const char *utf = (*env)->GetStringUTFChars(env, js, NULL);
    snprintf(out, TEXT_SIZE, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, js, utf);
    return out;
}

static const char *flag(jboolean value)
{
    return value ? "true" : "false";
}

/* Traces one line through Application.trace, with no format arguments. */
static void report(JNIEnv *env, const char *format, ...)
{
    char line[TEXT_SIZE * 2];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass application = (*env)->FindClass(env, "com/lorbeza/gameengine/Application");
    jmethodID trace = (*env)->GetStaticMethodID(env, application, "trace",
            "(Ljava/lang/String;[Ljava/lang/Object;)V");
    jobjectArray noArgs = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/Object"), NULL);
    (*env)->CallStaticVoidMethod(env, application, trace, (*env)->NewStringUTF(env, line), noArgs);
}

static Engine *engine(JNIEnv *env, jobject thread)
{
    jfieldID ptr = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thread), "m_nativePtr", "J");
    return (Engine *)(intptr_t)(*env)->GetLongField(env, thread, ptr);
}

/* ---- com.lorbeza.gameengine.GameThread ---- */

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_run(JNIEnv *env, jobject thread)
{
    Engine *e = calloc(1, sizeof(Engine));
    pthread_mutex_init(&e->lock, NULL);
    pthread_cond_init(&e->quit, NULL);
    report(env, "native GameThread.run()");
    /* The file manager is set up before start() is released, so it is ready when start() returns. */
    jmethodID init = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thread), "initializeFileManager", "(Z)V");
    (*env)->CallVoidMethod(env, thread, init, JNI_FALSE);
    jfieldID ptr = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thread), "m_nativePtr", "J");
    (*env)->SetLongField(env, thread, ptr, (jlong)(intptr_t)e);

    pthread_mutex_lock(&e->lock);
    while (!e->quitting)
        pthread_cond_wait(&e->quit, &e->lock);
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_quit(JNIEnv *env, jobject thread)
{
    report(env, "native GameThread.quit()");
    Engine *e = engine(env, thread);
    pthread_mutex_lock(&e->lock);
    e->quitting = 1;
    pthread_cond_signal(&e->quit);
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_initializeFileManagerInternal(JNIEnv *env, jclass clazz,
        jobject assets, jstring dataPath, jstring cachePath)
{
    report(env, "native GameThread.initializeFileManagerInternal(%s, %s, %s)",
            assets == NULL ? "null" : "AssetManager", text(env, dataPath), text(env, cachePath));
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setScreenOrientation(JNIEnv *env, jobject thread, jint mode)
{
    report(env, "native GameThread.setScreenOrientation(%d)", mode);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setRenderingSurface(JNIEnv *env, jobject thread, jobject surface)
{
    report(env, "native GameThread.setRenderingSurface(%s)", text(env, surface));
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setActivityState(JNIEnv *env, jobject thread, jint state)
{
    report(env, "native GameThread.setActivityState(%d)", state);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setScreenLocked(JNIEnv *env, jobject thread, jboolean locked)
{
    report(env, "native GameThread.setScreenLocked(%s)", flag(locked));
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyAcceleratorEvent(JNIEnv *env, jobject thread,
        jfloat x, jfloat y, jfloat z)
{
    report(env, "native GameThread.notifyAcceleratorEvent(%g, %g, %g)", x, y, z);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyTouchEvent(JNIEnv *env, jobject thread,
        jint action, jint pointerID, jintArray fingerIDs, jfloatArray touchParams)
{
    report(env, "native GameThread.notifyTouchEvent(%d, %d, %s, %s)", action, pointerID,
            text(env, fingerIDs), text(env, touchParams));
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyKeyEvent(JNIEnv *env, jobject thread,
        jint keyCode, jboolean keyDown)
{
    report(env, "native GameThread.notifyKeyEvent(%d, %s)", keyCode, flag(keyDown));
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_activateSurfaceWatchdog(JNIEnv *env, jobject thread)
{
    report(env, "native GameThread.activateSurfaceWatchdog()");
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyUrlOpened(JNIEnv *env, jobject thread, jstring url)
{
    report(env, "native GameThread.notifyUrlOpened(%s)", text(env, url));
}

/* ---- com.lorbeza.melterex.store.Store ---- */

JNIEXPORT void JNICALL Java_com_lorbeza_melterex_store_Store_onRefreshProductData(JNIEnv *env, jobject store,
        jobjectArray products)
{
    static const char *fields[] = { "m_uid", "m_name", "m_description", "m_formattedCost" };
    char list[TEXT_SIZE] = "";
    size_t used = 0;
    jsize count = (*env)->GetArrayLength(env, products);
    for (jsize i = 0; i < count; i++)
    {
        jobject product = (*env)->GetObjectArrayElement(env, products, i);
        jclass clazz = (*env)->GetObjectClass(env, product);
        used += snprintf(list + used, sizeof list - used, "%s{", i == 0 ? "" : ", ");
        for (int f = 0; f < 4 && used < sizeof list; f++)
        {
            jobject value = (*env)->GetObjectField(env, product,
                    (*env)->GetFieldID(env, clazz, fields[f], "Ljava/lang/String;"));
            used += snprintf(list + used, sizeof list - used, "%s%s", f == 0 ? "" : ", ", text(env, value));
        }
        if (used < sizeof list)
            used += snprintf(list + used, sizeof list - used, "}");
    }
    report(env, "native Store.onRefreshProductData([%s])", list);
}

JNIEXPORT void JNICALL Java_com_lorbeza_melterex_store_Store_onBuyProduct(JNIEnv *env, jobject store,
        jstring productUid, jstring transactionID, jstring receipt, jint outcome, jobjectArray datas)
{
    report(env, "native Store.onBuyProduct(%s, %s, %s, %d, %s)", text(env, productUid), text(env, transactionID),
            text(env, receipt), outcome, text(env, datas));
}

JNIEXPORT void JNICALL Java_com_lorbeza_melterex_store_Store_onIsStoreAvailable(JNIEnv *env, jobject store,
        jboolean available)
{
    report(env, "native Store.onIsStoreAvailable(%s)", flag(available));
}

/* ---- com.lorbeza.melterex.achievement.LudAchievement ---- */

JNIEXPORT void JNICALL Java_com_lorbeza_melterex_achievement_LudAchievement_onAuthentificationComplete(JNIEnv *env,
        jobject achievement, jboolean isAuth, jstring identifier)
{
    report(env, "native LudAchievement.onAuthentificationComplete(%s, %s)", flag(isAuth), text(env, identifier));
}

JNIEXPORT void JNICALL Java_com_lorbeza_melterex_achievement_LudAchievement_onAchievementLoaded(JNIEnv *env,
        jobject achievement, jboolean isLoaded, jstring json)
{
    report(env, "native LudAchievement.onAchievementLoaded(%s, %s)", flag(isLoaded), text(env, json));
}

JNIEXPORT void JNICALL Java_com_lorbeza_melterex_achievement_LudAchievement_onAchievementUpdated(JNIEnv *env,
        jobject achievement, jstring identifier, jboolean isSuccess)
{
    report(env, "native LudAchievement.onAchievementUpdated(%s, %s)", text(env, identifier), flag(isSuccess));
}

/* ---- com.lorbeza.freemium.adcolony.AdColonyManager ---- */

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_adcolony_AdColonyManager_onAdColonyCallback(JNIEnv *env,
        jobject manager, jboolean available, jboolean started, jboolean shown, jboolean canceled,
        jboolean noFill, jboolean skipped)
{
    report(env, "native AdColonyManager.onAdColonyCallback(%s, %s, %s, %s, %s, %s)", flag(available), flag(started),
            flag(shown), flag(canceled), flag(noFill), flag(skipped));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_adcolony_AdColonyManager_onAdColonyV4VCRewardCallback(JNIEnv *env,
        jobject manager, jboolean success, jstring name, jint amount)
{
    report(env, "native AdColonyManager.onAdColonyV4VCRewardCallback(%s, %s, %d)", flag(success), text(env, name), amount);
}

/* ---- com.lorbeza.freemium.chartboost.ChartboostManager ---- */

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onInterstitialClosed(JNIEnv *env,
        jobject manager, jboolean clicked)
{
    report(env, "native ChartboostManager.onInterstitialClosed(%s)", flag(clicked));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onDidCacheInterstitial(JNIEnv *env,
        jobject manager, jboolean success)
{
    report(env, "native ChartboostManager.onDidCacheInterstitial(%s)", flag(success));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onDidCacheInPlay(JNIEnv *env,
        jobject manager, jboolean success)
{
    report(env, "native ChartboostManager.onDidCacheInPlay(%s)", flag(success));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onGetInPlay(JNIEnv *env,
        jobject manager, jbyteArray iconData, jstring appName, jstring location)
{
    report(env, "native ChartboostManager.onGetInPlay(%s, %s, %s)", text(env, iconData), text(env, appName),
            text(env, location));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onGetInPlayVoid(JNIEnv *env,
        jobject manager)
{
    report(env, "native ChartboostManager.onGetInPlayVoid()");
}

/* ---- com.lorbeza.freemium.tapjoy.TapjoyManager (static) ---- */

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_tapjoy_TapjoyManager_onConnection(JNIEnv *env, jclass clazz,
        jboolean result)
{
    report(env, "native TapjoyManager.onConnection(%s)", flag(result));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_tapjoy_TapjoyManager_onOffersClosed(JNIEnv *env, jclass clazz)
{
    report(env, "native TapjoyManager.onOffersClosed()");
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_tapjoy_TapjoyManager_onFeaturedAppClosed(JNIEnv *env, jclass clazz)
{
    report(env, "native TapjoyManager.onFeaturedAppClosed()");
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_tapjoy_TapjoyManager_onFeaturedAppCached(JNIEnv *env, jclass clazz,
        jboolean result)
{
    report(env, "native TapjoyManager.onFeaturedAppCached(%s)", flag(result));
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_tapjoy_TapjoyManager_onFeaturedAppWillShow(JNIEnv *env, jclass clazz)
{
    report(env, "native TapjoyManager.onFeaturedAppWillShow()");
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_tapjoy_TapjoyManager_onFeaturedAppError(JNIEnv *env, jclass clazz)
{
    report(env, "native TapjoyManager.onFeaturedAppError()");
}
