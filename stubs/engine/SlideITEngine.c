/*
 * Stand-in for the gesture engine: libSlideITEngine, the native library that
 * com.zendezo.slideit.core.IEngineLib loads with System.loadLibrary("SlideITEngine").
 *
 * A plain JNI library: each native method of IEngineLib is handed, in plain values, to the Java
 * class com.zendezo.slideit.core.standin.GestureEngine (stubs/java), which does the work. This
 * side does what only the library does: it turns the engine's text bytes into strings and back
 * through EngineHelper (the language's charset), builds the app's result objects (DataOutputUI
 * with its SuggestionsList, LangData through its JNI setters, ShortCutList), and asks the app's
 * prediction library (AiTypeAPI.setContextPrediction / getPredictions) for the suggestions.
 *
 * Built by the Maven build with gcc against the JDK's include/ and include/linux.
 */
#include <jni.h>
#include <stddef.h>

#define CORE "com/zendezo/slideit/core/"
#define STANDIN "com/zendezo/slideit/core/standin/"
#define STRING "Ljava/lang/String;"
#define OUT "L" STANDIN "EngineOutput;"

#define FAILED(env) ((*(env))->ExceptionCheck(env))

/* ----- calls into Java -------------------------------------------------------------------- */

static jclass engine(JNIEnv *env)
{
	return (*env)->FindClass(env, STANDIN "GestureEngine");
}

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = FAILED(env) ? NULL : engine(env);
	return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

/* EngineHelper's static method name(arg), which returns an object. */
static jobject helper_call(JNIEnv *env, const char *name, const char *sig, jobject arg)
{
	jclass helper;
	jmethodID m;
	if (FAILED(env))
		return NULL;
	helper = (*env)->FindClass(env, CORE "EngineHelper");
	if (!helper)
		return NULL;
	m = (*env)->GetStaticMethodID(env, helper, name, sig);
	return m ? (*env)->CallStaticObjectMethod(env, helper, m, arg) : NULL;
}

/* Bytes of the engine's charset to a String (EngineHelper.ansiToUTF). */
static jstring text(JNIEnv *env, jbyteArray bytes)
{
	return (jstring) helper_call(env, "ansiToUTF", "([B)" STRING, bytes);
}

/* A String to bytes of the engine's charset (EngineHelper.getAnsiBytes). */
static jbyteArray bytes(JNIEnv *env, jobject str)
{
	return (jbyteArray) helper_call(env, "getAnsiBytes", "(" STRING ")[B", str);
}

static jint get_int(JNIEnv *env, jobject obj, const char *name)
{
	jfieldID f;
	if (FAILED(env))
		return 0;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
	return f ? (*env)->GetIntField(env, obj, f) : 0;
}

static jboolean get_bool(JNIEnv *env, jobject obj, const char *name)
{
	jfieldID f;
	if (FAILED(env))
		return JNI_FALSE;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Z");
	return f ? (*env)->GetBooleanField(env, obj, f) : JNI_FALSE;
}

static jobject get_obj(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jfieldID f;
	if (FAILED(env))
		return NULL;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
	return f ? (*env)->GetObjectField(env, obj, f) : NULL;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint value)
{
	jfieldID f;
	if (FAILED(env))
		return;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
	if (f)
		(*env)->SetIntField(env, obj, f, value);
}

static void set_bool(JNIEnv *env, jobject obj, const char *name, jboolean value)
{
	jfieldID f;
	if (FAILED(env))
		return;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Z");
	if (f)
		(*env)->SetBooleanField(env, obj, f, value);
}

static void set_obj(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value)
{
	jfieldID f;
	if (FAILED(env))
		return;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
	if (f)
		(*env)->SetObjectField(env, obj, f, value);
}

static jobject new_object(JNIEnv *env, const char *name)
{
	jclass cls;
	jmethodID init;
	if (FAILED(env))
		return NULL;
	cls = (*env)->FindClass(env, name);
	if (!cls)
		return NULL;
	init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	return init ? (*env)->NewObject(env, cls, init) : NULL;
}

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return FAILED(env) ? NULL : (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* ----- suggestions ------------------------------------------------------------------------ */

/*
 * Asks the prediction library for what out asks (sentence, prefix, hint keys) and hands the words
 * and their types to GestureEngine.suggest. Without the library, or when it is off, suggest gets
 * no words.
 */
static void suggest(JNIEnv *env, jobject out)
{
	jobjectArray words = NULL;
	jintArray types = NULL;
	jobject sentence = get_obj(env, out, "predictSentence", STRING);
	jclass cls;
	jmethodID m;

	if (FAILED(env))
		return;
	if (sentence) {
		jclass api = (*env)->FindClass(env, CORE "aitype/AiTypeAPI");
		jmethodID set = api ? (*env)->GetStaticMethodID(env, api, "setContextPrediction",
				"(" STRING STRING STRING "Z)J") : NULL;
		jmethodID get = set ? (*env)->GetStaticMethodID(env, api, "getPredictions",
				"(J)L" CORE "aitype/AiTypeSuggestion;") : NULL;
		jlong id = get ? (*env)->CallStaticLongMethod(env, api, set, sentence,
				get_obj(env, out, "predictPrefix", STRING), get_obj(env, out, "predictHints", STRING),
				JNI_FALSE) : -1;
		jobject result = (id >= 0 && !FAILED(env)) ? (*env)->CallStaticObjectMethod(env, api, get, id) : NULL;
		jmethodID count = result ? method(env, result, "getCount", "()I") : NULL;
		jint n = count ? (*env)->CallIntMethod(env, result, count) : 0;

		if (n > 0 && !FAILED(env)) {
			jmethodID word = method(env, result, "getSuggestion", "(I)[B");
			jmethodID type = method(env, result, "getType", "(I)I");
			jclass string = (*env)->FindClass(env, "java/lang/String");
			jint i;
			words = string ? (*env)->NewObjectArray(env, n, string, NULL) : NULL;
			types = words ? (*env)->NewIntArray(env, n) : NULL;
			for (i = 0; types && i < n && !FAILED(env); i++) {
				jbyteArray b = (jbyteArray) (*env)->CallObjectMethod(env, result, word, i);
				jint t = FAILED(env) ? 0 : (*env)->CallIntMethod(env, result, type, i);
				jstring s = text(env, b);
				if (!FAILED(env)) {
					(*env)->SetObjectArrayElement(env, words, i, s);
					(*env)->SetIntArrayRegion(env, types, i, 1, &t);
				}
				if (b)
					(*env)->DeleteLocalRef(env, b);
				if (s)
					(*env)->DeleteLocalRef(env, s);
			}
		}
		if (FAILED(env)) {
			/* the prediction library is not there or failed: no predictions */
			(*env)->ExceptionClear(env);
			words = NULL;
			types = NULL;
		}
	}
	m = engine_method(env, &cls, "suggest", "(" OUT "[" STRING "[I)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, cls, m, out, words, types);
}

/* ----- results ---------------------------------------------------------------------------- */

/* The app's DataOutputUI for an EngineOutput: modes and codes, text, and the suggestions. */
static jobject output(JNIEnv *env, jobject out)
{
	static const char *ints[] = { "delLastLetters", "delAfterLetters", "feedbackKey", "symbolsLayoutNumber" };
	static const char *texts[] = { "textToInsert", "bannerText", "bannerMessageText" };
	jobject ui, list;
	jmethodID m;
	jobjectArray words;
	jintArray types;
	jsize i, n;

	if (!out || FAILED(env) || (*env)->EnsureLocalCapacity(env, 64) != 0)
		return NULL;
	if (get_bool(env, out, "wantSuggestions"))
		suggest(env, out);

	ui = new_object(env, CORE "DataOutputUI");
	m = ui ? method(env, ui, "setEnumValues", "(IIIIIIIIII)V") : NULL;
	if (!m)
		return NULL;
	(*env)->CallVoidMethod(env, ui, m, get_int(env, out, "keyCode"), get_int(env, out, "repeatKey"),
			get_int(env, out, "buttonsFeedbackKey"), get_int(env, out, "guiActionCode"),
			get_int(env, out, "bannerMessageNumber"), get_int(env, out, "suggestionsScrlDirection"),
			get_int(env, out, "addSupIconState"), get_int(env, out, "kbdMode"),
			get_int(env, out, "layoutMode"), get_int(env, out, "caseState"));
	for (i = 0; i < 4; i++)
		set_int(env, ui, ints[i], get_int(env, out, ints[i]));
	for (i = 0; i < 3; i++)
		set_obj(env, ui, texts[i], STRING, get_obj(env, out, texts[i], STRING));
	set_bool(env, ui, "doNothing", get_bool(env, out, "doNothing"));
	set_bool(env, ui, "displaySmileys", get_bool(env, out, "displaySmileys"));

	list = new_object(env, CORE "SuggestionsList");
	m = list ? method(env, list, "addWord", "([BI)V") : NULL;
	words = (jobjectArray) get_obj(env, out, "suggestions", "[" STRING);
	types = (jintArray) get_obj(env, out, "suggestionTypes", "[I");
	n = (m && words && types) ? (*env)->GetArrayLength(env, words) : 0;
	for (i = 0; i < n && !FAILED(env); i++) {
		jint type = 0;
		jobject word = (*env)->GetObjectArrayElement(env, words, i);
		jbyteArray b;
		(*env)->GetIntArrayRegion(env, types, i, 1, &type);
		b = bytes(env, word);
		if (!FAILED(env))
			(*env)->CallVoidMethod(env, list, m, b, type);
		if (b)
			(*env)->DeleteLocalRef(env, b);
		if (word)
			(*env)->DeleteLocalRef(env, word);
	}
	set_obj(env, ui, "suggestionsList", "L" CORE "SuggestionsList;", list);
	return FAILED(env) ? NULL : ui;
}

/* ----- IEngineLib's native methods -------------------------------------------------------- */

JNIEXPORT void JNICALL Java_com_zendezo_slideit_core_IEngineLib_InitJNI(JNIEnv *env, jclass lib, jstring path, jstring dir)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "init", "(" STRING ")V");
	if (m)
		(*env)->CallStaticVoidMethod(env, cls, m, path);
}

JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_InitSlideIT(JNIEnv *env, jclass lib, jstring lang, jobject context)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "load", "(" STRING ")Z");
	return m ? (*env)->CallStaticBooleanMethod(env, cls, m, lang) : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zendezo_slideit_core_IEngineLib_KillJNI(JNIEnv *env, jclass lib)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "kill", "()V");
	if (m)
		(*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT void JNICALL Java_com_zendezo_slideit_core_IEngineLib_SaveDictionary(JNIEnv *env, jclass lib)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "save", "()V");
	if (m)
		(*env)->CallStaticVoidMethod(env, cls, m);
}

/* actionDown(x, y, areaCode, pointerId, textBefore, textAfter, lastWords) */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_actionDown(JNIEnv *env, jclass lib,
		jint x, jint y, jint area, jint pointer, jbyteArray before, jbyteArray after, jbyteArray context)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "down", "(III" STRING STRING ")" OUT);
	jstring b = text(env, before), c = text(env, context);
	return (m && !FAILED(env)) ? output(env, (*env)->CallStaticObjectMethod(env, cls, m, x, y, area, b, c)) : NULL;
}

/* isActionSliding(firstX, firstY, lastX, lastY) */
JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_isActionSliding(JNIEnv *env, jclass lib,
		jint x0, jint y0, jint x1, jint y1)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "sliding", "(IIII)Z");
	return m ? (*env)->CallStaticBooleanMethod(env, cls, m, x0, y0, x1, y1) : JNI_FALSE;
}

/* actionUp(x, y, nPoints, xs, ys, areaCode, pointerId, selected, textBefore, textAfter, lastWords) */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_actionUp(JNIEnv *env, jclass lib,
		jint x, jint y, jint n, jintArray xs, jintArray ys, jint area, jint pointer,
		jbyteArray selected, jbyteArray before, jbyteArray after, jbyteArray context)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "up", "(III[I[III" STRING STRING ")" OUT);
	jstring s = selected ? text(env, selected) : NULL, b = text(env, before);
	return (m && !FAILED(env)) ? output(env, (*env)->CallStaticObjectMethod(env, cls, m, x, y, n, xs, ys, area, pointer, s, b)) : NULL;
}

/* actionAfterUp(areaCode, textBefore, textAfter, lastWords) */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_actionAfterUp(JNIEnv *env, jclass lib,
		jint area, jbyteArray before, jbyteArray after, jbyteArray context)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "afterUp", "(I" STRING STRING STRING ")" OUT);
	jstring b = text(env, before), a = text(env, after), c = text(env, context);
	return (m && !FAILED(env)) ? output(env, (*env)->CallStaticObjectMethod(env, cls, m, area, b, a, c)) : NULL;
}

/* actionLongPress(nPoints, xs, ys, areaCode) */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_actionLongPress(JNIEnv *env, jclass lib,
		jint n, jintArray xs, jintArray ys, jint area)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "longPress", "(I[I[II)" OUT);
	return m ? output(env, (*env)->CallStaticObjectMethod(env, cls, m, n, xs, ys, area)) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_actionLongPressEnded(JNIEnv *env, jclass lib)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "longPressEnded", "()" OUT);
	return m ? output(env, (*env)->CallStaticObjectMethod(env, cls, m)) : NULL;
}

/* setKeyboardState(layoutMode, kbdMode, sticky, caseState, selected, textBefore, textAfter, lastWords, symbolsIndex) */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_setKeyboardState(JNIEnv *env, jclass lib,
		jint layout, jint kbd, jboolean sticky, jint shift, jbyteArray selected, jbyteArray before,
		jbyteArray after, jbyteArray context, jint symbolsIndex)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "keyboardState", "(IIII" STRING ")" OUT);
	jstring b = text(env, before);
	return (m && !FAILED(env)) ? output(env, (*env)->CallStaticObjectMethod(env, cls, m, layout, kbd, shift, symbolsIndex, b)) : NULL;
}

/* setLayoutData(letterCentreXs, letterCentreYs, symbolCentreXs, symbolCentreYs, keySize, rowHeight, symbolSize, rowHeight) */
JNIEXPORT void JNICALL Java_com_zendezo_slideit_core_IEngineLib_setLayoutData(JNIEnv *env, jclass lib,
		jintArray lx, jintArray ly, jintArray sx, jintArray sy, jint keySize, jint rowHeight,
		jint symbolSize, jint symbolRowHeight)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "setLayout", "([I[I[I[II)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, cls, m, lx, ly, sx, sy, keySize);
}

JNIEXPORT void JNICALL Java_com_zendezo_slideit_core_IEngineLib_setEngineSettingData(JNIEnv *env, jclass lib, jobject settings)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "settings", "([IIZZZI)V");
	jmethodID back = (m && settings) ? method(env, settings, "getNativeSlidingAndBackSpace", "()I") : NULL;
	if (back)
		(*env)->CallStaticVoidMethod(env, cls, m, get_obj(env, settings, "activeSymbolsLayouts", "[I"),
				get_int(env, settings, "maxNumOfSuggestions"), get_bool(env, settings, "autoMode"),
				get_bool(env, settings, "autoSpaceSliding"), get_bool(env, settings, "autoCapitalization"),
				(*env)->CallIntMethod(env, settings, back));
}

JNIEXPORT void JNICALL Java_com_zendezo_slideit_core_IEngineLib_toogleNextWordPrediction(JNIEnv *env, jclass lib, jboolean enable)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "setPrediction", "(Z)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, cls, m, enable);
}

JNIEXPORT jstring JNICALL Java_com_zendezo_slideit_core_IEngineLib_getSymbolsLayout(JNIEnv *env, jclass lib, jint ordinal)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "symbolsLayout", "(I)" STRING);
	return m ? (jstring) (*env)->CallStaticObjectMethod(env, cls, m, ordinal) : NULL;
}

/* The current language pack, filled into a new LangData through its setters. */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_getLangPackData(JNIEnv *env, jclass lib)
{
	static const char *letters[][2] = { { "lower", "setLowerKeyboardLetters" },
			{ "upper", "setUpperKeyboardLetters" }, { "upSymbols", "setKeyUpSymbols" } };
	static const char *lines[][2] = { { "lettersPerLine", "numberOfLetterKeysPerLines" },
			{ "symbolsPerLine", "numberOfSymbolsPerLines" }, { "shortcuts", "shortcutLetters" } };
	jclass cls;
	jmethodID m = engine_method(env, &cls, "langPack", "()L" STANDIN "GestureEngine$Pack;");
	jobject pack = m ? (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
	jobject data = pack ? new_object(env, CORE "LangData") : NULL;
	jobjectArray list;
	jfloatArray limits;
	jsize i, n;

	if (!data || (*env)->EnsureLocalCapacity(env, 256) != 0)
		return NULL;
	set_obj(env, data, "langPack", STRING, get_obj(env, pack, "langPack", STRING));
	for (i = 0; i < 3; i++) {
		jmethodID set = method(env, data, letters[i][1], "([B)V");
		jbyteArray b = bytes(env, get_obj(env, pack, letters[i][0], STRING));
		if (set && !FAILED(env))
			(*env)->CallVoidMethod(env, data, set, b);
	}
	set_int(env, data, "numberOfLetterKeys", get_int(env, pack, "letterKeys"));
	for (i = 0; i < 3; i++)
		set_obj(env, data, lines[i][1], "[I", get_obj(env, pack, lines[i][0], "[I"));
	set_int(env, data, "numberOfSymbolsPerPage", get_int(env, pack, "symbolsPerPage"));

	limits = (jfloatArray) get_obj(env, pack, "rowLimits", "[F");
	m = method(env, data, "addRowLimit", "(IFF)V");
	n = (m && limits) ? (*env)->GetArrayLength(env, limits) / 2 : 0;
	for (i = 0; i < n && !FAILED(env); i++) {
		jfloat p[2];
		(*env)->GetFloatArrayRegion(env, limits, 2 * i, 2, p);
		(*env)->CallVoidMethod(env, data, m, i, p[0], p[1]);
	}

	list = (jobjectArray) get_obj(env, pack, "smileys", "[" STRING);
	m = method(env, data, "addSmiley", "(I" STRING ")V");
	n = (m && list) ? (*env)->GetArrayLength(env, list) : 0;
	for (i = 0; i < n && !FAILED(env); i++)
		(*env)->CallVoidMethod(env, data, m, i, (*env)->GetObjectArrayElement(env, list, i));

	list = (jobjectArray) get_obj(env, pack, "symbolPages", "[" STRING);
	m = method(env, data, "addSymbolsPage", "(I" STRING ")V");
	n = (m && list) ? (*env)->GetArrayLength(env, list) : 0;
	for (i = 0; i < n && !FAILED(env); i++)
		(*env)->CallVoidMethod(env, data, m, i, (*env)->GetObjectArrayElement(env, list, i));
	set_int(env, data, "numberOfSymbolsPages", n);

	return FAILED(env) ? NULL : data;
}

/* insertBulk(words separated by spaces): the number of new words */
JNIEXPORT jint JNICALL Java_com_zendezo_slideit_core_IEngineLib_insertBulk(JNIEnv *env, jclass lib, jbyteArray words)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "insertBulk", "(" STRING ")I");
	jstring w = text(env, words);
	return (m && !FAILED(env)) ? (*env)->CallStaticIntMethod(env, cls, m, w) : 0;
}

JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_hasDictionaryChanged(JNIEnv *env, jclass lib)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "hasChanged", "()Z");
	return m ? (*env)->CallStaticBooleanMethod(env, cls, m) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_isLastDictionaryVersion(JNIEnv *env, jclass lib, jstring lang)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "isLastVersion", "(" STRING ")Z");
	return m ? (*env)->CallStaticBooleanMethod(env, cls, m, lang) : JNI_FALSE;
}

/* insertNewContextSentence(sentence): its words go into the dictionary like insertBulk's */
JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_insertNewContextSentence(JNIEnv *env, jclass lib, jbyteArray sentence)
{
	return Java_com_zendezo_slideit_core_IEngineLib_insertBulk(env, lib, sentence) > 0 ? JNI_TRUE : JNI_FALSE;
}

static jboolean put_shortcut(JNIEnv *env, jbyteArray key, jbyteArray value, jboolean update)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "putShortCut", "(" STRING STRING "Z)Z");
	jstring k = text(env, key), v = text(env, value);
	return (m && !FAILED(env)) ? (*env)->CallStaticBooleanMethod(env, cls, m, k, v, update) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_addShortCut(JNIEnv *env, jclass lib, jbyteArray key, jbyteArray value)
{
	return put_shortcut(env, key, value, JNI_FALSE);
}

JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_updateShortCut(JNIEnv *env, jclass lib, jbyteArray key, jbyteArray value)
{
	return put_shortcut(env, key, value, JNI_TRUE);
}

JNIEXPORT jboolean JNICALL Java_com_zendezo_slideit_core_IEngineLib_removeShortCut(JNIEnv *env, jclass lib, jbyteArray key)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "removeShortCut", "(" STRING ")Z");
	jstring k = text(env, key);
	return (m && !FAILED(env)) ? (*env)->CallStaticBooleanMethod(env, cls, m, k) : JNI_FALSE;
}

/* The shortcuts, filled into a new ShortCutList with addShortCut(bytes, bytes). */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_getShortCuts(JNIEnv *env, jclass lib)
{
	jclass cls;
	jmethodID m = engine_method(env, &cls, "shortCuts", "()[" STRING);
	jobjectArray pairs = m ? (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
	jobject list = pairs ? new_object(env, CORE "ShortCutList") : NULL;
	jmethodID add = list ? method(env, list, "addShortCut", "([B[B)V") : NULL;
	jsize i, n = add ? (*env)->GetArrayLength(env, pairs) : 0;

	for (i = 0; i + 1 < n && !FAILED(env); i += 2) {
		jobject key = (*env)->GetObjectArrayElement(env, pairs, i);
		jobject value = (*env)->GetObjectArrayElement(env, pairs, i + 1);
		jbyteArray k = bytes(env, key);
		jbyteArray v = bytes(env, value);
		if (!FAILED(env))
			(*env)->CallVoidMethod(env, list, add, k, v);
		(*env)->DeleteLocalRef(env, key);
		(*env)->DeleteLocalRef(env, value);
		if (k)
			(*env)->DeleteLocalRef(env, k);
		if (v)
			(*env)->DeleteLocalRef(env, v);
	}
	return FAILED(env) ? NULL : list;
}

/* The engine keeps no state of the cursor; no result. */
JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_editorCursorMoved(JNIEnv *env, jclass lib,
		jbyteArray before, jbyteArray after, jbyteArray context)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_zendezo_slideit_core_IEngineLib_editorSelected(JNIEnv *env, jclass lib,
		jbyteArray selected, jbyteArray before, jbyteArray after, jbyteArray context)
{
	return NULL;
}
