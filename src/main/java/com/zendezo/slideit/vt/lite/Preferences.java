/*
 * Runs the keyboard's settings screen. It loads either the full preference tree or a
 * speech-to-text tree, can jump to a nested screen or preference named by the launching intent,
 * and removes entries that do not apply on this device. parseIntent fills the target fields in
 * onCreate, and onResume passes them once to applyTargets, guarded by targetApplied. Five
 * performance checkboxes each mirror a real setting: syncPerformanceSettings aligns them on every
 * resume, and onSharedPreferenceChanged keeps both sides in step while the listener is registered
 * between onResume and onPause.
 */
package com.zendezo.slideit.vt.lite;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.access.VersionInfo;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.core.SuggestionLevel;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.preference.PrefSolutionsMode;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.preference.AnimationStyle;
import com.zendezo.slideit.preference.TrailStyle;
import com.zendezo.slideit.preference.Refreshable;
import com.zendezo.slideit.theme.ThemeManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Intent actions that open the about, aitype or performance sub-screen directly; parseIntent
	 * maps each one to a screen key from resources.
	 */
	private final String aboutPrefAction = "com.zendezo.slideit.aboutpref";
	private final String aitypePrefAction = "com.zendezo.slideit.aitypepref";
	private final String performancePrefAction = "com.zendezo.slideit.performancepref";

	/**
	 * Query parameter names read from the intent's data URI: the screen to open, a preference
	 * inside it, whether to act on that preference, and whether to finish afterwards.
	 */
	private final String screenParam = "screen";
	private final String prefParam = "pref";
	private final String showParam = "show";
	private final String closeParam = "close";
	
	/**
	 * Set when the intent asks for the speech-to-text screen; onCreate then loads the smaller
	 * prefstt tree instead of the main one.
	 */
	private boolean sttScreenRequested = false;

	/**
	 * Target state filled by parseIntent and used once by applyTargets; targetApplied stops a
	 * second run on later resumes, because onResume runs again each time the activity returns to
	 * the front.
	 */
	private boolean hasTargetScreen = false;
	private String targetScreenKey = null;
	private String targetPrefKey = null;
	private boolean showTargetPref = false;
	private boolean closeAfterShow = false;
	private boolean targetApplied = false;

	/**
	 * Throttle state for onSharedPreferenceChanged, reset in onResume so each visible session
	 * starts with a fresh count.
	 */
	private long lastChangeTime = 0;
	private int rapidChangeCount = 0;

	/**
	 * Looks first inside the group named by groupKey, then across the whole screen. An empty key,
	 * or a key that names something other than a group, makes the screen itself the group.
	 * PreferenceGroup.findPreference also searches nested groups. Any exception yields null.
	 */
	private Preference findPreferenceInGroup(PreferenceScreen screen, String groupKey, String prefKey) {
		try {
			Resources resources = getResources();
			PreferenceGroup group = null;
			if (!TextUtils.isEmpty(groupKey)) {
				Preference parent = screen.findPreference(groupKey);
				if ((parent != null) && (parent instanceof PreferenceGroup))
					group = (PreferenceGroup) parent;
			}
			if (group == null)
				group = screen;
			if (group != null) {
				Preference preference = group.findPreference(prefKey);
				if (preference == null)
					preference = screen.findPreference(prefKey);
				return preference;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Two sources set the target. A data URI with a screen or pref parameter wins and returns
	 * early. Otherwise the intent action is checked against the known actions. Any exception
	 * leaves whatever fields were already set.
	 */
	private void parseIntent() {
		try {
			sttScreenRequested = false;
			hasTargetScreen = false;
			Intent intent = getIntent();
			String action = intent.getAction();
			Uri uri = intent.getData();
			if (uri != null) {
				Uri decoded = null;
				try {
					// The whole URI string is URL-decoded and parsed again, so an encoded query
					// such as screen%3DA%26show%3Dtrue becomes screen=A&show=true. If decoding
					// fails, decoded stays null and the action path is used.
					decoded = Uri.parse(URLDecoder.decode(uri.toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				} catch (Exception e) {
				}
				if (decoded != null) {
					targetScreenKey = null;
					targetPrefKey = null;
					showTargetPref = false;
					closeAfterShow = false;
					String query = decoded.getEncodedQuery();
					boolean ok = false;
					if (!TextUtils.isEmpty(query)) {
						// contains is a substring test on the raw query, so a screen value that
						// contains the text pref also passes the pref test. getQueryParameter then
						// returns null, targetPrefKey stays null, and ok is still set.
						if (query.contains(screenParam)) {
							targetScreenKey = decoded.getQueryParameter(screenParam);
							ok = true;
						}
						if (query.contains(prefParam)) {
							targetPrefKey = decoded.getQueryParameter(prefParam);
							ok = true;
						}
						if (query.contains(showParam))
							showTargetPref = parseBoolean(decoded.getQueryParameter(showParam), false);
						if (query.contains(closeParam))
							closeAfterShow = parseBoolean(decoded.getQueryParameter(closeParam), false);
						// A requested screen equal to the speech-to-text screen key switches
						// onCreate to the prefstt tree.
						if (!TextUtils.isEmpty(targetScreenKey)) {
							String sttScreenKey = getResources().getString(R.string.prefscreen_stt_key);
							if (targetScreenKey.equals(sttScreenKey))
								sttScreenRequested = true;
						}
					}
					// ok is true only when screen or pref appeared in the query. A query with just
					// show or close falls through to the action checks below.
					if (ok) {
						hasTargetScreen = true;
						return;
					}
				}
			}
			// The display action only marks a speech-to-text request, taken from a string extra.
			// It never sets hasTargetScreen. The other three actions each open one fixed screen.
			if (!TextUtils.isEmpty(action)) {
				showTargetPref = false;
				closeAfterShow = false;
				Resources resources = getResources();
				if (action.equals("com.zendezo.slideit.displaypref")) {
					String sttScreenKey = resources.getString(R.string.prefscreen_stt_key);
					String screenKey = intent.getStringExtra("zendezo.slideit.key.screenpref");
					if ((!TextUtils.isEmpty(screenKey)) && screenKey.equals(sttScreenKey))
						sttScreenRequested = true;
				} else if (action.equals(aboutPrefAction)) {
					hasTargetScreen = true;
					targetScreenKey = resources.getString(R.string.prefscreen_about_key);
				} else if (action.equals(aitypePrefAction)) {
					hasTargetScreen = true;
					targetScreenKey = resources.getString(R.string.prefscreen_aitype_key);
				} else if (action.equals(performancePrefAction)) {
					hasTargetScreen = true;
					targetScreenKey = resources.getString(R.string.prefscreen_performance_key);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Offers a dialog only when the system sound-effects setting is missing or equal to "0". The
	 * positive button is attached after create() so it can take a SettingsLauncher built from this
	 * activity and the SDK version. The dialog is shown only when resources are available.
	 */
	private void showSoundSystemDialog(int sdkVersion) {
		ContentResolver contentResolver = getContentResolver();
		if (contentResolver != null) {
			String notifySound = Settings.System.getString(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED);
			if ((notifySound == null) || ((notifySound != null) && notifySound.equals("0"))) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.alert_soundsystem_title);
					builder.setMessage(R.string.alert_soundsystem_body);
					builder.setNegativeButton(R.string.alert_button_cancel, null);
					AlertDialog alertDlg = builder.create();
					Resources res = getResources();
					if (res != null) {
						alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.alert_button_ok), new SettingsLauncher(this, sdkVersion));
						alertDlg.show();
					}
				} catch (Exception e) {
					Log.e("Preferences", "Failed showSoundSystemPreferenceDialog " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Changes a checkbox only inside the performance screen and only when it is a
	 * CheckBoxPreference. Lookup failures are ignored.
	 */
	private void setPerformanceCheckbox(int perfPrefKeyId, boolean pValue) {
		try {
			Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_performance_key, perfPrefKeyId);
			if ((preference != null) && (preference instanceof CheckBoxPreference)) {
				CheckBoxPreference chkPref = (CheckBoxPreference) preference;
				chkPref.setChecked(pValue);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the summary as an optional prefix and a space, then the about_version text, a space,
	 * and the version name. For example, a prefix P, the text Version and the version name 2.0
	 * give "P Version 2.0". An empty version name leaves a trailing space. Any exception leaves
	 * the summary as it was.
	 */
	public static void updateAboutSummary(PreferenceScreen screen) {
		try {
			Resources resources = screen.getContext().getResources();
			if (screen != null) {
				Preference preference = screen.findPreference(resources.getString(R.string.pref_about_key));
				if (preference != null) {
					String sVersion = "";
					String sTmpVersion = resources.getString(R.string.about_version);
					sVersion = SlideItUtil.getVersionName(screen.getContext());
					if (!TextUtils.isEmpty(sVersion))
						sVersion = "" + sVersion;
					String sPrefix = VersionInfo.getVersionName(resources);
					if (!TextUtils.isEmpty(sPrefix))
						sTmpVersion = sPrefix + " " + sTmpVersion;
					sTmpVersion = sTmpVersion + " " + sVersion;
					preference.setSummary(sTmpVersion);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resolves the group and item ids to keys. A group id of zero or less, or a key that is not a
	 * group, falls back to the whole screen. The found preference is disabled and then removed
	 * from that group. Any exception is ignored.
	 */
	public static void removePreferenceByKey(PreferenceScreen prefScreen, int prefGroupKeyId, int prefItemKeyId) {
		try {
			Resources resources = prefScreen.getContext().getResources();
			PreferenceGroup group = null;
			if ((prefGroupKeyId > 0)) {
				Preference parent = prefScreen.findPreference(resources.getString(prefGroupKeyId));
				if ((parent != null) && (parent instanceof PreferenceGroup))
					group = (PreferenceGroup) parent;
			}
			if (group == null)
				group = prefScreen;
			if (group != null) {
				Preference preference = group.findPreference(resources.getString(prefItemKeyId));
				if (preference == null)
					preference = prefScreen.findPreference(resources.getString(prefItemKeyId));
				if (preference != null) {
					preference.setEnabled(false);
					group.removePreference(preference);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only "true", in any letter case, gives true. Null or empty gives defValue, and any other
	 * text, such as "1" or "yes", gives false.
	 */
	private boolean parseBoolean(String value, boolean defValue) {
		boolean ok = defValue;
		if (!TextUtils.isEmpty(value)) {
			if (value.equalsIgnoreCase("true"))
				ok = true;
			else
				ok = false;
		}
		return ok;
	}

	/**
	 * Resource-id version of findPreferenceInGroup. A group id of zero or less means no group, so
	 * the search covers the whole screen.
	 */
	private Preference findPreference2(PreferenceScreen screen, int prefGroupKeyId, int prefItemKeyId) {
		Preference pref = null;
		try {
			Resources resources = getResources();
			String groupKey = null;
			if (prefGroupKeyId > 0)
				groupKey = resources.getString(prefGroupKeyId);
			pref = findPreferenceInGroup(screen, groupKey, resources.getString(prefItemKeyId));
		} catch (Exception e) {
		}
		return pref;
	}

	/**
	 * Makes each performance checkbox match the setting it stands for. It runs in onResume before
	 * the listener is registered, so the setChecked calls here do not come back through
	 * onSharedPreferenceChanged.
	 */
	private void syncPerformanceSettings() {
		try {
			Resources resources = getResources();
			// ai type
			boolean performanceValue = Preferences2.getBoolean2(this, resources.getString(R.string.pref_performanceaitype_key), true);
			String settingKey = resources.getString(R.string.pref_aitypeuse_key);
			boolean value = Preferences2.getBoolean2(this, settingKey, true);
			if (performanceValue != value)
				setPerformanceCheckbox(R.string.pref_performanceaitype_key, value);

			// show popup
			performanceValue = Preferences2.getBoolean2(this, resources.getString(R.string.pref_performanceletterpopup_key), true);
			settingKey = resources.getString(R.string.pref_showletterpopup_key);
			value = Preferences2.getBoolean2(this, settingKey, true);
			if (performanceValue != value)
				setPerformanceCheckbox(R.string.pref_performanceletterpopup_key, value);

			// solutions mode
			performanceValue = Preferences2.getBoolean2(this, resources.getString(R.string.pref_performancesolutionsmode_key), true);
			settingKey = resources.getString(R.string.pref_solutionsmode_key);
			int sValue = Preferences2.getInt2(this, settingKey, PrefDefaults.solutionsModeDefault);
			// The solutions box counts as on whenever the mode is anything except
			// NO_ON_THE_FLY_SUGGESTIONS.
			boolean b = (sValue != SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code);
			if (performanceValue != b)
				setPerformanceCheckbox(R.string.pref_performancesolutionsmode_key, b);

			// trail effect
			performanceValue = Preferences2.getBoolean2(this, resources.getString(R.string.pref_performancetraileffect_key), true);
			settingKey = resources.getString(R.string.pref_slidetraileffect_key);
			int iValue = Preferences2.getInt2(this, settingKey, PrefDefaults.slideTrailEffectDefault);
			// Only two pairs of trail codes are decisive. NON_SLIDETRAIL and DEFAULT clear the
			// box, and BLUR_EFFECT and NEON_EFFECT set it. Any other code leaves the box
			// unchanged.
			if (performanceValue && ((iValue == TrailStyle.NON_SLIDETRAIL.code) || (iValue == TrailStyle.DEFAULT.code)))
				setPerformanceCheckbox(R.string.pref_performancetraileffect_key, false);
			else if (!performanceValue && ((iValue == TrailStyle.BLUR_EFFECT.code) || (iValue == TrailStyle.NEON_EFFECT.code)))
				setPerformanceCheckbox(R.string.pref_performancetraileffect_key, true);

			// animation
			performanceValue = Preferences2.getBoolean2(this, resources.getString(R.string.pref_performanceanimation_key), PrefDefaults.animationDefault != AnimationStyle.DEFAULT.code);
			settingKey = resources.getString(R.string.pref_animationime_key);
			iValue = Preferences2.getInt2(this, settingKey, PrefDefaults.animationDefault);
			b = (iValue != AnimationStyle.DEFAULT.code);
			if (performanceValue != b)
				setPerformanceCheckbox(R.string.pref_performanceanimation_key, (iValue != AnimationStyle.DEFAULT.code) ? true : false);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the displayed root with the nested target screen, then optionally acts on the
	 * target preference. A Refreshable preference is refreshed. A PreferenceScreen instead starts
	 * its own intent, if it has one. closeAfterShow finishes the activity even when nothing was
	 * found.
	 */
	private void applyTargets() {
		try {
			PreferenceScreen screen = null;
			if (!TextUtils.isEmpty(targetScreenKey)) {
				Preference preference = findPreferenceInGroup(getPreferenceScreen(), null, targetScreenKey);
				if ((preference != null) && (preference instanceof PreferenceScreen)) {
					screen = (PreferenceScreen) preference;
					setPreferenceScreen(screen);
				}
			}
			if (showTargetPref && !TextUtils.isEmpty(targetPrefKey)) {
				Preference preference = null;
				// After setPreferenceScreen, the search covers only the new root, so the
				// preference must live inside the target screen.
				if (screen != null)
					preference = findPreferenceInGroup(screen, null, targetPrefKey);
				else
					preference = findPreferenceInGroup(getPreferenceScreen(), null, targetPrefKey);
				if (preference != null) {
					if (preference instanceof Refreshable)
						((Refreshable) preference).refresh();
					else if (preference instanceof PreferenceScreen) {
						Intent intent = preference.getIntent();
						if (intent != null)
							startActivity(intent);
					}
				}
			}
			if (closeAfterShow)
				finish();
		} catch (Exception e) {
		}
	}

	/**
	 * The cast assumes the about category is a PreferenceCategory. Any other type throws, and the
	 * exception is logged while the activation entry stays.
	 */
	private void removeActivationPref() {
		try {
			PreferenceScreen preferenceScreen = getPreferenceScreen();
			PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.findPreference(getString(R.string.category_about_key));
			if (preferenceCategory != null) {
				Preference pref = preferenceCategory.findPreference(getString(R.string.pref_activation_key));
				if (pref != null) {
					pref.setEnabled(false);
					preferenceCategory.removePreference(pref);
				}
			}
		} catch (Exception ex) {
			Log.e("Preferences", "Fail handleRemovePrefActivation " + ex.getMessage());
		}
	}

	private void updateSttPreference() {
		applySttPreference();
	}

	/**
	 * The best-suggestion option is enabled while either after-sliding or after-tapping
	 * suggestions is on, read from the cached Preferences2 fields that onSharedPreferenceChanged
	 * updates.
	 */
	private void updateBestSuggestionEnabled() {
		try {
			Preference preference = findPreference2(getPreferenceScreen(), R.string.category_aitype_setting, R.string.pref_displaybestsuggestion_key);
			Preferences2 prefs = Preferences2.getOrCreate(this);
			boolean enabled = (prefs.afterSlidingSuggestions || prefs.afterTappingSuggestions);
			if (preference != null)
				preference.setEnabled(enabled);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the speech component entry only when the SDK value is 7 or lower. Above 7, the empty
	 * branch leaves the tree untouched.
	 */
	private void applySttPreference() {
		try {
			int sdkVersion = SlideItUtil.parseSdkVersion(8);
			if (sdkVersion > 7) ;
			else if (!sttScreenRequested) {
				// On the main tree the entry sits in the speech category. When the prefstt tree is
				// the root, group id -1 makes the search cover the whole screen.
				removePreferenceByKey(getPreferenceScreen(), R.string.category_stt_key, R.string.pref_sttcomponent_key);
			} else
				removePreferenceByKey(getPreferenceScreen(), -1, R.string.pref_sttcomponent_key);
		} catch (Exception e) {
		}
	}

	/**
	 * Two independent rules. The right-to-left language entry stays only if the current language's
	 * translation, or any installed database language, is right-to-left. The remove-dictionary
	 * entry stays only when more than one database language exists; a null list or a single
	 * language removes it.
	 */
	private void hideUnsupportedLanguagePrefs() {
		try {
			boolean remove = false;
			boolean isRTL = false;
			ArrayList<String> languages = LanguageManager.listDatabaseLanguages(this, true);
			PreferenceScreen screen = getPreferenceScreen();
			remove = true;
			// remove starts true and is cleared for a missing list or one with at most one
			// language. For example, a list with two languages keeps the remove-dictionary entry.
			if ((languages == null) || ((languages != null) && (languages.size() <= 1)))
				remove = false;
			Resources resources = getResources();
			String languageTag = Preferences2.getString2(this, resources.getString(R.string.pref_languagecurrent_key));
			String uiLanguageTag = Preferences2.getString2(this, resources.getString(R.string.pref_uilanguage_key));
			String translation = TextFormatter.getFirstTranslation(uiLanguageTag, languageTag, resources);
			isRTL = LanguageManager.isRightToLeft(translation);
			// The installed languages are scanned only when the current one is not right-to-left.
			// The loop stops at the first right-to-left tag.
			if (!isRTL) {
				if (languages != null) {
					int count = languages.size();
					for (int i = 0; i < count; i++) {
						languageTag = languages.get(i);
						isRTL = LanguageManager.isRightToLeft(languageTag);
						if (isRTL)
							break;
					}
				}
			}
			if (!isRTL)
				removePreferenceByKey(screen, R.string.category_language_key, R.string.pref_rightlanguage_key);
			if (!remove)
				removePreferenceByKey(screen, R.string.category_backup_key, R.string.pref_removedictionary_key);
		} catch (Exception e) {
		}
	}

	/**
	 * The remove-theme entry is dropped when listThemes returns null or an empty list.
	 */
	private void hideThemeRemovalIfNone() {
		try {
			ThemeManager themeManager = new ThemeManager(this);
			List<String> list = themeManager.listThemes(false, true, false);
			if ((list == null) || ((list != null) && (list.isEmpty()))) {
				removePreferenceByKey(getPreferenceScreen(), R.string.category_theme_key, R.string.pref_removetheme_key);
			}
		} catch (Exception e) {
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The shared-preferences name and mode are set before addPreferencesFromResource, so the
	 * inflated preferences read and write the "prefslideit" file. The target fields are cleared
	 * before parseIntent so a recreated activity starts clean.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences2.setDefaults(this);

		PreferenceManager manager = getPreferenceManager();
		manager.setSharedPreferencesMode(0);
		manager.setSharedPreferencesName("prefslideit");
		targetApplied = false;
		targetScreenKey = null;
		targetPrefKey = null;
		showTargetPref = false;
		parseIntent();

		// The speech-to-text tree marks the target as already applied, so applyTargets never runs
		// on it and it stays the root.
		if (sttScreenRequested) {
			targetApplied = true;
			addPreferencesFromResource(R.xml.prefstt);
			applySttPreference();
		} else {
			addPreferencesFromResource(R.xml.preferences);
			int sdkVersion = 8;
			try {
				sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			} catch (Exception e) {
			}
			try {
				// On SDK 7 or lower, when system sound effects are off ("0"), the notification
				// sound box is unchecked. The cast assumes that preference is a checkbox; a
				// failure is swallowed by the surrounding catch.
				if (sdkVersion <= 7) {
					String notifySound = Settings.System.getString(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
					if ((notifySound != null) && notifySound.equals("0")) {
						Resources res = getResources();
						Preference preference = getPreferenceScreen().findPreference(res.getString(R.string.pref_notificationsound_key));
						((CheckBoxPreference) preference).setChecked(false);
					}
				}
				// Without speech recognition, the speech button option is unchecked and greyed
				// out. This runs before onResume registers the listener, so the change is not
				// handled as a user edit.
				if (!SlideItUtil.checkSpeechRecognition(this, true)) {
					try {
						PreferenceScreen screen = getPreferenceScreen();
						if (screen != null) {
							CheckBoxPreference pref = (CheckBoxPreference) screen.findPreference(getString(R.string.pref_sttshowbutton_key));
							if (pref != null) {
								pref.setChecked(false);
								pref.setEnabled(false);
							}
						}
					} catch (Exception e) {
						Log.e("Preferences", "Failed Set STTPref " + e.getMessage());
					}
				}
				removeActivationPref();
				updateAboutSummary(getPreferenceScreen());
			} catch (Exception e) {
			}
			updateSttPreference();
		}
	}

	/**
	 * Preferences2.reset runs before the listener is removed. Removing the listener again after
	 * onPause is harmless, and any error is ignored.
	 */
	protected void onDestroy() {
		Preferences2.reset();
		try {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Unregistering here pairs with the registration in onResume, so changes made while the screen
	 * is hidden are not handled by this activity.
	 */
	protected void onPause() {
		super.onPause();
		try {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on every return to the front. The throttle is reset, entries are hidden, and the
	 * checkboxes are synced, all before the listener is registered, so none of these changes reach
	 * onSharedPreferenceChanged.
	 */
	protected void onResume() {
		super.onResume();
		try {
			lastChangeTime = 0;
			rapidChangeCount = 0;
			hideUnsupportedLanguagePrefs();
			hideThemeRemovalIfNone();
			syncPerformanceSettings();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			// The target is applied once per activity instance; later resumes skip it because
			// targetApplied stays true.
			if (hasTargetScreen && !targetApplied) {
				targetApplied = true;
				applyTargets();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps each performance checkbox and its real setting in step in both directions. A checkbox
	 * change writes the setting, and a setting change updates the checkbox. Each branch acts only
	 * when the two disagree, so the change fired by setChecked finds them equal and stops.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Resources resources = getResources();
		if (resources != null) {
			long changeTime = System.currentTimeMillis();
			// stop reacting once too many changes arrive in quick succession
			if ((changeTime - lastChangeTime) < 250)
				rapidChangeCount++;
			else
				rapidChangeCount = 0;
			lastChangeTime = changeTime;
			if (rapidChangeCount >= 10)
				return;
			try {
				// The two suggestion switches update the cached Preferences2 fields, with defaults
				// false for sliding and true for tapping. They then refresh the best-suggestion
				// option and return without running the checks below.
				if (key.equals(resources.getString(R.string.pref_afterslidingsuggestions_key))) {
					Preferences2.getOrCreate(this).afterSlidingSuggestions = sharedPreferences.getBoolean(resources.getString(R.string.pref_afterslidingsuggestions_key), false);
					updateBestSuggestionEnabled();
					return;
				} else if (key.equals(resources.getString(R.string.pref_aftertappingsuggestions_key))) {
					Preferences2.getOrCreate(this).afterTappingSuggestions = sharedPreferences.getBoolean(resources.getString(R.string.pref_aftertappingsuggestions_key), true);
					updateBestSuggestionEnabled();
					return;
				}
				if (key.equals(resources.getString(R.string.pref_performanceaitype_key))) {
					boolean newValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performanceaitype_key), true);
					String objKey = resources.getString(R.string.pref_aitypeuse_key);
					boolean value = sharedPreferences.getBoolean(objKey, true);
					if (newValue != value) {
						// The real setting is changed through its checkbox when that box is in the
						// displayed tree. Otherwise it is written straight to storage with commit,
						// for example when the root is a different screen.
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_aitype_key, R.string.pref_aitypeuse_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(newValue);
						} else
							sharedPreferences.edit().putBoolean(objKey, newValue).commit();
					}
				} else if (key.equals(resources.getString(R.string.pref_performanceletterpopup_key))) {
					boolean newValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performanceletterpopup_key), true);
					String objKey = resources.getString(R.string.pref_showletterpopup_key);
					boolean value = sharedPreferences.getBoolean(objKey, true);
					if (newValue != value) {
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_lookfeel_key, R.string.pref_showletterpopup_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(newValue);
						} else
							sharedPreferences.edit().putBoolean(objKey, newValue).commit();
					}
				} else if (key.equals(resources.getString(R.string.pref_performancesolutionsmode_key))) {
					boolean newValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performancesolutionsmode_key), true);
					String objKey = resources.getString(R.string.pref_solutionsmode_key);
					int value = sharedPreferences.getInt(objKey, PrefDefaults.solutionsModeDefault);
					boolean changed = false;
					int sValue = PrefDefaults.solutionsModeDefault;
					// Turning the box on restores the default mode only when suggestions were
					// fully off. Turning it off forces NO_ON_THE_FLY_SUGGESTIONS. Otherwise
					// nothing is written. The new mode goes to Preferences2 and, if shown, to the
					// PrefSolutionsMode widget.
					if (newValue && (value == SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code)) {
						sValue = PrefDefaults.solutionsModeDefault;
						changed = true;
					} else if (!newValue && (value != SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code)) {
						sValue = SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code;
						changed = true;
					}
					if (changed) {
						objKey = resources.getString(R.string.pref_solutionsmode_key);
						Preferences2.putInt(this, objKey, sValue);
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_setting_key, R.string.pref_solutionsmode_key);
						if ((preference != null) && (preference instanceof PrefSolutionsMode)) {
							PrefSolutionsMode solutionMode = (PrefSolutionsMode) preference;
							solutionMode.setValue(sValue);
						}
					}
				} else if (key.equals(resources.getString(R.string.pref_performancetraileffect_key))) {
					boolean newValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performancetraileffect_key), true);
					String objKey = resources.getString(R.string.pref_slidetraileffect_key);
					int value = sharedPreferences.getInt(objKey, PrefDefaults.slideTrailEffectDefault);
					boolean changed = false;
					int sValue = value;
					// Turning the box on replaces NON_SLIDETRAIL or DEFAULT with BLUR_EFFECT.
					// Turning it off replaces BLUR_EFFECT or NEON_EFFECT with DEFAULT. Any other
					// trail code is left as it is. The new value is also copied into the cached
					// Preferences2 field.
					if (newValue && ((value == TrailStyle.NON_SLIDETRAIL.code) || (value == TrailStyle.DEFAULT.code))) {
						sValue = TrailStyle.BLUR_EFFECT.code;
						changed = true;
					} else if (!newValue && ((value == TrailStyle.BLUR_EFFECT.code) || (value == TrailStyle.NEON_EFFECT.code))) {
						sValue = TrailStyle.DEFAULT.code;
						changed = true;
					}
					if (changed) {
						objKey = resources.getString(R.string.pref_slidetraileffect_key);
						Preferences2.putInt(this, objKey, sValue);
						Preferences2 prefs = Preferences2.getOrCreate(this);
						prefs.slideTrailEffect = sValue;
					}
				} else if (key.equals(resources.getString(R.string.pref_performanceanimation_key))) {
					boolean newValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performanceanimation_key), PrefDefaults.animationDefault != AnimationStyle.DEFAULT.code);
					String objKey = resources.getString(R.string.pref_animationime_key);
					int value = sharedPreferences.getInt(objKey, PrefDefaults.animationDefault);
					boolean changed = false;
					int sValue = PrefDefaults.animationDefault;
					// Turning the box on while the animation is DEFAULT picks the default style,
					// or DIALOG_STYLE when the default itself is DEFAULT. Turning it off forces
					// DEFAULT. After a write, a flag is raised on SlideITIME.
					if (newValue && (value == AnimationStyle.DEFAULT.code)) {
						if (PrefDefaults.animationDefault != AnimationStyle.DEFAULT.code)
							sValue = PrefDefaults.animationDefault;
						else
							sValue = AnimationStyle.DIALOG_STYLE.code;
						changed = true;
					} else if (!newValue && (value != AnimationStyle.DEFAULT.code)) {
						sValue = AnimationStyle.DEFAULT.code;
						changed = true;
					}
					if (changed) {
						objKey = resources.getString(R.string.pref_animationime_key);
						Preferences2.putInt(this, objKey, sValue);
						SlideITIME.setFlag(1024);
					}
				} else if (key.equals(resources.getString(R.string.pref_aitypeuse_key))) {
					// Mirrors the aitype setting back to its performance checkbox only. The
					// performance branch above handles the other direction.
					boolean refValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performanceaitype_key), true);
					boolean value = sharedPreferences.getBoolean(resources.getString(R.string.pref_aitypeuse_key), true);
					if (refValue != value) {
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_performance_key, R.string.pref_performanceaitype_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(value);
						}
					}
				} else if (key.equals(resources.getString(R.string.pref_showletterpopup_key))) {
					boolean refValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performanceletterpopup_key), true);
					boolean value = sharedPreferences.getBoolean(resources.getString(R.string.pref_showletterpopup_key), true);
					if (refValue != value) {
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_performance_key, R.string.pref_performanceletterpopup_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(value);
						}
					}
				} else if (key.equals(resources.getString(R.string.pref_solutionsmode_key))) {
					boolean checked = false;
					String objKey = resources.getString(R.string.pref_solutionsmode_key);
					boolean refValue = sharedPreferences.getBoolean(resources.getString(R.string.pref_performancesolutionsmode_key), true);
					objKey = resources.getString(R.string.pref_solutionsmode_key);
					int value = sharedPreferences.getInt(objKey, PrefDefaults.solutionsModeDefault);
					boolean changed = false;
					// checked is the new checkbox state and changed says whether it must change at all.
					if (refValue && (value == SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code)) {
						checked = false;
						changed = true;
					} else if (!refValue && (value != SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code)) {
						checked = true;
						changed = true;
					}
					if (changed) {
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_performance_key, R.string.pref_performancesolutionsmode_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(checked);
						}
					}
				} else if (key.equals(resources.getString(R.string.pref_slidetraileffect_key))) {
					boolean checked = false;
					String objKey = resources.getString(R.string.pref_performancetraileffect_key);
					boolean refValue = sharedPreferences.getBoolean(objKey, true);
					objKey = resources.getString(R.string.pref_slidetraileffect_key);
					int value = sharedPreferences.getInt(objKey, PrefDefaults.slideTrailEffectDefault);
					boolean changed = false;
					// Uses the same trail rule as syncPerformanceSettings. Codes outside the two
					// pairs leave the box as it is.
					if (refValue && ((value == TrailStyle.NON_SLIDETRAIL.code) || (value == TrailStyle.DEFAULT.code))) {
						checked = false;
						changed = true;
					} else if (!refValue && ((value == TrailStyle.BLUR_EFFECT.code) || (value == TrailStyle.NEON_EFFECT.code))) {
						checked = true;
						changed = true;
					}
					if (changed) {
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_performance_key, R.string.pref_performancetraileffect_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(checked);
						}
					}
				} else if (key.equals(resources.getString(R.string.pref_animationime_key))) {
					boolean checked = false;
					String objKey = resources.getString(R.string.pref_performanceanimation_key);
					boolean refValue = sharedPreferences.getBoolean(objKey, PrefDefaults.animationDefault != AnimationStyle.DEFAULT.code);
					objKey = resources.getString(R.string.pref_animationime_key);
					int value = sharedPreferences.getInt(objKey, PrefDefaults.animationDefault);
					boolean changed = false;
					// The box should be on exactly when the animation is not DEFAULT. Only a
					// mismatch changes it.
					if (refValue && (value == AnimationStyle.DEFAULT.code)) {
						checked = false;
						changed = true;
					} else if (!refValue && (value != AnimationStyle.DEFAULT.code)) {
						checked = true;
						changed = true;
					}
					if (changed) {
						Preference preference = findPreference2(getPreferenceScreen(), R.string.prefscreen_performance_key, R.string.pref_performanceanimation_key);
						if ((preference != null) && (preference instanceof CheckBoxPreference)) {
							CheckBoxPreference chkPref = (CheckBoxPreference) preference;
							chkPref.setChecked(checked);
						}
					}
				} else if (key.equals(resources.getString(R.string.pref_notificationsound_key))) {
					boolean value = sharedPreferences.getBoolean(resources.getString(R.string.pref_notificationsound_key), false);
					// Only switching the notification sound on, and only on SDK 7 or lower, checks
					// the system sound setting and may show the dialog. If the SDK string does not
					// parse, the value stays 8 and no dialog is shown.
					if (value) {
						int sdkVersion = 8;
						try {
							sdkVersion = Integer.parseInt(Build.VERSION.SDK);
						} catch (Exception e) {
						}
						if (sdkVersion <= 7)
							showSoundSystemDialog(sdkVersion);
					}
				}
			} catch (Exception ex) {
				Log.e("Preferences", "Fail onSharedPreferenceChanged " + ex.getMessage());
			}
		}
	}

	/**
	 * Adds nothing to the framework's stop handling. The change listener is already removed in
	 * onPause.
	 */
	protected void onStop() {
		super.onStop();
	}

}
