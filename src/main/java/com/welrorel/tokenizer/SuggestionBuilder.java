package com.welrorel.tokenizer;

import com.client.AppLogger;
import com.app.client.model.TextTriple;
import com.app.client.model.Word;
import com.app.client.model.WordSequence;
import com.a.c.token.Chronicle;
import com.a.c.token.SpecialSuggestion;
import com.a.c.token.Token;
import com.a.c.token.TokenType;
import com.welrorel.config.ConfigDefaults;

import java.util.LinkedList;

/**
 * SuggestionBuilder a utility that builds a Chronicle
 * based on a text triple and the hint keys
 */
public final class SuggestionBuilder
{
  // constants
	private static final int maxWords = ConfigDefaults.getInstance().getMaxHintCount();
  
  // instance members fields
	private AppLogger logger;
  private Tokenizer tokenizer;

	/**
	 * Constructor
	 * @param logger the logger passed on to the tokenizer
	 */
	public SuggestionBuilder(AppLogger logger)
	{
		this.logger = logger;
    this.tokenizer = new DefaultTokenizer(logger);
	}
  

  /**
   * indexOfAny returns the index within this string of the first occurrence of any character
   * from a particular set of characters
   * @param str
   * @param chars
   * @return index or -1 if none exist
   */
  private static int indexOfAny(String str, char[] chars)
  {
    // validate
    if (str.length() == 0 || chars.length == 0)
    {
      return -1;
    }
    
    // search
    for (int i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      for (int j = 0; j < chars.length; j++)
      {
        if (chars[j] == c)
        {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * buildHint tokenizes head and tail to reconstitute the original token
   */
  private Word buildHint(String head, String tail)
  {
    Word hintWord = null;
    StringBuilder sb = new StringBuilder();
    sb.append(head).append(tail);
    
    if (sb.length() != 0)
    {
      String word = sb.toString();
      TokenIterator tokenIterator = tokenizer.tokenize(word);
      Token tok = null;
      while (tokenIterator.hasNext())
      {
        Token current = tokenIterator.next();
        if (current != null && 
              (current.getType() != TokenType.UNKNOWN))
        {
          tok = current;
        }
      }
      if (tok != null)
      {
        hintWord = new Word(tok.getValue());
      }
    }
    return hintWord;
  }
  
  /**
   * lastIndexOfAny -- the last index of an occurrance of any character in chars
   * @param str
   * @param chars
   * @return index or -1 if none exist
   */
  private static int lastIndexOfAny(String str, char[] chars)
  {
    // validate
    if (str.length() == 0 || chars.length == 0)
    {
      return -1;
    }
    
    // search
    for (int i = str.length() - 1; i >= 0; i--)
    {
      char c = str.charAt(i);
      for (int j = 0; j < chars.length; j++)
      {
        if (chars[j] == c)
        {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * buildChronicle is the main utility method for creating Chronicles
   * 
   * The following are functions of Chronicle that are determined and instantiated in this class:
   *   wordSequence
   *   hint
   *   hintStart
   *   hintEnd
   *   hintKeys
   *   lastCharacter
   * 
   * @param triple
   * @param hintKeys
   * @return Chronicle containing all information captured by parsing
   */
	public final Chronicle buildChronicle(TextTriple triple, String hintKeys)
	{
		// initialize the values we are trying to extract
		String first  = triple.getFirst();
    String second = triple.getSecond();
		String hintStart = first  == null ? null : first.replaceAll("\\s", " ");
    String hintEnd   = second == null ? null : second.replaceAll("\\s", " ");;
		
    // setup the returnVal to populate contextwords
		LinkedList contextWords = new LinkedList();
    
    // add contextWords
    if (hintStart != null && hintStart.length() != 0)
    {
      TokenIterator tokenIterator = tokenizer.tokenize(hintStart);
      String lastWord = null;
      while (tokenIterator.hasNext())
      {
        Token token = tokenIterator.next();
        if (token != null)
        {
          // the 1st word (or one following a sentence end) is lower case
          Word contextWord;
          if (lastWord == null || lastWord.equals("@@st@@"))
          {
            contextWord = new Word(token.getValue().toLowerCase());
          }
          else
          {
            contextWord = new Word(token.getValue());
          }
          // add the current word to our context words and remember it as the last word
          contextWords.add(contextWord);

          lastWord = contextWord.getImage();
        }
      }
    }

		// these must be formed subsequent to tokenization
		String hint = "";
    Word hintWord = null;
    boolean trimHint = false;
		
		// HINT processing: Assign hint if needed
    if (hintStart != null && hintStart.length() != 0 
                      && !Character.isWhitespace(hintStart.charAt(hintStart.length()-1)) 
                      && !contextWords.isEmpty() &&
            !((Word)contextWords.getLast()).getImage().equals("@@st@@"))
    {
      // set hint to the part after the last matching character
      char[] searchChars = " \t\n\r,.!?".toCharArray();
      int hintStartPosition = lastIndexOfAny(hintStart, searchChars);
      if (hintStartPosition == -1)
      {
        hint = hintStart;
      }
      else
      {
        hint = hintStart.substring(hintStartPosition + 1);
      }
    }
    
    if (hint.length() != 0)
    {
      if (hint.length() == 1)
      {
        // a single character from either set is not used as a hint
        char firstChar = hint.charAt(0);
        if ("".indexOf(firstChar) != -1 ? true : false
            || "".indexOf(firstChar) != -1 ? true : false)
        {
          hint = "";
        }
        else
        {
          trimHint = true;
        }
      }
      else
      {
        trimHint = true;
      }
    }
    else
    {
      hint = "";
      trimHint = false;
    }
    
    // remove from contextWords since contextWord is passed separately
    // and could otherwise be detected twice
    if (trimHint)
    {
      contextWords.removeLast();
    }
		
		// HINTEND processing: build a new hint-end to reflect a subsequent position
    // hintEnd should end at the final hint character
		if (hintEnd != null && hintEnd.length() != 0)
		{
      char[] searchChars = " \t\n\r,.!?".toCharArray();
			int wordEnd = indexOfAny(hintEnd, searchChars);
			if (wordEnd != -1)
			{
        // trim everything from the 1st wordEnd char in hintEnd and assign
				hintEnd = hintEnd.substring(0, wordEnd);
			}
			else if (wordEnd == 0)
			{
				hintEnd = "";
			}
		}
    else
    {
      hintEnd = "";
    }
		
    // determine the length if this suggestion is applied and suppress
    // suggestions that would be longer than the maximum allowed suggestion length
    if ((hint.length() + hintEnd.length()) >= ConfigDefaults.getInstance().getMaxSuggestionLength())
    {
      hint = "";
      hintEnd   = "";
      hintWord = null;
    }
    // build the hint so it reflects the tokenized value
    else
    {
      hintWord = buildHint(hint, hintEnd);
    }
		
		// if the hint is a SpecialSuggestion then
    // add the hint to the context, and set the hint to null 
		if (hintWord instanceof SpecialSuggestion)
		{
			contextWords.add(hintWord);
			hintWord = null;
		}
		
		// if contextWord's size is less than maxWords add a sentence start at the beginning
		if (contextWords.size() < maxWords)
		{
			contextWords.addFirst(new Word("@@st@@"));
		}
    else
    {
      while(contextWords.size() > maxWords)
      {
        contextWords.removeFirst();
      }
    }
    
    // assign the lastCharacter
    Character lastCharacter = null;
    if (hintStart != null && hintStart.length() != 0)
    {
      lastCharacter = hintStart.charAt(hintStart.length()-1);
    }

		// instantiate the chronicle
		return new Chronicle(new WordSequence(contextWords), 
                          hintWord, 
                          hint, 
                          hintEnd, 
                          hintKeys, 
                          lastCharacter);
	}
}
