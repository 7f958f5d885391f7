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
  
  // a hashMap of char arrays keyed by their lower-case letter: the letter, then its QWERTY neighbours
  private HashMap letters;
  
  /**
   * Constructor is protected as this is a singleton.
   */
  protected LetterMap()
  {
    letters = new HashMap();
    letters.put('a', new char[]{'a', 'q', 'w', 's', 'z'});
    letters.put('b', new char[]{'b', 'v', 'g', 'h', 'n'});
    letters.put('c', new char[]{'c', 'x', 'd', 'f', 'v'});
    letters.put('d', new char[]{'d', 's', 'e', 'r', 'f', 'c', 'x'});
    letters.put('e', new char[]{'e', 'w', 's', 'd', 'r'});
    letters.put('f', new char[]{'f', 'd', 'r', 't', 'g', 'v', 'c'});
    letters.put('g', new char[]{'g', 'f', 't', 'y', 'h', 'b', 'v'});
    letters.put('h', new char[]{'h', 'g', 'y', 'u', 'j', 'n', 'b'});
    letters.put('i', new char[]{'i', 'u', 'j', 'k', 'o'});
    letters.put('j', new char[]{'j', 'h', 'u', 'i', 'k', 'm', 'n'});
    letters.put('k', new char[]{'k', 'j', 'i', 'o', 'l', 'm'});
    letters.put('l', new char[]{'l', 'k', 'o', 'p'});
    letters.put('m', new char[]{'m', 'n', 'j', 'k'});
    letters.put('n', new char[]{'n', 'b', 'h', 'j', 'm'});
    letters.put('o', new char[]{'o', 'i', 'k', 'l', 'p'});
    letters.put('p', new char[]{'p', 'o', 'l'});
    letters.put('q', new char[]{'q', 'w', 'a'});
    letters.put('r', new char[]{'r', 'e', 'd', 'f', 't'});
    letters.put('s', new char[]{'s', 'a', 'w', 'e', 'd', 'x', 'z'});
    letters.put('t', new char[]{'t', 'r', 'f', 'g', 'y'});
    letters.put('u', new char[]{'u', 'y', 'h', 'j', 'i'});
    letters.put('v', new char[]{'v', 'c', 'f', 'g', 'b'});
    letters.put('w', new char[]{'w', 'q', 'a', 's', 'e'});
    letters.put('x', new char[]{'x', 'z', 's', 'd', 'c'});
    letters.put('y', new char[]{'y', 't', 'g', 'h', 'u'});
    letters.put('z', new char[]{'z', 'a', 's', 'x'});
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
