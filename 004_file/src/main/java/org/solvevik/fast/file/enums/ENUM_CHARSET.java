package org.solvevik.fast.file.enums;

/**
 * Each value is the charset name that java.nio and the String APIs accept.
 */
public enum ENUM_CHARSET{
  UTF8("UTF-8"), ISO88591("ISO-8859-1");

  public final String value;

  ENUM_CHARSET(final String value){
    this.value = value;
  }
}
