package com.belbera.mymaps.model;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

public class FeatureEntry {

  /** Entry ID. */
  @Key("atom:id")
  public String id;
  
  /** Placemark title. */
  @Key("atom:title")
  public String title;

  /**
   * Holds the entry's Placemark, so its point is reached through content.placemark.point.
   */
  @Key("atom:content")
  public Content content;

  @Key("atom:link")
  public List<Link> featureEntrylinks;

  /** Last updated time of the entry. */
  @Key("atom:updated")
  public DateTime updated;
  
}
