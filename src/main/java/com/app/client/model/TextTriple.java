/*
 * Immutable value of three non-null strings, compared, hashed and printed field by field in the
 * order first, second, third. The constructor is the only place the fields are set, so once it
 * returns every method can rely on all three being non-null.
 */
package com.app.client.model;

/**
 * Holds three text segments that cannot be null.
 */
public final class TextTriple
{
  static { new TextTriple("","",""); }

  private final String first;
  private final String second;
  private final String third;
      
  public TextTriple(String first,
                    String second,
                    String third 
                    ) {
    // All three are checked before any assignment, so one null argument rejects the whole triple.
    if (first == null || second == null || third == null) {
      throw new IllegalArgumentException("Text arguments cannot me null");
    }
    this.first  = first;
    this.second = second;
    this.third = third;         
  }

  public final String getFirst() {
    return first;
  }

  public final String getSecond() {
    return second;
  }

  /**
   * Standard equals
   * @param obj
   * @return boolean
   */
   public final boolean equals( Object obj ) {
     boolean result = this == obj;
     if (!result) {
       // get the usual suspects
       if (obj != null) {
         // check the class
         result = (getClass() == obj.getClass());
         if (result) {
           TextTriple tobj = (TextTriple) obj;
           result = (first  == null) ? (tobj.first  == null) : first.equals(tobj.first);
           if (result) {
             result = (second == null) ? (tobj.second == null) : second.equals(tobj.second);
           }
           if (result) {
             result = (third  == null) ? (tobj.third  == null) : third.equals(tobj.third);
           }
         }
       }
     }
     return result;
   }

  /**
   * Standard hashcode
   * @return int
   */
  public final int hashCode() {
    // Example: three fields of "a" (hash 97) give 31+97=128, then 4065, then 126112.
    int result = 31 + (first  == null ? 0 : first.hashCode());
        result = 31 * result + (second == null ? 0 : second.hashCode());
        result = 31 * result + (third  == null ? 0 : third .hashCode());
    return result;
  }

  /**
   * to string
   * @return String formatted as [first][second].third
   */
  public final String toString() {
    // Capacity is the three text lengths plus the five bracket and dot characters; ("a","bc","d")
    // gives 9, exactly the length of "[a][bc].d".
    return new StringBuilder(first.length()+second.length()+third.length()+5)
      .append("[").append(first ).append("]")
      .append("[").append(second).append("]")
      .append(".").append(third ).toString();
  }
}
