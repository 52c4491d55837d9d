package com.google.api.client.auth.oauth2;

import com.google.api.client.http.UrlEncodedParser;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * OAuth 2 response for an authorization request.
 * 
 * <p>
 * It appears in the end user's web browser to help obtain the verification code or access token.
 * </p>
 */
public abstract class AbstractAuthorizationResponse extends GenericData {

  /** Error from the authorization request or {@code null} if none. */
  @Key
  public String error;

  /** State from the authorization request or {@code null} if not provided. */
  @Key
  public String state;

  AbstractAuthorizationResponse(String redirectUrl, boolean queryParameters) {
    try {
      URI url = new URI(redirectUrl);
      UrlEncodedParser.parse(queryParameters ? url.getRawQuery() : url.getRawFragment(), this);
    } catch (URISyntaxException e) {
      // A malformed redirect URL becomes an unchecked IllegalArgumentException that wraps the
      // parse error.
      throw new IllegalArgumentException(e);
    }
  }

}
