package com.belbera.mymaps.model;

/** An atom:link of a feed or entry; none of its attributes are read. */
public class Link {
}
