/*
 * Orders fusion tables alphabetically by name, ignoring case, as used when listing tables.
 */
package com.belbera.fusiontables;

import java.util.Comparator;

public class FusionTableSortByName implements Comparator<FusionTable> {
    public int compare(FusionTable o1, FusionTable o2) {
       return o1.getName().compareToIgnoreCase(o2.getName());
    }
}
