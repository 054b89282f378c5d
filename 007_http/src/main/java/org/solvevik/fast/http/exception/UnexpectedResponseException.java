/*
 * IOException carrying a response's code, message text and body content.
 */
package org.solvevik.fast.http.exception;

import java.beans.ConstructorProperties;
import java.io.IOException;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class UnexpectedResponseException extends IOException {

  private final int code;

  private final String massage;

  private final String content;

  /**
   * IOException gets no message, so getMessage() returns null; read the text through getMassage().
   */
  @ConstructorProperties({ "code", "massage", "content" })
  public UnexpectedResponseException(final int code, final String massage, final String content){
    this.code = code;
    this.massage = massage;
    this.content = content;
  }

}
