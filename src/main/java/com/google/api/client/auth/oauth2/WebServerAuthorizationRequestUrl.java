package com.google.api.client.auth.oauth2;

/**
 * Client-side OAuth 2 URL builder for the authorization request which can obtain a verification
 * code in the end user's web browser.
 */
public class WebServerAuthorizationRequestUrl extends AbstractAuthorizationRequestUrl {

  /**
   * @param authorizationServerUrl identifier for where the end user can authorize the application
   *        and obtain a verification code.
   */
  public WebServerAuthorizationRequestUrl(String authorizationServerUrl) {
    // Fixes the flow type to "web_server", whose browser response carries a verification code.
    super("web_server", authorizationServerUrl);
  }
}
