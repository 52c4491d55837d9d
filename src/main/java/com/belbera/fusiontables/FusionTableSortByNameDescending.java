/*
 * Reverses the case-insensitive name order by comparing the second table's name with the first's.
 */
package com.belbera.fusiontables;

import java.util.Comparator;

public class FusionTableSortByNameDescending implements Comparator<FusionTable> {
    public int compare(FusionTable o1, FusionTable o2) {
       return o2.getName().compareToIgnoreCase(o1.getName());
    }
}
