package com.belbera.bestroute;

import com.belbera.data.StopoverList;
import com.belbera.utility.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reorders an itinerary with repeated 2-opt edge swaps, taking the first improving swap found and
 * then starting over; the route is treated as a ring with the edge joining the first and last
 * locations left out, so both ends stay fixed.
 */
public class Optimize {

	private int testSO;
	int startSO = 0;
	int index = 0;
	private boolean runForwards = true;
	private int numLocations = 0;

	
	/**
	 * Only stops with a visit sequence above zero are optimized, and their visit sequences are
	 * renumbered from startOptSO upward; the same list is changed in place and returned.
	 */
	public List<StopoverList> tsp(List<StopoverList> fullItinerary, int startOptSO)
	{
		int rawEdgeCalc;
		double improvement;
		
		Log.d("xxx","(TSP) ------------------------------------------");
		Log.d("xxx","(TSP) Starting Travelling Salesman Optimization!");
		Log.d("xxx","(TSP) ------------------------------------------");
		
		
		// get the current number of StopOverTypes in the itinerary
		numLocations = fullItinerary.size();
		
		ArrayList<MapLocation> mapLoc = new ArrayList<MapLocation>();
		ArrayList<Edge> workRoute = new ArrayList<Edge>();
		
		
		Edge e_FirstEdge;
		Edge e_NextEdge;
		
		double edgeTot = 0.0;
		double testTot = 0.0;
		double currentDistance = 0.0;
		

		int loc3 = 0;
		int loc4 = 0;
		
		int swaps;
		boolean rebuildEdges = true;
	
		int i;
		
		index = 0;
		
		// populate the map coordinates
	
		for (i=0; i<numLocations; i++)
		{
			if (fullItinerary.get(i).getVisitSequence().intValue() > 0)
			{
				// Each location's ID is its position in mapLoc, so IDs run 0..numToOpt-1 and can
				// index mapLoc directly.
				mapLoc.add(MapLocation.setLocationData(index++, fullItinerary.get(i).latitude, fullItinerary.get(i).longitude, fullItinerary.get(i).addressLineKey));
	
				Log.d("xxx","(TSP) index = " + (index - 1) + " - " + fullItinerary.get(i).addressLineKey);
			}
		}
		
		int numToOpt = mapLoc.size();
		int numEdges = numToOpt - 1;
		if (numToOpt == 0) return fullItinerary; // nothing to optimize
		
		Log.d("xxx","(TSP) ----------------");

	
		//initialize variables

		rawEdgeCalc = 0;
		swaps = 0;

		
		int[] locList = new int[numToOpt];
		
	
		
	
		// Initialize set LOC to (0, 1, 2, ...).  Each element in LOC will contain
		// the position in the list of the locations to visit.
		
		for (i=0; i<numToOpt; i++)
		{
			locList[i] = i;
		}
		
		// Edges are tested longest first; with one or two locations this is not above zero and
		// no swap is tried.
		int startEdge = numEdges - 1;
		int startPoint  = locList[0];
		int endPoint = locList[numToOpt-1];
		
		
		
		// Loop until there are no more edges left to test

		
		while (startEdge > 0)
		{
		

			// Build the edges between consecutive locations in LOC (leaving out the
			// edge joining the start and end points) and sort them by distance
			
			if (rebuildEdges)
			{				
				workRoute.clear();

				currentDistance = 0.0;
				
			
				// The loop goes one past numEdges to add the closing edge back to locList[0], then
				// skips whichever edge links startPoint and endPoint, leaving numEdges edges.
				for(i=0; i<numEdges+1; i++)
				{
					int a;
					int b;

					a = locList[i];

					if (i == numEdges)
					{
						b = locList[0];
					}
					else
					{
						b = locList[i+1];
					}

					if ((a == startPoint && b == endPoint) || (a == endPoint && b == startPoint))
					{
						//don't add this to the workRoute
					}
					else
					{
						workRoute.add(Edge.setRouteSegment(mapLoc.get(a), mapLoc.get(b)));
						rawEdgeCalc++;
						currentDistance += workRoute.get(workRoute.size() - 1).getDistance();
												}

				}

				// After sorting, index startEdge holds the longest edge not yet tested, and lower
				// indexes hold shorter ones.
				Collections.sort(workRoute, new EdgeSortByDistance());

			}

			
			
	
			e_FirstEdge = workRoute.get(startEdge);
			
			int firstStart = e_FirstEdge.getStartLocID();
			int firstEnd = e_FirstEdge.getEndLocID();
			
			// test e_FirstEdge to on the longest edge  to all the ones to the "left" of it
			
			for (i=startEdge-1; i>=0; i--)
			{
				e_NextEdge = workRoute.get(i);
				loc3 = e_NextEdge.getStartLocID();
				loc4 = e_NextEdge.getEndLocID();

				edgeTot = 0.0;
				testTot = 0.0;
				
				// Two edges that share an endpoint can't be 2-opt swapped, so only disjoint pairs
				// are compared.
				if (loc3 != firstStart && loc3 != firstEnd && loc4 != firstStart && loc4 != firstEnd)
				{
					edgeTot = e_FirstEdge.getDistance() + e_NextEdge.getDistance();				
					testTot = EdgeSwap.swapEdges(e_FirstEdge, e_NextEdge).m_SwapDistance;
					rawEdgeCalc += 2;
					
					Log.d("xxx", "(TSP) Start Edge: " + firstStart + "-" + firstEnd + " Next Edge: " + loc3 + "-" + loc4 + ": Old Distance: " + edgeTot + " New Distance: " + testTot);
					
					if (testTot < edgeTot)
					{
						// if the swapped-edges distance is less than the current distance then this is our first swap
					
						i = 0;
					}

				}
			}
			
			
			// if a swap was found, make the changes to LOC and start over (this swap
			// is "first effective swap found, go, baby, go!")

			if (testTot < edgeTot)
			{
				improvement = (edgeTot - testTot) / currentDistance;
						
				// Set LOC()=[start part][2 parts of swapped edges][end part]
			
				swaps++;
	
				Log.d("xxx","(TSP) Swap! Cumulative rawEdgeCalcs to get here: " + rawEdgeCalc);
				Log.d("xxx","(TSP) Current Distance: " + currentDistance + " Improvement: " + NumberFormat.getPercentInstance().format(improvement));
			
				int j_start;
				int j_max;
				int[] locListNew = new int[numToOpt];
							
				j_start = 0;
				j_max = numToOpt-1;

					// The new ring starts at firstEnd and loc4, walks forward from after loc4 to
					// firstStart, then goes from loc3 backward to firstEnd, so the reversed part
					// joins the swapped edges.
					locListNew[0] = firstEnd;
					locListNew[1] = loc4;
					j_start = 2;

				// find the next element in LOC after the second member of the second edge

					for (i=0; locList[i] != loc4; i++)
				{
				}

					if (i == j_max)
					{
						i = 0;
					}
					else
					{
						i++;
					}

				// find elements in the list and add them to LOC until you find the first member
				// of the first edge in the swap-pair
			
				while (locList[i] != firstStart)
				{
					locListNew[j_start] = locList[i];	
					j_start++;
					
					if (i == j_max)
					{
						i = 0;
					}
					else
					{
						i++;
					}

				}		
				

				locListNew[j_start] = firstStart;
				j_start++;

			
				// add the first member of the second edge in the swap-pair; if LOC is
				// not yet full, add the remaining elements after it
							
				locListNew[j_start] = loc3;

				if (j_start < j_max)
				{
					j_start++;

					// add remaining elements to LOC
				
					for (i=0; locList[i] != loc3; i++)
					{
					}

					// Start one step before loc3, wrapping to the end, so the backward walk
					// continues from loc3's left neighbour.
					i--;
					if (i < 0)
						{
						i = j_max;
						}

				
					while (locList[i] != firstEnd)
					{

						locListNew[j_start] = locList[i];	
						j_start++;
						
						if (i ==0)
						{
							i = j_max;
						}
						else
						{
							i--;
						}
			
					}		


				}
				
				System.arraycopy(locListNew, 0, locList, 0, numToOpt);		

				// Start over
			
				startEdge = numEdges - 1;
				rebuildEdges = true;
			}
			else
			{
				// if no swap found, make the next edge in distance the current edge
	
				startEdge--;
				// The edge list stays valid when nothing changed, so it is reused and only the
				// next shorter edge is tried.
				rebuildEdges = false;
			}
			
		}

		Log.d("xxx","(TSP) ----------------");
		Log.d("xxx","(TSP) Total Edge Swaps: " + swaps);
		Log.d("xxx","(TSP) ----------------");
	
		
		int lastIndex = 0;
		int indexTest = 0;

		
		// reset LOC so 0 is the first element
		
		int[] locListNew = new int[numToOpt];
		
		//find current location of 0 (should be 0, but want to make sure)

		for (i = 0; i<numToOpt; i++)
		{
			if (locList[i] == 0)
			{
				break;
			}
		}
		

		// first test to see if we should count forwards or backwards from this point
		
		indexTest = i + 1;
		if (indexTest >= numToOpt)
		{
			indexTest = 0;
		}

		// If the neighbour after 0 is the last location, the ring is stored in reverse, so it is
		// read backward to keep 0 first and numToOpt-1 last.
		if (locList[indexTest] == numToOpt-1)
		{
			runForwards = false;
		}		
		else
		{
			runForwards = true;
		}

		lastIndex = i;
		
		// reset LOC
		
		locListNew[0] = 0;
	
		for (i=1; i<numToOpt; i++)
		{
			if (runForwards)
			{
				lastIndex++;
				if (lastIndex >= numToOpt)
				{
					lastIndex = 0;
				}
			}
			else
			{
				lastIndex--;
				if (lastIndex < 0)
				{
					lastIndex = numToOpt - 1;
				}
			}
			
			locListNew[i] = locList[lastIndex];
		}
		
		// set new visit order
		
		int startIndex = startOptSO - 1;
		
		int visitSeq = startOptSO;
		
		for (i = 0; i<numToOpt; i++)
		{
			// Location IDs are offset by startOptSO - 1 to map back to itinerary positions; e.g.
			// with startOptSO 3, ID 0 lands at position 2. This assumes the optimized stops are
			// contiguous in fullItinerary from that position.
			int index = locListNew[i] + startIndex;
			
			// we only do this if the calculated location index is < numLocations because
			// we want the last location, which is in StopoverList position
			// (itineraryLength - 1), to remain last--the same position at which 
			// it starts
			
			if (index < numLocations)
			{
				fullItinerary.get(index).visitSequence = visitSeq;
				visitSeq++;
			
				Log.d("xxx","(TSP) i = " + i + " visit sequence: " + fullItinerary.get(index).visitSequence + " - " + fullItinerary.get(index).addressLineKey);
			}
		}
	
		Log.d("xxx","(TSP) ------------------------------------------");
		Log.d("xxx","(TSP) Finished Travelling Salesman Optimization!");
		Log.d("xxx","(TSP) ------------------------------------------");
	
		
		return fullItinerary;
	}
}
