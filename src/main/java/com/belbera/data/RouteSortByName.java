package com.belbera.data;

import java.util.Comparator;

// Case-insensitive ordering of routes by name
public class RouteSortByName implements Comparator<Route> {
	/**
	 * Throws NullPointerException if either routeName is null.
	 */
	@Override
	public int compare(Route o1, Route o2) {
		return o1.routeName.toUpperCase().compareTo(o2.routeName.toUpperCase());
	}
}
