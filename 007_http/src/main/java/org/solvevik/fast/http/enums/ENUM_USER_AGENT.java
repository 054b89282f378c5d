package org.solvevik.fast.http.enums;

/**
 * User-Agent header values sent by {@link org.solvevik.fast.http.HttpMate}.
 */
public enum ENUM_USER_AGENT{
  DEFAULT("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");

  public final String value;

  ENUM_USER_AGENT(final String value){
    this.value = value;
  }
}
