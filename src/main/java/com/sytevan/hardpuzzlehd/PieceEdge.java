package com.sytevan.hardpuzzlehd;

import android.graphics.Path;

import java.util.Random;

/**
 * an edge is one side of a puzzle piece.  it is either a straight line
 * between two vertices or a chain of six cubic bezier segments.
 * 
 * a curved edge has 19 points: points 0, 3, 6, 9, 12, 15 and 18 lie on the
 * curve, the others are control points.
 * 		point 0 and point 18 are the shared vertices
 * 		point 9 is the tip of the knob
 * 		points 4, 5, 10, 13 and 14 are reflections of adjacent control points
 * 		around the on curve points so that the segments join smoothly
 */
public class PieceEdge {

	public PieceEdge() {
	}

	/**
	 * Checked as bit flags in appendForward and appendReverse.
	 */
	public static final int CURVED		= 0x01;
	public static final int STRAIGHT 	= 0x02;

	Point points[];		//the points that define this edge

	int flags;			//CURVED or STRAIGHT

	class Jitter {

		Random random = new Random();
		int amplitude;

		public Jitter(int amplitude, Random random) {
			this.amplitude = amplitude;
			this.random = random;
		}

		/**
		 * Returns a value in [-amplitude, amplitude - 1]. For a 333-pixel cell, amplitude is 13,
		 * so the range is [-13, 12]. An amplitude of 0 yields 0, which keeps nextInt from ever
		 * receiving 0.
		 */
		public int next() {
			return (amplitude > 0 ? random.nextInt(amplitude * 2) - amplitude : 0);
		}
	}

	/**
	 * writes code to a path buffer to move to the start of the edge.
	 */
	public void moveToStart(Path path) {

		path.moveTo(points[0].x, points[0].y);
	}

	/**
	 * given two adjacent vertices, defines the edge to just be a straight line.
	 */
	void setStraight(Point point1, Point point2) {
		flags = STRAIGHT;
		points = new Point[2];
		points[0] = point1;
		points[1] = point2;
	}

	/**
	 * defines the edge to be a chain of bezier curves with a knob in the
	 * middle.  flip selects the side the knob points to.
	 */
	void setCurved(boolean horizontal, Point point1, Point point2, int outsideWidth, int outsideDepth, int flip) {
		// point1 and point2 are stored as given, so the edge shares them with the board's apexes.
		// Only the new points are moved. With horizontal set, the knob is offset along y,
		// otherwise along x. flip chooses the sign.
		flags = CURVED;
		Random rnd = new Random();
		Jitter jw = new Jitter(outsideWidth / 25, rnd);
		Jitter jh = new Jitter(outsideDepth / 25, rnd);
		points = new Point[19];
		points[0] = point1;
		points[18] = point2;
		//throw in some jitter, we want curves to vary from puzzle to puzzle
		Point cutland1 = new Point();
		cutland1.lerp(point1, point2, .35f);
		points[3] = cutland1;
		points[3].translate(jw.next(), jh.next());

		Point cutland2 = new Point();
		cutland2.lerp(point1, point2, .65f);
		points[15] = cutland2;
		points[15].translate(jw.next(), jh.next());

		// This copy is made after cutland1 is jittered, so the control point includes that jitter.
		Point controlPoint1 = new Point(cutland1);
		if (horizontal)
			controlPoint1.translate(-outsideWidth / 8, -flip * outsideDepth / 5);
		else
			controlPoint1.translate(-flip * outsideWidth / 5, -outsideDepth / 8);
		points[6] = controlPoint1;
		points[6].translate(jw.next(), jh.next());

		Point controlPoint2 = new Point(cutland2);
		if (horizontal)
			controlPoint2.translate(outsideWidth / 8, -flip * outsideDepth / 5);
		else
			controlPoint2.translate(-flip * outsideWidth / 5, outsideDepth / 8);
		points[12] = controlPoint2;
		points[12].translate(jw.next(), jh.next());

		Point midPoint = new Point();
		midPoint.lerp(point1, point2, .5f);
		if (horizontal)
			midPoint.translate(0, -flip * outsideDepth * 6 / 15);
		else
			midPoint.translate(-flip * outsideWidth * 6 / 15, 0);
		points[9] = midPoint;
		points[9].translate(jw.next(), jh.next());

		Point ap1 = new Point();
		ap1.lerp(point1, cutland1, 0.3f);
		points[1] = ap1;

		Point ap2 = new Point(point2);
		ap2.lerp(cutland2, point2, 0.6f);
		points[17] = ap2;

		Point ap3 = new Point(midPoint);
		if (horizontal)
			ap3.translate(-outsideWidth / 5, 0);
		else
			ap3.translate(0, -outsideDepth / 5);
		points[8] = ap3;

		Point ap6 = new Point(cutland1);
		ap6.lerp(point1, cutland1, 0.6f);
		if (horizontal)
			ap6.translate(0, flip * outsideDepth / 10);
		else
			ap6.translate(flip * outsideWidth / 10, 0);
		points[2] = ap6;

		Point ap7 = new Point(cutland2);
		ap7.lerp(cutland2, point2, 0.3f);
		if (horizontal)
			ap7.translate(0, flip * outsideDepth / 10);
		else
			ap7.translate(flip * outsideWidth / 10, 0);
		points[16] = ap7;

		Point cp5 = new Point(controlPoint2);
		if (horizontal)
			cp5.translate(0, -flip * outsideDepth / 10);
		else
			cp5.translate(-flip * outsideWidth / 10, 0);
		points[11] = cp5;

		Point cp6 = new Point(controlPoint1);
		if (horizontal)
			cp6.translate(0, -flip * outsideDepth / 10);
		else
			cp6.translate(-flip * outsideWidth / 10, 0);
		points[7] = cp6;

		// Reflections must come after their source points are final, because reflect reads the
		// current coordinates. Mirroring around an on-curve point keeps the tangent continuous
		// where two segments join.
		Point cp7 = cp5.reflect(controlPoint2);
		points[13] = cp7;

		Point cp = cp6.reflect(controlPoint1);
		points[5] = cp;

		Point ap = ap6.reflect(cutland1);
		points[4] = ap;

		Point cp3 = ap7.reflect(cutland2);
		points[14] = cp3;

		Point ap5 = ap3.reflect(midPoint);
		points[10] = ap5;
	}

	//writes this edge into a path as a connected series of bezier curves
	public void appendForward(Path path) {
		// Assumes the path's current point is points[0]. Curved segment i uses points 3i+1, 3i+2
		// and 3i+3.
		if ((flags & STRAIGHT) != 0) {
			path.lineTo(points[1].x, points[1].y);
			return;
		}

		for(int i = 0; i < 6; ++i)
			path.cubicTo(points[i * 3 + 1].x, points[i * 3 + 1].y,
					points[i * 3 + 2].x, points[i * 3 + 2].y,
					points[i * 3 + 3].x, points[i * 3 + 3].y);
	}

	//this should write the edge in reverse, backing up along the definition
	//points that have been placed in the edge
	public void appendReverse(Path path) {
		if ((flags & STRAIGHT) != 0) {
			path.lineTo(points[0].x, points[0].y);
			return;
		}

		// Walks the segments backwards with their two control points swapped, ending at points[0].
		// The path must currently be at the edge's last point.
		for(int i = 5; i >= 0; --i)
			path.cubicTo(points[i * 3 + 2].x, points[i * 3 + 2].y,
					points[i * 3 + 1].x, points[i * 3 + 1].y,
					points[i * 3 + 0].x, points[i * 3 + 0].y);

	}
}
