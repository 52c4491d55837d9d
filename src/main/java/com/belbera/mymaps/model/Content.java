/*
 * Maps the element's Placemark child into a Placemark object.
 */
package com.belbera.mymaps.model;

import com.google.api.client.util.Key;

public class Content {
  @Key("Placemark")
  public Placemark placemark;
}
