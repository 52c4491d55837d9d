package com.google.api.client.auth.oauth2;

/**
 * Client-side OAuth 2 URL builder for the authorization request which can only obtain an access token in the end user's web
 * browser.
 */
public class UserAgentAuthorizationRequestUrl extends AbstractAuthorizationRequestUrl {

  /**
   * @param authorizationServerUrl identifier for where the end user can authorize the application
   *        and obtain an access token.
   */
  public UserAgentAuthorizationRequestUrl(String authorizationServerUrl) {
    // Fixes the flow type to "user_agent", the flow where the browser obtains the access token
    // directly.
    super("user_agent", authorizationServerUrl);
  }
}
