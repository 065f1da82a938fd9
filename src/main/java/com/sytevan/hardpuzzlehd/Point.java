/*
 * Mutable integer 2D point with in-place helpers used to build edge geometry.
 */
package com.sytevan.hardpuzzlehd;

/**
 * represents a simple 2d point.
 */
public class Point {

	public int x;
	public int y;

	Point() {
	}

	Point(Point p) {
		x = p.x;
		y = p.y;
	}

	/**
	 * Mirrors this point through mid: this (2,3) around (5,5) gives (8,7).
	 */
	Point reflect(Point mid) {
		Point p = new Point();
		p.extrapolate(mid, this);
		return p;
	}

	void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void extrapolate(Point p2, Point p3) {
		x = p2.x + (p2.x - p3.x);
		y = p2.y + (p2.y - p3.y);
	}

	/* 
	 * linear interpolation of 2 points
	 */
	void lerp(Point p1, Point p2, float amt) {

		// The int cast truncates toward zero.
		x = (int)(p1.x * (1 - amt) + p2.x * amt);
		y = (int)(p1.y * (1 - amt) + p2.y * amt);
	}

	void translate(int x, int y) {
		this.x += x;
		this.y += y;
	}
}
