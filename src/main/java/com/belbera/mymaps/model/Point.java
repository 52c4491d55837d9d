/*
 * Keeps a point's coordinates as one unparsed string from the XML.
 */
package com.belbera.mymaps.model;

import com.google.api.client.util.Key;

public class Point {

  @Key
  public String coordinates;

}
