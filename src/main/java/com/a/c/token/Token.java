/*
 * Pairs a string value with a TokenType for the tokenizer's output. The two-argument constructor
 * rejects a null type and a null or empty value, while the no-argument constructor leaves both
 * fields null. Equality and hashing both use the type and the value.
 */
package com.a.c.token;

/**
 * A Token holds a value and its type.
 * 
 * This is an immutable DTO object.
 */
public final class Token
{
  private String value;
  private TokenType type;
  
  /**
   * Default constructor
   */
  public Token()
  {
  }
  
  /**
   * Constructor that accepts a value and type
   */
  public Token(String value, TokenType type)
  {
    // ensure we are set
    if (this.value != null)
    {
      throw new IllegalStateException("Token is immutable. Changes cannot be made to its value once set");
    }
    if (this.type != null)
    {
      throw new IllegalStateException("Token is immutable. Changes cannot be made to its type once set");
    }
    
    if (value == null)
    {
      throw new IllegalArgumentException("Token value cannot be null");
    }
    
    if (type == null)
    {
      throw new IllegalArgumentException("Token type cannot be null");
    }
    
    // Only an exactly empty string is rejected, so a value made of spaces is accepted.
    if (value.equals(""))
    {
      throw new IllegalArgumentException("Token value cannot be empty");
    }
    
    // assign values
    this.value = value;
    this.type = type;
  }

  /**
   * @return the value
   */
  public final String getValue()
  {
    return value;
  }

  /**
   * @return the type
   */
  public final TokenType getType()
  {
    return type;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Token other = (Token) obj;
    // type is compared by reference, which is enough for enum constants. Two null values, possible
    // only from the no-argument constructor, count as equal.
    if (type != other.type)
    {
      return false;
    }
    if (value == null)
    {
      if (other.value != null)
      {
        return false;
      }
    }
    else if (!value.equals(other.value))
    {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Nulls count as 0, so a token with both fields null hashes to 31 * (31 * 1 + 0) + 0 = 961.
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    // The output has the form [type]value, with the type in brackets and the value right after it.
    builder.append("[");
    builder.append(type);
    builder.append("]");
    builder.append(value);
    return builder.toString();
  }
}
