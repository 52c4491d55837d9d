package com.belbera.mymaps.model;

/** The atom:category of a feed; none of its attributes are read. */
public class Category {
}
