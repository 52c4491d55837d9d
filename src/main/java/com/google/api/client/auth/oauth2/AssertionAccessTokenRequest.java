package com.google.api.client.auth.oauth2;

import com.google.api.client.util.Key;

/**
 * OAuth 2 request for an access token as part of the assertion flow, which exchanges an
 * assertion for an access token at the authorization server.
 */
public class AssertionAccessTokenRequest extends AccessTokenRequest {

  /** Format of the assertion. */
  @Key("assertion_type")
  public String assertionType;

  /** Assertion representing the user's authorization. */
  @Key
  public String assertion;

  /** Scopes corresponding to what needs to be authorized. */
  @Key
  public String scope;

  /**
   * @param authorizationServerUrl encoded URL for the authorization server used to obtain an access
   *        token
   */
  public AssertionAccessTokenRequest(String authorizationServerUrl) {
    // Only the server URL is passed up; the caller assigns the assertion fields after
    // construction.
    super(authorizationServerUrl);
  }
}
