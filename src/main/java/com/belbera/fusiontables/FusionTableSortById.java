/*
 * Orders fusion tables by id using case-sensitive lexicographic String comparison.
 */
package com.belbera.fusiontables;

import java.util.Comparator;

public class FusionTableSortById implements Comparator<FusionTable> {
    public int compare(FusionTable object1, FusionTable object2) {
       return object1.getId().compareTo(object2.getId());
    }
}
