package com.google.api.client.auth.oauth2;

import com.google.api.client.util.Key;

/**
 * OAuth 2 request URL to request an access token based on a verification code to the authorization
 * server.
 */
public class VerificationCodeAccessTokenRequest extends AccessTokenRequest {

  /**
   * Verification code to be exchanged for an access token type.
   */
  @Key
  public String code;

  /**
   * Redirect URI used in the authorization request.
   */
  @Key("redirect_uri")
  public String redirectUri;

  /**
   * @param authorizationServerUrl encoded URL for the authorization server used to obtain an access
   *        token
   */
  public VerificationCodeAccessTokenRequest(String authorizationServerUrl) {
    // The caller fills in code and redirectUri afterwards; redirectUri is sent as redirect_uri and
    // must equal the one used in the authorization request.
    super(authorizationServerUrl);
  }
}
