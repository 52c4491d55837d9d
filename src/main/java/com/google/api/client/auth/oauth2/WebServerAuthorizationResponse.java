package com.google.api.client.auth.oauth2;

import com.google.api.client.util.Key;

/**
 * OAuth 2 response for the web server flow to authorize a web application via the user's web
 * browser.
 * 
 * <p>
 * It appears in the user's web browser to obtain a verification code.
 * </p>
 */
public class WebServerAuthorizationResponse extends AbstractAuthorizationResponse {

  /** Verification code for the web server to exchange for an access token. */
  @Key
  public String code;

  /**
   * true makes the parent read the query string rather than the fragment, which is where this
   * flow's code arrives.
   */
  public WebServerAuthorizationResponse(String redirectUrl) {
    super(redirectUrl, true);
  }
}
