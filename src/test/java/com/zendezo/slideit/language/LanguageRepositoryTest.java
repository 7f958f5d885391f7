package com.zendezo.slideit.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.dataobject.SortableFile;

@RunWith(RobolectricTestRunner.class)
public class LanguageRepositoryTest {

	@Test
	public void builtInDictionariesAreExtractedBackedUpAndImportedBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(DictionaryState.DICTIONARY_EXISTS_BUILTIN, LanguageRepository.getDictionaryState(app, "eng"));
		assertEquals(DictionaryState.DICTIONARY_NOT_EXISTS, LanguageRepository.getDictionaryState(app, "ger"));
		LanguageRepository.prepareDictionary(app, "eng");
		assertEquals(DictionaryState.DICTIONARY_EXISTS, LanguageRepository.getDictionaryState(app, "eng"));

		LanguageRepository.setupLanguage(app, LanguageRepository.getLanguageConfig(), true);
		SortableFile eng = (SortableFile) LanguageRepository.listInstalledDictionaries(app, false).get(0);
		assertEquals("eng", eng.fileName);
		assertEquals(1, LanguageRepository.loadLanguages(app, eng, false, null));
		assertTrue(LanguageRepository.backupExists("eng"));
		assertTrue(new File(app.getDir("databases", 0), "eng.dat").delete());
		assertEquals(56, LanguageRepository.loadLanguages(app, eng, null));
		assertTrue(LanguageRepository.isInstalled(app, "eng"));
	}

	@Test
	public void aBackupThatIsNoDictionaryIsNotImported() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File folder = new File(LanguageRepository.getBackupFolder());
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "ger.dat"));
		out.write("not a dictionary\n".getBytes("UTF-8"));
		out.close();
		assertEquals("ger", ((SortableFile) LanguageRepository.listBackupDictionaries(app).get(0)).fileName);
		assertEquals(-2, LanguageRepository.loadLanguages(app, new SortableFile(0, "ger", "German"), null));
		assertFalse(LanguageRepository.hasDatabase(app, "ger"));
	}
}
