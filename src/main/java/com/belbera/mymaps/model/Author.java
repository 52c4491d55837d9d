/*
 * Holds the name field mapped from an XML element by @Key.
 */
package com.belbera.mymaps.model;

import com.google.api.client.util.Key;

public class Author {
  @Key
  public String name;
}
