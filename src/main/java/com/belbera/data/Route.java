/*
 * Holds one route in memory: a name, a lastUpdate value, a route number, an optimized flag and a
 * list of stopovers. RouteSortByName and RouteSortByDate sort lists of these.
 */
package com.belbera.data;

import java.util.ArrayList;

public class Route {
    public String routeName; 
    public long lastUpdate;
    public int routeNum;
    public boolean optimized; 
    public ArrayList <Stopover> StopoverList;
	

	public Route() {
		this.routeName = "";
		this.lastUpdate = 0;
		this.routeNum = -1;
		this.optimized = false;
		this.StopoverList = new ArrayList<Stopover>(); 
			
	}
	
	/**
	 * This constructor leaves optimized at Java's default of false.
	 */
	public Route(String routeName, long lastUpdate, int routeNum) {
        this.routeName = routeName; 
        this.lastUpdate = lastUpdate;
        this.routeNum = routeNum;
		this.StopoverList = new ArrayList<Stopover>();
	} // Route constructor
}
