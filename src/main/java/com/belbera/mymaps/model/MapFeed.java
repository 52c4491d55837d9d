package com.belbera.mymaps.model;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

public class MapFeed extends Feed {

  /** List of map entries. */
  @Key("entry")
  public List<Entry> maps;

  /** Constructs a map feed from the given map URL. */
  public static MapFeed executeGet(HttpTransport transport, MapsUrl url) throws IOException {
    // The cast holds because MapFeed.class is passed as the class to parse into.
    return (MapFeed) executeGet(transport, url, MapFeed.class);
  }
  
}
