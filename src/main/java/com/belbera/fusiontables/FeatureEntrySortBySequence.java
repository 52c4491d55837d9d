/*
 * Orders feature entries by sequence, compared as three-digit zero-padded strings: 5 becomes
 * "1005", then "005", which sorts before 42's "042".
 */
package com.belbera.fusiontables;

import java.util.Comparator;

public class FeatureEntrySortBySequence implements Comparator<FeatureEntry> {
    public int compare(FeatureEntry object1, FeatureEntry object2) {
        String s1 = "" + (1000 + object1.getSequence());
        String s2 = "" +( 1000 + object2.getSequence());
        return s1.substring(1).compareTo(s2.substring(1));
    }
}
