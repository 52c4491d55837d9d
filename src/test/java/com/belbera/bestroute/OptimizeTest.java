/*
 * Runs Optimize.tsp on hand-built routes and checks only the visitSequence values it rewrites,
 * leaving list order as built.
 */
package com.belbera.bestroute;

import static org.junit.Assert.assertEquals;

import com.belbera.data.StopoverList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OptimizeTest {

	/**
	 * Sets only a name, a position and a sequence; id and the address lines keep their defaults.
	 */
	static StopoverList stop(String key, double lat, double lng, int visitSequence) {
		StopoverList s = new StopoverList();
		s.addressLineKey = key;
		s.latitude = lat;
		s.longitude = lng;
		s.visitSequence = visitSequence;
		return s;
	}

	@Test
	public void tspUndoesACrossingAndKeepsBothEnds() {
		// start (0,0) -> A (1,1) -> B (1,0) -> end (0,1): the legs start-A and B-end cross.
		List<StopoverList> route = new ArrayList<StopoverList>();
		route.add(stop("start", 0, 0, 1));
		route.add(stop("A", 1, 1, 2));
		route.add(stop("B", 1, 0, 3));
		route.add(stop("end", 0, 1, 4));

		// Passes the same second argument as ShowLocations.optimize.
		new Optimize().tsp(route, 1);

		// Swapping A and B gives start, B, A, end with legs of 1 + 1 + 1 = 3, against about 1.41 +
		// 1 + 1.41 = 3.83 before. A now gets 3 and B gets 2, while the ends keep 1 and 4.
		assertEquals(1, route.get(0).visitSequence);
		assertEquals(3, route.get(1).visitSequence);
		assertEquals(2, route.get(2).visitSequence);
		assertEquals(4, route.get(3).visitSequence);
	}

	@Test
	public void tspTakesARouteOfNoneOrOneStopToOptimize() {
		List<StopoverList> route = new ArrayList<StopoverList>();
		// A lone stop with sequence 0 stays at 0, but a lone stop with sequence 4 is renumbered to
		// 1.
		route.add(stop("unvisited", 0, 0, 0));
		new Optimize().tsp(route, 1);
		assertEquals(0, route.get(0).visitSequence);

		route.set(0, stop("only", 1, 1, 4));
		new Optimize().tsp(route, 1);
		assertEquals(1, route.get(0).visitSequence);
	}
}
