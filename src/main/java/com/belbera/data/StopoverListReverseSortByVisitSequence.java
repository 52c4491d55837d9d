/*
 * Orders stopovers by visitSequence from highest to lowest by swapping the operands to
 * Integer.compareTo.
 */
package com.belbera.data;

import java.util.Comparator;

public class StopoverListReverseSortByVisitSequence implements Comparator<StopoverList> {

	@Override
	public int compare(StopoverList o1, StopoverList o2) {
		return o2.getVisitSequence().compareTo(o1.getVisitSequence());
	}
}
