/*
 * Passes each hostname check to the default HttpsURLConnection verifier captured once at class
 * load; later changes to that default are not seen.
 */
package org.solvevik.fast.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class UnVerifyHostnameVerifier implements HostnameVerifier {

  private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  @Override
  public boolean verify(final String hostname, final SSLSession session) {
    return PLATFORM_VERIFIER.verify(hostname, session);
  }

}
