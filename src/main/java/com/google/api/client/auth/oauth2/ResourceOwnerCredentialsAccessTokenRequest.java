package com.google.api.client.auth.oauth2;

import com.google.api.client.util.Key;

/**
 * OAuth 2 request URL to obtain an access token using the resource owner's credentials to the
 * authorization server.
 */
public class ResourceOwnerCredentialsAccessTokenRequest extends AccessTokenRequest {

  /** Username associated with the resource owner. */
  @Key
  public String username;

  /** Password associated with the resource owner. */
  @Key
  public String password;

  /** (Possibly empty) space-separated scopes for the access token */
  @Key
  public String scope;


  /**
   * @param authorizationServerUrl encoded URL for the authorization server used to obtain an access
   *        token
   */
  public ResourceOwnerCredentialsAccessTokenRequest(String authorizationServerUrl) {
    // Only the server URL is passed up; the caller assigns username, password and scope after
    // construction.
    super(authorizationServerUrl);
  }
}
