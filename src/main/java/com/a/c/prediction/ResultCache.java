package com.a.c.prediction;

import com.a.c.token.Chronicle;
import com.app.language.ContextInfo;
import com.client.AppLogger;
import com.app.client.model.Word;
import com.welrorel.config.ConfigDefaults;
import com.welrorel.model.TrieModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches context information objects so that word sequence contexts do not have
 * to be translated to vocabulary indexes again. The map is an LRU cache keyed by
 * the lowercased context words.
 * 
 * @see ContextInfo
 */
public final class ResultCache {
  private LruCache lruCache;
  private AppLogger config;
  private StringBuilder keyBuilder;
  /**
   * Temporary storage entry for complex context state objects
   */
private ContextInfo cachedResult;

  /**
   * Creates a new cache object with the default cache size.
   */
  public ResultCache(final AppLogger config) {
      this.config = config;
      // keyBuilder and cachedResult are shared fields, which is why fillFromCache is synchronized.
      keyBuilder = new StringBuilder();
      lruCache = new LruCache(this, 100);
  }
  
  /**
   * Fills the token context with the vocabulary indexes of its context words.
   * The context state is taken from the cache, or created with the model and
   * cached if it is not present yet.
   * 
   * @param tokenContext token context to fill
   * @param model language model to use for the translation
   * 
   */
  public final synchronized void fillFromCache(Chronicle tokenContext, TrieModel model) {    
      
      // Build a simple word key
      keyBuilder.setLength(0);
      // The key is each lowercased context word followed by a space: "I Am" gives "i am ". The
      // hint is not part of it.
      for (Word w: (List<Word>) tokenContext.getContextWords().toList()) {
          keyBuilder.append(w.getImage().toLowerCase()).append(" ");
      }

      // Perform cache retrieval
      cachedResult = (ContextInfo) lruCache.get(keyBuilder.toString());
      // On a miss the state is built and stored, and later contexts with the same lowercased words
      // reuse it.
      if (cachedResult == null) {
          cachedResult = new ContextInfo();
          model.fillState(cachedResult, new ArrayList(tokenContext.getContextWords().toList()), ConfigDefaults.getInstance().getMinWordLength()-1);
          lruCache.put(keyBuilder.toString(), cachedResult);
      }
      
      // These three arrays are the ones predictWord reads when autocorrection is on.
      tokenContext.setCorrections(cachedResult.contextWordIndexes);
     tokenContext.setCompletions(cachedResult.contextWordRootIndexes);
     tokenContext.setPredictions(cachedResult.contextParentWordIndexes);

  }
}
