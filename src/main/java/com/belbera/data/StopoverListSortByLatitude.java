/*
 * Orders stopovers by latitude, smallest first, using Double.compareTo on the boxed values.
 */
package com.belbera.data;

import java.util.Comparator;

public class StopoverListSortByLatitude implements Comparator<StopoverList> {
	@Override
	public int compare(StopoverList o1, StopoverList o2) {
		return  o1.getLatitude().compareTo(o2.getLatitude());
	}
}
