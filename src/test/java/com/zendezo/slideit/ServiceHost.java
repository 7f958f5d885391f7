package com.zendezo.slideit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for services and started activities under Robolectric: it finds what the app
 * started and runs a started service the way Android does (onCreate, then the start command).
 */
public final class ServiceHost {
	private ServiceHost() {
	}

	/** Runs the main looper until done holds (the app's own threads work meanwhile). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next started service of that class; the others started before it are passed over. */
	public static Intent startedService(Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** The next started activity of that class, or null. */
	public static Intent startedActivity(Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Runs the service the app started last with this class. */
	public static <T extends Service> T runStarted(Class<T> cls) {
		Intent intent = startedService(cls);
		assertNotNull(cls.getSimpleName() + " was not started", intent);
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}
}
