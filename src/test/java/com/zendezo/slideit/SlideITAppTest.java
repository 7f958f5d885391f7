/*
 * Launches the SlideITApp activity under Robolectric with different stored state and checks either
 * which page of its viewapp_anim ViewAnimator shows or which activity it starts next. Every launch
 * builds a fresh controller, and setUpBefore seeds the stored values that make the app treat setup
 * as done. The tests read the pages by index: 0 welcome, 1 enable, 2 select, 3 customize, 4 update
 * themes, 5 buy.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.theme.ThemeFolder;
import com.zendezo.slideit.view.PrivacyPolicyDialog;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class SlideITAppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<SlideITApp> launch(String action) {
		Intent intent = new Intent(action);
		intent.setClassName(app, SlideITApp.class.getName());
		// setup() runs create, start, post-create, resume and visible, so the activity's launch
		// logic has run when the controller is returned.
		return Robolectric.buildActivity(SlideITApp.class, intent).setup();
	}

	private static int page(SlideITApp activity) {
		return ((ViewAnimator) activity.findViewById(R.id.viewapp_anim)).getDisplayedChild();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setupPagesRunBehindThePrivacyPolicyAndEndInInfo() {
		ActivityController<SlideITApp> controller = launch(Intent.ACTION_MAIN);
		SlideITApp activity = controller.get();
		assertEquals(0, page(activity));

		// nothing moves until the policy is accepted
		activity.findViewById(R.id.btn_welcome_next).performClick();
		// The click alone must leave the page at 0 and show the privacy-policy dialog. Only its
		// positive button, once the looper idles, moves setup to page 1.
		assertEquals(0, page(activity));
		AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
		policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, page(activity));

		// enable: the input settings open and the setup notification shows
		activity.findViewById(R.id.btn_enable_next).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(5021));

		// the user enables the keyboard and comes back: pick it
		InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), SlideITIME.class.getName(), "SlideIT", null);
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
		// Pausing and resuming makes the activity look at the enabled input methods again; with
		// SlideITIME in that list, it moves on to page 2.
		controller.pause().resume();
		assertEquals(2, page(activity));
		activity.findViewById(R.id.btn_select_next).performClick();
		// The first click comes while SlideITIME is not the default input method, so it does not
		// advance. Writing DEFAULT_INPUT_METHOD as package/class lets the second click reach page
		// 3.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				app.getPackageName() + "/" + SlideITIME.class.getName());
		activity.findViewById(R.id.btn_select_next).performClick();
		assertEquals(3, page(activity));

		// customize: three skips; no themes are installed, so after the theme-pack check the
		// setup hands over to InfoActivity
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.btn_skip_customize).performClick();
		}
		// After the three skips, moving the looper clock on by 16 s lets the delayed theme-pack
		// check run. With no themes present, it starts InfoActivity and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** An app set up before: policy accepted, customizing and the theme-pack check done, keyboard running. */
	private PreferenceStore setUpBefore() {
		// The stored customize step of 4 and the nonzero updatetheme value are what let the
		// launches below skip the customize and theme-pack steps.
		PrivacyPolicyDialog.setPolicyAccepted(app, true);
		PreferenceStore store = new PreferenceStore();
		store.putInt(app, "zendezo.slideit_customize_step", 4);
		store.putLong(app, "zendezo.slideit_updatetheme", 1L);
		store.putBoolean(app, "zendezo.slideit_ime_status", true);
		return store;
	}

	@Test
	public void everyThirdLaunchGoesToTheBuyPage() {
		// Starting zendezo.slideit_lappc at 1 makes the next launch the second one, which goes to
		// InfoActivity. The launch after it, the third, must open page 5 with the buy button
		// shown.
		setUpBefore().putInt(app, "zendezo.slideit_lappc", 1);

		// set up and running: the second launch goes straight on to InfoActivity
		SlideITApp second = launch(Intent.ACTION_MAIN).get();
		assertEquals(InfoActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		SlideITApp third = launch(Intent.ACTION_MAIN).get();
		assertEquals(5, page(third));
		assertTrue(third.findViewById(R.id.btn_buy_register).isShown());
	}

	@Test
	public void aSetUpLaunchWithAnOldThemeInstalledShowsTheThemesPageWithItsIcon() throws Exception {
		setUpBefore();
		ThemeFolder.write(app, "com.example.theme.red", ThemeFolder.properties("Red", 2, "#FFFF0000"));
		ColorDrawable icon = new ColorDrawable(0xFFFF0000);
		// The PackageManager returns this exact ColorDrawable for the theme package, so the row
		// image can be checked by object identity.
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.theme.red", icon);

		SlideITApp activity = launch(Intent.ACTION_MAIN).get();
		assertEquals(4, page(activity));
		ImageView image = ((ListView) activity.findViewById(R.id.listview_updatetheme)).getChildAt(0).findViewById(R.id.img_theme);
		// The icon reaches the list row later, so waitFor idles the main looper until the
		// ImageView holds that same drawable object, and fails after 20 s.
		ServiceHost.waitFor(() -> image.getDrawable() == icon);
	}

	@Test
	public void theFullAppInstalledShowsTheUninstallPopup() {
		PackageInfo full = new PackageInfo();
		full.packageName = "com.zendezo.slideit";
		// With a package of this name installed beside the running one, the launch must open
		// ActivityPopupAlert carrying the view_uninstalldemo layout and finish itself.
		shadowOf(app.getPackageManager()).installPackage(full);

		SlideITApp activity = launch(Intent.ACTION_MAIN).get();
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityPopupAlert.class.getName(), popup.getComponent().getClassName());
		assertEquals(R.layout.view_uninstalldemo, popup.getIntExtra("com.zendezo.slideit.popupview", 0));
		assertTrue(activity.isFinishing());
	}
}
