/*
 * Orders stopovers by addressLineKey in case-sensitive String order; a null key throws
 * NullPointerException.
 */
package com.belbera.data;

import java.util.Comparator;

public class StopoverListSortByAddressLineKey implements Comparator<StopoverList> {

	@Override
	public int compare(StopoverList o1, StopoverList o2) {
		return o1.getAddressLineKey().compareTo(o2.getAddressLineKey());
	}
}
