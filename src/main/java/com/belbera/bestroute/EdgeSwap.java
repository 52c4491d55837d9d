/*
 * Scores replacing two edges with a reconnected pair, holding the original edges and the summed
 * length of the replacement segments.
 */
package com.belbera.bestroute;

public class EdgeSwap {

	Edge m_Edge1 = new Edge();
	Edge m_Edge2 = new Edge();

	Double m_SwapDistance = new Double(0.0);
	Double m_SwapTravelTime = new Double(0.0);

	public EdgeSwap() {

	}

	public Edge getEdge1() {
		return m_Edge1;
	}

	public Edge getEdge2() {
		return m_Edge2;
	}

	public void setEdge1(Edge Edge1) {
		m_Edge1 = Edge1;
	}

	public void setEdge2(Edge Edge2) {
		m_Edge2 = Edge2;
	}

	/**
	 * For edges A-B and C-D this measures B-D plus A-C; with A(0,0), B(3,4), C(0,1) and D(3,5)
	 * that is 1 + 1 = 2.
	 */
	public void setSwapDistance(Edge Edge1, Edge Edge2) {
		Edge Edge3;
		double Edge3Distance;
		Edge Edge4;
		double Edge4Distance;
		MapLocation MapLoc1 = Edge1.getStartLoc();
		MapLocation MapLoc2 = Edge1.getEndLoc();
		MapLocation MapLoc3 = Edge2.getStartLoc();
		MapLocation MapLoc4 = Edge2.getEndLoc();

		Edge3 = Edge.setRouteSegment(MapLoc2, MapLoc4);
		Edge3Distance = Edge3.getDistance();

		Edge4 = Edge.setRouteSegment(MapLoc1, MapLoc3);
		Edge4Distance = Edge4.getDistance();

		m_SwapDistance = Edge3Distance + Edge4Distance;
	}

	public Double getSwapDistance() {
		return m_SwapDistance;
	}

	/**
	 * Copies the current swap distance, so it must follow setSwapDistance; the edge arguments are
	 * not read.
	 */
	public void setSwapTravelTime(Edge Edge1, Edge Edge2) {

		m_SwapTravelTime = m_SwapDistance;

	}
	
	public Double getSwapTravelTime() {
		return m_SwapTravelTime;
	}


	/**
	 * Computes the swap distance but leaves the swap travel time at 0.0.
	 */
	static EdgeSwap swapEdges(Edge Edge1, Edge Edge2) {

		EdgeSwap es = new EdgeSwap();
		es.setEdge1(Edge1);
		es.setEdge2(Edge2);
		es.setSwapDistance(Edge1, Edge2);
		return es;
	}

}
