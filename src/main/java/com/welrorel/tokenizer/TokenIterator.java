package com.welrorel.tokenizer;

import com.a.c.token.Token;
import com.a.c.token.TokenType;

import java.util.StringTokenizer;

/**
 * TokenIterator is an Iterator that breaks up chunks of text to partial and complete words.
 *
 */
public class TokenIterator
{
  // the underlying Tokenizer is a StringTokenizer that returns delimiters
  StringTokenizer tokenizer;
  
  /**
   * Constructors are restricted to this package
   */
  private TokenIterator(DefaultTokenizer tokenizer, String textBlock)
  {
    this.tokenizer = new StringTokenizer(textBlock, " \t\n\r,.!?", true);
  }

  TokenIterator(DefaultTokenizer tokenizer, String textBlock, byte unused)
  {
    this(tokenizer, textBlock);
  }
  
  /**
   * @param textBlock the textBlock to check for digits
   * @return true if textBlock contains at least four digits, false otherwise
   */
  private static boolean isYear(String textBlock)
  {
    boolean bYear  = false;
    int numDigits = 0;
    for (int i=0; i < textBlock.length(); ++i)
    {
      if (Character.isDigit(textBlock.charAt(i)) && ++numDigits == 4)
      {
        // found 4 digits ending on i which passes our check
        bYear = true;
        break;
      }
    }
    
    // return found 4 digits 
    return numDigits >= 4;
  }
  
  /**
   * @param textBlock
   * @return boolean true if the textBlock is too long and should be ignored
   */
  private static boolean isTooLong(String textBlock)
  {
    // ignore tokens that are too long to be useful
    return textBlock.length() > DefaultTokenizer.maxTextLength;
  }

  /**
   * @return boolean True if more tokens remain
   */
  public boolean hasNext()
  {
    return tokenizer.hasMoreTokens();
  }
  
  /**
   * @return Token the next token in the stream or null if the text block yields no token
   */
  public Token next()
  {
    Token returnVal = null;
    // get the next word from the stream
    String textBlock = tokenizer.nextToken();
    
    if (textBlock.length() > 0)
    {
      if (textBlock.length() == 1)
      {
        // determine the single-char textBlock
        if (textBlock.equals(","))
        {
          returnVal = new Token("@@cm@@", TokenType.COMMA);
        }
        else if (textBlock.equals(".") || textBlock.equals("!") || textBlock.equals("?"))
        {
          returnVal  = new Token("@@st@@", TokenType.ABBREVIATION_OR_ENDOFSENTENCE);
        }
        else if (textBlock.equals(" ") || textBlock.equals("\t") || textBlock.equals("\n") || textBlock.equals("\r") || textBlock.equals("") || textBlock.equals("")) 
        {
          // whitespace, etc. yields no token
          return returnVal;
        }
        else if (isYear(textBlock))
        {
          returnVal = new Token(textBlock, TokenType.NUMBER);
        }
      }
      else
      {
        // textBlock is longer than one char...
        if (isYear(textBlock))
        {
          returnVal = new Token(textBlock, TokenType.NUMBER);
        }
        // combine with the following tokens into an EMAIL_ADDRESS token
        else if (textBlock.indexOf("@") != -1)
        {
          StringBuilder sb = new StringBuilder();
          sb.append(textBlock);
          if (hasNext())
          {
            Token t = next();
            if (t != null)
            {
              if (t.getValue().equals("@@st@@"))
              {
                sb.append(".");
                if (hasNext())
                {
                  t = next();
                  if (t != null)
                  {
                    sb.append(t.getValue());
                  }
                }
              }
            }
          }
          if (!isTooLong(sb.toString()))
          {
            returnVal = new Token(sb.toString(), TokenType.EMAIL_ADDRESS);
          }
          return returnVal;
        }
      }
      // fall-through processing
      if (returnVal == null && !isTooLong(textBlock))
      {
        // default is word
        returnVal = new Token(textBlock, TokenType.WORD);
      }
    }
    return returnVal;
  }
}
