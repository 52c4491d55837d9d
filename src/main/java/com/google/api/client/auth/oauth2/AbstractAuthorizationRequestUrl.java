package com.google.api.client.auth.oauth2;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

/**
 * Abstract OAuth 2 URL builder for the authorization request, which is used to obtain the
 * verification code or access token in the end user's web browser.
 */
public abstract class AbstractAuthorizationRequestUrl extends GenericUrl {

  /**
   * Flow type, such as {@code "web_server"} or {@code "user_agent"}.
   */
  @Key
  public final String type;

  /** Identifier for where the end user can obtain the authorization token for this application. */
  @Key("client_id")
  public String clientId;

  /** The URL where the end user will be redirected after granting authorization. */
  @Key("redirect_uri")
  public String redirectUri;

  /** (Possibly empty) space-separated scopes for the access token */
  @Key
  public String scope;

  /** Optional state value that needs to be echoed back in the response. */
  @Key
  public String state;

  /**
   * @param type flow type
   * @param authorizationServerUrl identifier for where the end user can authorize the application.
   */
  AbstractAuthorizationRequestUrl(String type, String authorizationServerUrl) {
    // The server URL becomes the base URL; the @Key fields are added to it as query parameters
    // when the URL is built.
    super(authorizationServerUrl);
    // type is final and fixed by each subclass, so a builder always sends its own flow type.
    this.type = type;
  }
}
