package com.belbera.mymaps.model;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

public class MapsUrl extends GoogleUrl {

  /** Maps root URL. */
  public static final String ROOT_URL = "http://maps.google.com/maps/";

  /** Maximum number of maps to return {@code null} for unspecified. */
  @Key("max-results")
  public Integer maxResults;

  public MapsUrl(String encodedUrl) {
    super(encodedUrl);
  }
  
  /** Constructs a new relative Maps URL within the root URL. */
  public static MapsUrl relativeToRoot(String encodedUrl) {
    // ROOT_URL already ends in '/', so pass "feeds/x" rather than "/feeds/x", or the path gets a
    // double slash.
    return new MapsUrl(ROOT_URL + encodedUrl);
  }
}
