/*
 * Holds the settings for an HTTP connection: charset, user agent, timeout and an optional referer,
 * plus a mutable cookie map exposed through its getter. Instances are made through the nested
 * builder. Its build() swaps in a default for each of charset, user agent and timeout that was
 * never set, and passes referer on as given.
 */
package org.solvevik.fast.http;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import org.solvevik.fast.file.enums.ENUM_CHARSET;
import org.solvevik.fast.http.enums.ENUM_USER_AGENT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http 连接合作伙伴，设定了 编码、UA、超时 与 referer。<br>
 *
 */
public class HttpMate {

  private static final Logger log = LoggerFactory.getLogger(HttpMate.class);

  private String charset;

  private String userAgent;

  private int timeOut;

  private String referer;

  /**
   * cookie 值的传递，通过这里进行。<br>
   */
  @Getter
  private final Map<String, String> cookies = new HashMap<>();

  /**
   * Package-private; this is null when the builder's referer() was never called, and is returned
   * as Optional.empty().
   */
  Optional<String> getReferer() {
    return Optional.ofNullable(referer);
  }

  private static String defaultCharset(){
    return ENUM_CHARSET.UTF8.value;
  }

  private static String defaultUserAgent() {
    return ENUM_USER_AGENT.DEFAULT.value;
  }

  /**
   * 45 * 1000 = 45000, used when the builder's timeOut() was never called.
   */
  private static int defaultTimeOut() {
    return 45 * 1000;
  }

  @ConstructorProperties({ "charset", "userAgent", "timeOut", "referer" })
  HttpMate(final String charset, final String userAgent, final int timeOut, final String referer) {
    this.charset = charset;
    this.userAgent = userAgent;
    this.timeOut = timeOut;
    this.referer = referer;
  }

  public String getCharset() {
    return this.charset;
  }

  public String getUserAgent() {
    return this.userAgent;
  }

  public int getTimeOut() {
    return this.timeOut;
  }

  public static class HttpMateBuilder {
    /**
     * Each set flag records an explicit call, so an explicit null or zero is kept instead of being
     * replaced by the default.
     */
    private boolean charsetSet;
    private String charset;
    private boolean userAgentSet;
    private String userAgent;
    private boolean timeOutSet;
    private int timeOut;
    private String referer;

    HttpMateBuilder() {
    }

    public HttpMate.HttpMateBuilder charset(final String charset) {
      this.charset = charset;
      this.charsetSet = true;
      return this;
    }

    public HttpMate.HttpMateBuilder userAgent(final String userAgent) {
      this.userAgent = userAgent;
      this.userAgentSet = true;
      return this;
    }

    public HttpMate.HttpMateBuilder timeOut(final int timeOut) {
      this.timeOut = timeOut;
      this.timeOutSet = true;
      return this;
    }

    public HttpMate.HttpMateBuilder referer(final String referer) {
      this.referer = referer;
      return this;
    }

    /**
     * Example: builder().timeOut(0).build() yields timeOut 0 with the default charset and user
     * agent; with no calls at all, timeOut is 45000.
     */
    public HttpMate build() {
      return new HttpMate(charsetSet ? charset : defaultCharset(),
          userAgentSet ? userAgent : defaultUserAgent(),
          timeOutSet ? timeOut : defaultTimeOut(), referer);
    }

    /**
     * Prints the raw builder fields, so unset values show as null or 0, not the defaults build()
     * would use.
     */
    @Override
    public String toString() {
      return "HttpMate.HttpMateBuilder(charset=" + this.charset + ", userAgent=" + this.userAgent
          + ", timeOut=" + this.timeOut + ", referer=" + this.referer + ")";
    }
  }

  public static HttpMateBuilder builder() {
    return new HttpMateBuilder();
  }

}
