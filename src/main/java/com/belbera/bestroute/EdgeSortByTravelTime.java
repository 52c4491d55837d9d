package com.belbera.bestroute;

import java.util.Comparator;

/**
 * Orders edges by ascending travel time using Double's natural ordering.
 */
public class EdgeSortByTravelTime implements Comparator<Edge> {

	public int compare(Edge o1, Edge o2) {
		return o1.getTravelTime().compareTo(o2.getTravelTime());
	}
}
