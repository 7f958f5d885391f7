/*
 * Keeps a process-wide set of lowercased blocked words, each mapped to a hit counter, loaded from
 * and saved to the client config store under the key "blacklist". All state is static and is set
 * up by init, so init must run before add, recordHit or isBlocked touch the lock and map. A
 * read-write lock guards the map. Every add, and every hit on a blocked word, writes the whole map
 * back to storage.
 */
package com.dorleza.client.prediction;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.app.storage.StorageException;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Blacklist
{

	private static Blacklist instance;

	private static AppLogger logger; 

	private static HashMap blacklist;
	
	private static ClientConfig settings;

	private static ReentrantReadWriteLock lock;
	

	private Blacklist(ClientConfig settings, AppLogger logger)
	{
		Blacklist.logger = logger;
		Blacklist.settings = settings;
		lock     = new ReentrantReadWriteLock();
		try 
		{
			// If storage holds no saved map, or loading throws StorageException, the list starts
			// empty rather than failing.
			blacklist = (HashMap)settings.loadObject("blacklist");
			if (blacklist == null)
				blacklist = new HashMap();
		} 
		catch (StorageException e) 
		{
			logger.warn("BLACKLIST: couldn't open file: blacklist");
			blacklist = new HashMap();
		}
	}

	
	public static void init(ClientConfig settings, AppLogger logger)
	{
		instance = new Blacklist(settings, logger);
	}
	
	
	public static void add(String word)
	{
		String key = word.toLowerCase();
		
		lock.writeLock().lock();		
		// Adding a word that is already blocked resets its counter to 0, so it again needs three
		// hits to be released.
		blacklist.put(key, new AtomicInteger(0));
		lock.writeLock().unlock();
	
		// The save runs under the read lock, so no writer can change the map while it is being
		// written out.
		lock.readLock().lock();			
		try
		{
			settings.saveObject(blacklist, "blacklist");
		} 
		catch (StorageException e) 
		{
			logger.error("BLACKLIST: save failed "+e);
		}
		finally
		{
			lock.readLock().unlock();
		}
	}
	
	
	// a blocked word is released after its third hit
	public static void recordHit(String word)
	{
		String key = word.toLowerCase();
		
		lock.readLock().lock();
		AtomicInteger counter = (AtomicInteger)blacklist.get(key);
		lock.readLock().unlock();
		
		if (counter != null)
		{
			// The counter is incremented outside the lock, and AtomicInteger keeps concurrent hits
			// counted. Example: a counter at 2 becomes 3, reaches the limit, and the word is
			// removed.
			int i = counter.incrementAndGet();
			if (i >= 3)
			{
				lock.writeLock().lock();
				blacklist.remove(key);
				lock.writeLock().unlock();

				if (logger.isLoggable())
					logger.info("BLACKLIST: \""+key+"\" unblocked");
			}
			
			// The map is saved on every hit on a blocked word, not only on removal, so stored
			// counts stay current.
			lock.readLock().lock();			
			try
			{
				settings.saveObject(blacklist, "blacklist");
			} 
			catch (StorageException e) 
			{
				logger.error("BLACKLIST: save failed "+e);
			}
			finally
			{
				lock.readLock().unlock();
			}
		}
	}

	
	public static boolean isBlocked(String word)
	{
		// Lookups are case-insensitive because keys are stored lowercased.
		String key = word.toLowerCase();
		lock.readLock().lock();			
		boolean found = blacklist.containsKey(key);
		lock.readLock().unlock();			
			
		return found;
	}
}
