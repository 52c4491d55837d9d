/*
 * Orders routes by lastUpdate ascending, so the smallest value comes first.
 */
package com.belbera.data;

import java.util.Comparator;

public class RouteSortByDate implements Comparator<Route> {
	
	@Override
	public int compare(Route o1, Route o2) {
		return new Long(o1.lastUpdate).compareTo( new Long(o2.lastUpdate));
	}
}
