package com.google.api.client.auth.oauth2;

import com.google.api.client.util.Key;

/**
 * OAuth 2 request URL to refresh an existing access token to the authorization server.
 */
public class RefreshAccessTokenRequest extends AccessTokenRequest {

  /** Refresh token. */
  @Key("refresh_token")
  public String refreshToken;

  /**
   * @param authorizationServerUrl encoded URL for the authorization server used to obtain an access
   *        token
   */
  public RefreshAccessTokenRequest(String authorizationServerUrl) {
    // Only the server URL is passed up; the caller assigns the refresh token afterwards.
    super(authorizationServerUrl);
  }
}
