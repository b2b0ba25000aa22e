package com.al.kun.io;

/**
 * A mapping between a byte code and a character.
 */
final class CharByteMapping implements Comparable {
  /**
   * The byte code which this mapping represents.
   * Mask with 0xff to get the absolute value
   */
  public final byte code;

  /**
   * The character which this mapping represents.
   */
  public final char ch;

  /**
   * Constructs a mapping from the given byte code and character.
   * @param code the 8-bit code for this mapping.
   * @param ch the character for this mapping.
   */
  CharByteMapping(byte code, char ch) {
    this.code = code;
    this.ch = ch;
  }

  /**
   * Comparator, which compares characters
   * 
   * @param mapping to compare against.
   * @return a negative integer, zero, or a positive integer as this object
   * 	is less than, equal to, or greater than the specified mapping.
   */
  public int compareByChar(CharByteMapping mapping) {
    // chars range from 0 to 65535, so the difference fits in an int without overflow.
    return ch-mapping.ch;
  }

  /**
   * Provides a string representation of this conversion mapping
   * @return The string
   */
  public String toString() {
    // The masks undo sign extension, so byte -128 prints as 0x80 rather than 0xffffff80.
    return "0x" + Integer.toHexString(0xffff & ch) + "->0x" + Integer.toHexString(0xff & code);
  }

  /**
   * Compares with another object for equality.
   * @param obj The other object 
   * @return True if equal
   */
  public boolean equals(Object obj) {
    if (obj instanceof CharByteMapping) {
      CharByteMapping mapping = (CharByteMapping) obj;
      // Equality needs both char and code to match, while ordering uses the char alone. Two
      // mappings with the same char and different codes therefore compare as 0 but are not equal.
      return (ch == mapping.ch) && (code == mapping.code);
    } else {
      return false;
    }
  }

  

  /**
   * Equal mappings share a char, so hashing on the char alone agrees with equals.
   */
  public int hashCode() {
    return ch;
  }

  /**
   * Compares this object with the specified object for order.  Returns a
   * negative integer, zero, or a positive integer as this object is less
   * than, equal to, or greater than the specified object.
   *
   * @param o Object to compare one
   * @return A negative integer, zero, or a positive integer as this object is less
   * than, equal to, or greater than the specified object.
   * @exception ClassCastException if the specified object's type prevents 
   * 	it from being compared to this Object.
   */
  public int compareTo(Object o) {
    return compareByChar((CharByteMapping) o);
  }
}
