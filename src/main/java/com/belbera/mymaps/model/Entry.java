package com.belbera.mymaps.model;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public class Entry {

  /** Entry ID. */
  @Key("atom:id")
  public String id;

  /** Map title. */
  @Key("atom:title")
  public String title;

  /** Map summary. */
  @Key("atom:summary")
  public String summary;

  /** Last updated time of the entry. */
  @Key("atom:updated")
  public DateTime updated;
}
