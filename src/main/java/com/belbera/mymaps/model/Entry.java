package com.belbera.mymaps.model;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public class Entry {

  /** Entry ID. */
  @Key
  public String id;

  /** Map title. */
  @Key
  public String title;

  /** Map summary. */
  @Key
  public String summary;

  /** Last updated time of the entry. */
  @Key
  public DateTime updated;
}
