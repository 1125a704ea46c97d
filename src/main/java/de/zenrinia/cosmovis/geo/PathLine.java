/*
 * Collects an ordered, growing list of 3D points, optionally seeded with a start point and a first
 * point, with an integer number that is only stored and returned.
 */
package de.zenrinia.cosmovis.geo;

import java.util.ArrayList;

public class PathLine {
	
	/**
	 * Returned directly by getArrlPoints, so callers can change the path's points.
	 */
	private ArrayList<Point3Df> arrlPoints;
	private int no;
	
	public PathLine() {
		arrlPoints = new ArrayList<Point3Df>();
		no = 0;
	}
	
	public PathLine(Point3Df start) {
		this.arrlPoints = new ArrayList<Point3Df>();
		arrlPoints.add(start);
		no = 0;
	}
	
	public PathLine(Point3Df start, Point3Df firstPoint) {
		this.arrlPoints = new ArrayList<Point3Df>();
		arrlPoints.add(start);
		arrlPoints.add(firstPoint);
		no = 0;
	}
	
	
	public void addNextPoint(Point3Df nextPoint) {
		arrlPoints.add(nextPoint);
	}
	
	public ArrayList<Point3Df> getArrlPoints() {
		return arrlPoints;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}
}
