package com.belbera.bestroute;

import java.util.Comparator;

/**
 * Orders edges by ascending distance using Double.compareTo.
 */
public class EdgeSortByDistance implements Comparator<Edge> {

	/**
	 * Double.compareTo puts NaN after every distance and -0.0 before 0.0.
	 */
	public int compare(Edge o1, Edge o2) {
		return o1.getDistance().compareTo(o2.getDistance());
	}
}
