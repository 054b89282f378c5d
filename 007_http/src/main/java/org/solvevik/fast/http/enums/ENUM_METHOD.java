/*
 * HTTP request methods, each carrying its name as the string in value.
 */
package org.solvevik.fast.http.enums;

public enum ENUM_METHOD{
  GET("GET"), POST("POST");

  public final String value;

  ENUM_METHOD(final String value){
    this.value = value;
  }
}
