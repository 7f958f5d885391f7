/*
 * Puts a file whose content is no dictionary into the backup folder. It then checks three things:
 * the file is listed by its name without extension, importing it returns -2, and no database for
 * its code exists afterwards.
 */
package com.zendezo.slideit.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
	public void aBackupThatIsNoDictionaryIsNotImported() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File folder = new File(LanguageRepository.getBackupFolder());
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "ger.dat"));
		// Unlike the files PrefLanguageTest.writeDatabase writes, this content has no header line.
		out.write("not a dictionary\n".getBytes("UTF-8"));
		out.close();
		// The listing strips the .dat extension, so ger.dat shows as ger.
		assertEquals("ger", ((SortableFile) LanguageRepository.listBackupDictionaries(app).get(0)).fileName);
		assertEquals(-2, LanguageRepository.loadLanguages(app, new SortableFile(0, "ger", "German"), null));
		assertFalse(LanguageRepository.hasDatabase(app, "ger"));
	}
}
