/*
 * Gathers words from the device's contacts and writes them into the word engine's dictionaries.
 * create picks a provider-specific subclass by SDK level. The caller sets the sync options and
 * dictionary names, and may set a resolver. Then syncDictionary runs syncAll, which fills the
 * words set through the subclass sync methods and records per-source counts. After that, for each
 * installed dictionary language, it initializes the engine and streams the words in through
 * insertWords. The volatile running flag can be cleared from another thread, which stops the
 * cursor, language and insert loops early.
 */
package com.zendezo.slideit.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.core.EngineHelper;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.language.DictionaryState;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.ZipDictionary;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.util.ByteArrayBuffer;

public abstract class DictionaryManager
{
	protected final boolean enabled = false;
	/**
	 * Flush threshold in bytes for insertWords. A batch is sent once it grows past this, so it can
	 * exceed it by one word plus a space.
	 */
	private final int maxBufferSize = 1024;
	/**
	 * ASCII space, written after each word so the engine receives space-separated words.
	 */
	private final int spaceByte = 32;
	
	protected Context context = null;
	protected ContentResolver resolver = null;
	
	/**
	 * Distinct words collected from all sources. syncAll fills it once, and it is reused for every
	 * language inserted.
	 */
	protected HashSet words = null;
	protected HashSet skipped = null;
	
	/**
	 * Cleared by SyncThread.setRunning from another thread; volatile so the running loops see the
	 * change.
	 */
	public volatile boolean running = true;
	
	/**
	 * Per-source tallies: index 0 is names, 1 is emails and 2 is addresses. A value of -1 marks a
	 * source that was turned off; otherwise it is the number of rows read.
	 */
	protected int[] counts = null;
	
	/**
	 * Language codes whose dictionaries should receive the words. syncDictionary removes the
	 * current language from this same list object.
	 */
	protected ArrayList dictionaryNames = null;
	
	protected boolean syncDictionary = false;
	protected boolean syncNames = false;
	protected boolean syncEmails = false;
	protected boolean syncAddresses = false;
	
	private CharsetEncoder encoder = null;
	
	//------------------------------------------------------------------------------------------------------------------
	
	public DictionaryManager(Context context)
	{
		this.context = context;
		this.words = new HashSet(400);
		this.running = true;
		
		this.counts = new int[3];
	}
	
	public static DictionaryManager create(Context context)
	{
        // Falls back to 4 when the SDK string cannot be parsed, which selects the legacy provider.
        int sdkVersion = 4;
        try 
        {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } 
        catch (Exception e) 
        {
            sdkVersion = 4;
        } 
        
        // Level 5 and up use the ContactsContract tables; lower levels use the Contacts.People
        // tables.
        if (sdkVersion >= 5) 
        {
        	return new ContactsContractManager(context);
        }
        else
		{
        	return new LegacyContactManager(context);
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	
	protected abstract void syncNames();
	
	protected abstract void syncEmails();
	
	protected abstract void syncAddresses();

	//------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Strips non-letter characters from both ends of the word,
	 * e.g. "word?!" becomes "word".
	 */
	private String extractWord(String text)
	{
		// Scans inward from both ends past non-letters. For "(hi)", end stops at 2 and st at 1,
		// giving "hi". Because end > st is required, a token with no letters or just one letter
		// returns null.
		try
		{
			String word = text.trim();
			if(TextUtils.isEmpty(word))
				return null;
			
			int len = word.length();
			int end = len - 1;
			int st = 0;
			
			while(end > 0 && !Character.isLetter(text.charAt(end)))
				--end;
			
			while(st <= end && !Character.isLetter(text.charAt(st)))
				++st;
			
			if (end == len - 1 && st == 0 && end > st)
	            return word;
			
			if (end > st && end + 1 <= len)
				return word.substring(st, end + 1);
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Returns false when no encoder was built or the word is empty, so insertWords skips every
	 * word if the charset lookup failed.
	 */
	private boolean canEncode(String word)
	{
		try
		{
			if(encoder != null && !TextUtils.isEmpty(word))
			{
				return encoder.canEncode(word);
			}
		}
		catch (Exception e)
		{
			
		}
		return false;
	}
	
	/**
	 * getResolver runs first because the subclass sync methods use this.resolver directly. Each
	 * enabled source has its counter reset to 0 before its method runs; a disabled source gets -1.
	 */
	private void syncAll()
	{
		try
		{
			getResolver();
			
			if(this.syncNames)
			{
				if(counts != null)
					counts[0] = 0;
				syncNames();
			}
			else
			{
				if(counts != null)
					counts[0] = -1;
			}
			
			if(this.syncEmails)
			{
				if(counts != null)
					counts[1] = 0;
				syncEmails();
			}
			else
			{
				if(counts != null)
					counts[1] = -1;
			}
			
			if(this.syncAddresses)
			{
				if(counts != null)
					counts[2] = 0;
				syncAddresses();
			}
			else
			{
				if(counts != null)
					counts[2] = -1;
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Rebuilt on each insertWords call, so encoding follows the charset name EngineHelper returns
	 * at that moment. On failure the encoder stays null.
	 */
	private void initEncoder()
	{
		try
		{
			encoder = null;
			Charset charset = Charset.forName(EngineHelper.getCharsetLanguage());
			if(charset != null)
			{
				encoder = charset.newEncoder();
				encoder.reset();
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	
	protected String normalizeText(String text)
	{
		try
		{
			if(!TextUtils.isEmpty(text))
			{
				StringBuilder sb = new StringBuilder("");
				// Splits on whitespace runs, trims each token to its letter core and rejoins the
				// results with single spaces. For example, "J. Smith," becomes "Smith" because a
				// one-letter token is dropped. Input whose tokens all lack letters gives an empty
				// string, and null or empty input gives null.
				String[] values = text.split("\\s+");
				if(values != null)
				{
					boolean first = true;
					String word = "";
					for(String value : values)
					{
						word = extractWord(value);
						if(!TextUtils.isEmpty(word))
						{
							if(!first)
							{
								sb.append(" ").append(word);
							}
							else
							{
								first = false;
								sb.append(word);
							}
						}
					}
					return sb.toString();
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return null;
	}
	
	public void setResolver(ContentResolver resolver)
	{
		this.resolver = resolver;
	}
	
	protected void addWords(String text, boolean usePattern)
	{
		try
		{
			if(!TextUtils.isEmpty(text))
			{
				// Splits on single spaces, matching the joins made by normalizeText. The set
				// stores a word that repeats across contacts only once.
				String[] values = text.split(" ");
				if(values != null)
				{
					for(String value : values)
					{
						if(!TextUtils.isEmpty(value))
						{
							// With usePattern false, tokens that SlideItUtil.isEmailAddress flags
							// are dropped; with true, every token is kept.
							if(usePattern || !SlideItUtil.isEmailAddress(value))
							{
								if(!words.contains(value))
								{
									words.add(value);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	public void setDictionaryNames(ArrayList names)
	{
		this.dictionaryNames = names;
	}
	
	public void setSyncOptions(boolean syncDictionary, boolean syncNames, boolean syncEmails, boolean syncAddresses)
    {
        this.syncDictionary = syncDictionary;
        this.syncNames = syncNames;
        this.syncEmails = syncEmails;
        this.syncAddresses = syncAddresses;
    }
	
	//------------------------------------------------------------------------------------------------------------------
	
	public int[] getCounts()
	{
		return this.counts;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	
	public void syncDictionary()
	{
		// Collects words once, then writes them into the current language's dictionary (if it is
		// listed) and into every other listed dictionary that exists. At the end it re-initializes
		// the engine for the current language. The finally block always releases the engine lock
		// taken in the loop.
		try
		{
			try
			{
				String currentLanguage = LanguageManager.getCurrentLanguage(this.context);
				if(running)
				{
					syncAll();
					if(dictionaryNames != null && !TextUtils.isEmpty(currentLanguage))
					{
						// The current language is removed so the loop below does not insert into
						// it a second time; this changes the list passed to setDictionaryNames.
						if(dictionaryNames.contains(currentLanguage))
						{
							dictionaryNames.remove(currentLanguage);
							// Inserted without initializing an engine first, so the words go into
							// whatever engine is loaded at this point.
							insertWords();
						}
					}
					int num = 0;
					if(dictionaryNames != null)
					{
						num = dictionaryNames.size();
						
						String langCode = "";
						
						for(int i = 0; i < num; i++)
						{
							if(!running)
								return;
							
							langCode = (String) dictionaryNames.get(i);
							DictionaryState state = LanguageRepository.getDictionaryState(context, langCode);
							// Languages without an installed dictionary are skipped. A built-in
							// one is extracted through ZipDictionary before the engine is
							// initialized with it in save-dictionary mode.
							if(state == DictionaryState.DICTIONARY_EXISTS || state == DictionaryState.DICTIONARY_EXISTS_BUILTIN)
							{
								if (state == DictionaryState.DICTIONARY_EXISTS_BUILTIN)
								{
									ZipDictionary.extractDictionary(context, langCode);
								}
								
								EngineTask task = EngineTask.acquireSilently(context, EngineAction.INIT_ENGINE, langCode, EngineMode.MODE_SAVE_DICTIONARY);
								task.runIfIdle();
								
								// The engine lock stays held from here until the finally block
								// clears it.
								IEngineLib.setEngineLock(true);
								
								insertWords();
							}
						}
					}
					
					// num is the list size after the current language was removed, so the engine
					// switches back to the validated current language only when other languages
					// were in the list.
					if(num >= 1)
					{
						String langCode = LanguageManager.validateLanguage(this.context, currentLanguage);
						EngineTask task = EngineTask.acquireSilently(context, EngineAction.INIT_ENGINE, langCode, EngineMode.MODE_SAVE_DICTIONARY);
						task.runIfIdle();
					}
					
				}				
			}
			catch (Exception e)
			{
				Log.e("DictionaryManager", "Failed syncDictionary " + e.getMessage());
			}
		}
		finally
		{
			IEngineLib.setEngineLock(false);
		}
	}
	
	protected ContentResolver getResolver()
	{
		// Fetches the context's resolver on first use unless setResolver already supplied one.
		if(resolver == null && context != null)
			resolver = context.getContentResolver();
		return resolver;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// insert words to engine.
	
	
	protected void insertWords()
	{
		try
		{
			// Words are turned into bytes with EngineHelper.getAnsiBytes and packed,
			// space-separated, into batches sent with insertBulk. With the 1024-byte threshold,
			// words are appended until the buffer passes 1024 bytes, and then the whole buffer is
			// flushed. Words the current charset cannot encode are skipped. If running is cleared
			// midway, the partial batch is still flushed and SaveDictionary still runs.
			this.initEncoder();
			
			if(this.words != null && running)
			{
				Iterator iter = words.iterator();
				ByteArrayBuffer buffer = new ByteArrayBuffer(this.maxBufferSize);
				byte[] arr = null;
				int len = 0;
				String word = "";
				
				while (iter.hasNext() && running)
				{
					word = (String) iter.next();
					
					if(TextUtils.isEmpty(word))
					{
						continue;
					}
					else
					{
						if(!canEncode(word))
							continue;
						
						arr = EngineHelper.getAnsiBytes(word);
						if(arr != null && arr.length > 0)
						{
							buffer.append(arr, 0, arr.length);
							buffer.append(this.spaceByte);
						}
						if(buffer.length() > this.maxBufferSize)
						{
							arr = buffer.toByteArray();
							if(arr != null)
								IEngineLib.insertBulk(arr);
							buffer.clear();
						}
					}
					
				}
				
				if(buffer.length() > 0)
				{
					arr = buffer.toByteArray();
					if(arr != null && arr.length > 0)
						IEngineLib.insertBulk(arr);
					buffer.clear();
				}
				IEngineLib.SaveDictionary();
			}
		}
		catch (Exception e)
		{
		}
	}
}
