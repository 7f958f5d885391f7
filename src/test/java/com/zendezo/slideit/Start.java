package com.zendezo.slideit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.InputType;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not part of the test suite; run it with -Dtest=Start): Robolectric as the host
 * launches the manifest's launcher activity and the keyboard service on an EditText, and writes a
 * screenshot of each under target/start (the build directory's start/).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		File out = new File(System.getProperty("start.dir", "target/start"));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		File shot = ImeHost.screenshot(activity.getWindow().getDecorView(), new File(out, "launcher.png"));
		System.out.println("Launcher activity " + launcher.activityInfo.name + ": " + shot.getAbsolutePath());

		ImeHost keyboard = new ImeHost(InputType.TYPE_CLASS_TEXT);
		shot = keyboard.screenshot(new File(out, "keyboard.png"));
		System.out.println("Keyboard " + SlideITIME.class.getName() + " on an EditText: " + shot.getAbsolutePath());
		keyboard.stop();
	}
}
