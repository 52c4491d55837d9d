package com.belbera.mymaps.model;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

public class FeatureFeed extends Feature {

  /** List of feature entries. */
  @Key("atom:entry")
  public List<FeatureEntry> features;

  /** Constructs a feature feed from the given map URL. */
  public static FeatureFeed executeGet(HttpTransport transport, MapsUrl url) throws IOException {
    // The cast holds because FeatureFeed.class is the class the response is parsed into.
    return (FeatureFeed) executeGet(transport, url, FeatureFeed.class);
  }
  
}
