package com.welrorel.letters;

import java.util.HashMap;

/**
 * LetterMap holds a map of char arrays keyed by lower-case letter.  Access is as with a
 * normal map.
 *
 */
public final class LetterMap
{
  // instance is the single instance of this class
  private static LetterMap instance;
  
  // a hashMap of char arrays keyed by their lower-case letter
  private HashMap letters;
  
  /**
   * Constructor is protected as this is a singleton.
   */
  protected LetterMap()
  {
    letters = new HashMap();
    letters.put('a', new char[]{});
    letters.put('b', new char[]{});
    letters.put('c', new char[]{});
    letters.put('d', new char[]{});
    letters.put('e', new char[]{});
    letters.put('f', new char[]{});
    letters.put('g', new char[]{});
    letters.put('h', new char[]{});
    letters.put('i', new char[]{});
    letters.put('j', new char[]{});
    letters.put('k', new char[]{});
    letters.put('l', new char[]{});
    letters.put('m', new char[]{});
    letters.put('n', new char[]{});
    letters.put('o', new char[]{});
    letters.put('p', new char[]{});
    letters.put('q', new char[]{});
    letters.put('r', new char[]{});
    letters.put('s', new char[]{});
    letters.put('t', new char[]{});
    letters.put('u', new char[]{});
    letters.put('v', new char[]{});
    letters.put('w', new char[]{});
    letters.put('x', new char[]{});
    letters.put('y', new char[]{});
    letters.put('z', new char[]{});
  }
  
  /**
   * getInstance is a lazy-loader and accessor for the singleton.
   * @return LetterMap A singleton LetterMap object
   */
  public static LetterMap getInstance()
  {
    if (instance == null)
    {
      instance = new LetterMap();
    }
    
    return instance;
  }
  
  /**
   * @param character the letter to look for
   * @return the char[] assicated with this letter
   */
  public final char[] lookup(Character character)
  {
	    char key = Character.toLowerCase(character);
	    if (Character.isLetter(key))
	    {
	      return (char[])letters.get(key);
	    }
	    
	    return new char[0];
  }
}
