/*
 * Loads language-model data for BasePredictor from raw resources in either the app or a language
 * pack. predict first returns all chunks lent during the previous load, then chooses the resource
 * context through loadLanguageSpecifics, sets the resource-name base (eng_data for en, otherwise
 * the code) and hands off to the superclass, whose hooks here supply names and parsers. Names are
 * the base plus a suffix: _0 language specifics, _1 letters, _2 unigrams, _3 bigrams, _4 trigrams.
 * predict runs synchronized on the loader, because language, langContext and the chunk list are
 * shared across calls.
 */
package com.zendezo.slideit.aitype;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.client.AppLogger;
import com.app.client.feature.Feature;
import com.app.client.feature.FeatureManager;
import com.welrorel.model.TrieModel;
import com.telmevan.letter.packed.PackedLetterTrie;
import com.telmevan.letter.packed.RawLetterTrie;
import com.welrorel.model.index.trie.core.Trie;
import com.welrorel.model.index.trie.core.packed.Packed11Trie;
import com.welrorel.model.index.trie.core.packed.Packed5Trie;
import com.welrorel.model.index.trie.core.packed.Packed7Trie;
import com.app.prediction.BasePredictor;
import com.app.prediction.DataBlock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class OfflineLmLoader extends BasePredictor {
	protected Context appContext, langContext;
	protected AppLogger logger;
	protected String	language;
	protected ChunkPool chunkPool;
	
	public OfflineLmLoader(Context context, AppLogger logger) {
		this.logger = logger;
		this.appContext = context;
		this.chunkPool = new ChunkPool(logger);
	}

	@Override
	protected RawLetterTrie parseLetterData(byte[] bytes) {
		return new PackedLetterTrie(bytes);
	}

	@Override
	protected DataBlock readBlock(String resourceName) throws IOException {
		DataBlock result = null;
		try {
			// getIdentifier gives 0 when there is no raw resource of that name, and the result
			// then stays null.
			int res = langContext.getResources().getIdentifier(resourceName, "raw", langContext.getPackageName());
			if (res != 0) {
				result = readChunk(langContext.getResources().openRawResource(res));
				logger.trace(resourceName + " (" + result.size + " bytes) loaded successfully.");
			}
		} catch (IOException e) {
			// IOExceptions are rethrown unchanged; any other exception, including the one from a
			// null langContext, is swallowed and null is returned.
			ThrowUnchecked(e);
		} catch (Exception e) {
			;
		}
		return result;
	}

	/**
	 * Reads the stream to its end into a pooled 500000-byte chunk, which stays borrowed until the
	 * next predict call and is grown when the data does not fit, then closes it. DataBlock receives
	 * the number of bytes read as the valid length; without a chunk it holds no data and the
	 * stream's available size.
	 */
	protected DataBlock readChunk(InputStream input) throws IOException {
		int size = input.available();
		byte[] buffer = chunkPool.borrowChunk();
		if (buffer != null) {
			size = 0;
			int n;
			while ((n = input.read(buffer, size, buffer.length - size)) > 0) {
				size += n;
				// A full buffer is probed with one extra byte: end of stream stops the loop,
				// otherwise the array doubles and keeps that byte. For example, a 600000-byte
				// stream fills 500000 bytes, grows to 1000000 and ends with size 600000.
				if (size == buffer.length) {
					int next = input.read();
					if (next < 0) {
						break;
					}
					buffer = Arrays.copyOf(buffer, size * 2);
					buffer[size++] = (byte) next;
				}
			}
		}
		input.close();
		return new DataBlock(buffer, size);
	}

	@Override
	protected String getLetterPrefix() {
		return language + "_1";
	}

	protected String loadLetterModel() {
		if (TextUtils.isEmpty(language)) {
			return "";
		} else {
			return language;
		}
	}

	@Override
	protected Trie parseTrigrams(byte[] bytes) {
		return new Packed5Trie(bytes);
	}

	@Override
	protected Trie parseUnigrams(byte[] bytes) {
		return new Packed7Trie(bytes);
	}

	@Override
	protected String getBigramPrefix() {
		return language + "_3";
	}

	@Override
	protected String getTrigramPrefix() {
		return language + "_4";
	}

	@Override
	protected Trie parseBigrams(byte[] bytes) {
		return new Packed11Trie(bytes);
	}

	@Override
	protected String getLanguageSpecificsKey() {
		return language + "_0";
	}

	@Override
	protected String getUnigramPrefix() {
		return language + "_2";
	}

	/**
	 * Each divisor matches the packed trie type parsed for that order: 7 for unigrams, 11 for
	 * bigrams and 5 for trigrams.
	 */
	@Override
	protected int getUnigramDivisor() {
		return 7;
	}

	@Override
	protected int getBigramDivisor() {
		return 11;
	}

	@Override
	protected int getTrigramDivisor() {
		return 5;
	}

	@Override
	protected String toKey(String resourceName) throws IOException {
		InputStream is;
		String result = null;
		try 
		{
			// Unlike readBlock, a null langContext fails here, outside the inner try, and is
			// rethrown unchecked by the outer catch.
			int res = langContext.getResources().getIdentifier(resourceName, "raw", langContext.getPackageName());
			if(res != 0)
			{
				try 
				{
					is = langContext.getResources().openRawResource(res);
					// available() counts bytes, which is at least the number of UTF-8 chars;
					// unfilled trailing slots stay '\0', which trim removes.
					char[] buffer = new char[is.available()];
					InputStreamReader isr = new InputStreamReader(is, "UTF-8");
	
					int readCount = new BufferedReader(isr).read(buffer);
					is.close();
	
					logger.trace(resourceName + " (" + readCount + " chars) loaded successfully.");
					result = new String(buffer);
					result = result.trim();
				} catch (IOException e) {
					// An IOException escapes to the caller; any other exception while reading
					// leaves the result null.
					throw e;
				} catch (Exception e) {
					;
				}
			}
		} catch (Throwable thrown) {
			ThrowUnchecked(thrown);
		}
		return result;
	}

	@Override
	public TrieModel predict(String languageCode) throws IOException {
		synchronized (this) {
			// Every buffer lent for the previous model goes back to the pool here and can be lent
			// again during this load.
			chunkPool.returnChunks();
			langContext = loadLanguageSpecifics(languageCode);
			// English resources are then named eng_data_0, eng_data_1 and so on; other codes are
			// used as given, e.g. de_2.
			if (languageCode.equals("en")) {
				this.language = "eng_data";
			} else {
				this.language = languageCode;
			}
			return super.predict(languageCode);
		}
	}

	/**
	 * English uses the app's own resources when ENGLISH_INTERNAL is supported. Otherwise a
	 * registered pack "com.zendezo.slideit.aitypeaddon.<code>" is opened. The result is null if
	 * there is no pack or it can't be opened.
	 */
	protected Context loadLanguageSpecifics(String languageCode) {
		Context languageContext = null;
		if ((FeatureManager.isSupported(Feature.ENGLISH_INTERNAL)) && (languageCode.equals("en"))) {
			languageContext = appContext;
		} else {
			// This is false until AddonRegistry.loadPackages has run, so no pack is opened before
			// that.
			if (AddonRegistry.hasLanguagePack(languageCode)) {
				try {
					Context addonContext = appContext.createPackageContext("com.zendezo.slideit.aitypeaddon." + languageCode, 0);
					languageContext = addonContext;
				} catch (PackageManager.NameNotFoundException e) {
					logger.info("Cannot load language pack (" + languageCode + ") ", e);
				}
			} else {
				logger.trace("No language pack (" + languageCode + ")");
			}
		}
		return languageContext;
	}

	@Override
	public String getName() {
		return "Offline LM Loader";
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void ThrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
