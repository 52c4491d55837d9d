/*
 * Holds a placemark's name, description and its Point child, mapped by @Key.
 */
package com.belbera.mymaps.model;

import com.google.api.client.util.Key;

public class Placemark {

  @Key
  public String name;
  
  @Key
  public String description;

  @Key("Point")
  public Point point;

}
