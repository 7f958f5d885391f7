package com.zendezo.slideit.core.aitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.zendezo.slideit.LanguagePackInstall;
import com.zendezo.slideit.language.DictionaryLoader;

import stubserver.LanguagePackServer;

/**
 * Language packs for the keyboard's other languages are fetched from the language-pack service
 * (its stand-in on this machine), checked against their MD5 and unpacked under SlideIT/AiType.
 */
@RunWith(RobolectricTestRunner.class)
public class AiTypeLanguageManagerTest {

	@Test
	public void packsOfTheKeyboardLanguagesAreInstalledAndABadChecksumIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DictionaryLoader.initEngine(app, "eng");
		// German and French dictionaries are installed in the keyboard
		for (String dictionary : new String[] {"ger.dat", "fre.dat"})
			new FileOutputStream(new File(app.getDir("databases", 0), dictionary)).close();
		LanguagePackServer server = new LanguagePackServer("de", "fr");
		server.damage("fr");
		server.start();
		try {
			assertEquals(LanguageState.SHOULD_DOWNLOAD, AiTypeLanguageManager.getLanguageState("de"));
			install(app);

			File root = new File(AiTypeLanguageManager.getAiTypeDirectory());
			File french = new File(root, "fr");
			assertTrue(server.requests().contains("/Android/aitypeplugins/fr.zip"));

			assertEquals(LanguageState.INSTALLED, AiTypeLanguageManager.getLanguageState("de"));
			File german = new File(root, "de");
			assertTrue(new File(german, "de_1_1").isFile());
			assertFalse(new File(german, "langpack.zip").exists());
			// the checksum file keeps the MD5 the service gave, for the next update check
			assertTrue(new String(Files.readAllBytes(new File(german, "checksum").toPath()), "UTF-8").matches("[0-9a-f]{32}"));
			// the French zip does not have the MD5 the service gave: nothing of it is kept
			assertFalse(french.exists());
			assertEquals(LanguageState.SHOULD_DOWNLOAD, AiTypeLanguageManager.getLanguageState("fr"));
			assertEquals("de", AiTypeLanguageManager.getInstalledLanguages());
			// a newer German pack is offered, but it arrives broken: the installed one stays
			server.damage("de");
			install(app);
			assertEquals(LanguageState.INSTALLED, AiTypeLanguageManager.getLanguageState("de"));
			assertTrue(new File(german, "de_1_1").isFile());
		} finally {
			server.stop();
		}
	}

	private static void install(Application app) {
		AiTypeLanguageManager.installLanguagePackIfNeeded(app);
		Intent install = shadowOf(app).getNextStartedService();
		assertEquals("aitypelanguage", install.getAction());
		Robolectric.buildService(LanguagePackInstall.class, install).create().startCommand(0, 1);
		// the service installs on its own thread: wait until it has nothing left to do
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper.getThread().getName().equals("LanguagePackInstallThread") && looper.getThread().isAlive())
				shadowOf(looper).idle();
	}
}
