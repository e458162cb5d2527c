/*
 * Builds vertex coordinates for a radial fill of a rectangular region. The region is split into
 * four quarter quads around its centre. As the fill shrinks, the empty wedge grows from the
 * midpoint of the v1 edge: whole quarters are dropped, and the quarter holding the wedge edge gets
 * one or two corners moved onto the region's border. buildArc and buildArcAlt sweep in mirror
 * directions, and both write only the first two floats of each 5-float vertex through putQuad and
 * putPoint.
 */
package com.ui;

public class ArcGeometry
{
	// writes the first two floats of the four vertices of a quad, 5 floats per vertex, 20 per quad
	private static void putQuad(float[] out, int offset, int base, float u1, float v1, float u2, float v2)
	{
		// Quad base starts at offset + base*20, and its vertices 0 to 3 are the corners (u1,v1),
		// (u2,v1), (u2,v2) and (u1,v2), five floats apart; the other three floats of each vertex
		// are left as they were.
		int o = offset + base * 20;
		out[o + 0] = u1; out[o + 1] = v1;
		out[o + 5] = u2; out[o + 6] = v1;
		out[o + 10] = u2; out[o + 11] = v2;
		out[o + 15] = u1; out[o + 16] = v2;
	}

	private static void putPoint(float[] out, int offset, int base, int idx, float x, float y)
	{
		// Overwrites vertex idx of a quad already written by putQuad, moving one corner; setting
		// two adjacent vertices to the same point turns the quad into a triangle.
		int o = offset + base * 20 + idx * 5;
		out[o + 0] = x; out[o + 1] = y;
	}

	/** Writes the quads of a radial fill of the region, value in 0..1 is the filled part; returns the number of quads written. */
	public static int buildArc(float[] uvx, int offset, double u1, double v1, double u2, double v2, double value)
	{
		double ymid = (v1 + v2) * 0.5;
		double xmid = (u1 + u2) * 0.5;
		// abs keeps the extents positive even when u2 < u1 or v2 < v1.
		double ydist = Math.abs(v2 - v1);
		double xdist = Math.abs(u2 - u1);
		double ydist2 = ydist * 0.5;
		double xdist2 = xdist * 0.5;

		if (value > 1)
			value = 1;
		else if (value < 0)
			value = 0;

		// value becomes the empty angle in radians: 0 for a full fill, 2π for an empty one, and
		// for example π/2 for 0.75.
		value = (1 - value) * 2 * Math.PI;

		// a1 is the angle from the centre-to-v1-edge direction to the corner direction, and a2 is
		// the rest of the quarter; within each quarter they separate where the wedge edge meets a
		// v edge from where it meets a u edge. For a square, both are π/4.
		double a1 = Math.atan2(xdist, ydist);
		double a2 = Math.PI / 2 - a1;

		float ymid_f = (float) ymid;
		float xmid_f = (float) xmid;
		float u1_f = (float) u1;
		float v1_f = (float) v1;
		float u2_f = (float) u2;
		float v2_f = (float) v2;

		// count tells the caller how many 20-float quads are valid; the buffer needs 80 floats
		// from offset, since up to four quads are written.
		int count = 4;

		// Unit square, value 0.9: the angle 0.2π ≈ 0.628 is below a1 = π/4, so x = 0.5 +
		// 0.5·tan(0.628) ≈ 0.863. Corner 0 of the first quad moves from (0.5,0) to (0.863,0),
		// cutting out the wedge between the centre, (0.5,0) and (0.863,0).
		if (value <= a1)
		{
			float x = (float) (xmid + ydist2 * Math.tan(value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 3, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 0, x, v1_f);
			count = 4;
		}
		else if (value > a1 && value <= Math.PI / 2)
		{
			float y = (float) (ymid - xdist2 * Math.tan(Math.PI / 2 - value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 3, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 0, u2_f, y);
			putPoint(uvx, offset, 0, 1, u2_f, y);
			count = 4;
		}
		else if (value > Math.PI / 2 && value <= Math.PI * 0.5 + a2)
		{
			float y = (float) (ymid + xdist2 * Math.tan(value - Math.PI / 2));
			putQuad(uvx, offset, 0, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 1, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 1, u2_f, y);
			count = 3;
		}
		else if (value > Math.PI * 0.5 + a2 && value <= Math.PI)
		{
			float x = (float) (xmid + ydist2 * Math.tan(Math.PI - value));
			putQuad(uvx, offset, 0, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 1, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 1, x, v2_f);
			putPoint(uvx, offset, 0, 2, x, v2_f);
			count = 3;
		}
		else if (value > Math.PI && value <= Math.PI + a1)
		{
			float x = (float) (xmid - ydist2 * Math.tan(value - Math.PI));
			putQuad(uvx, offset, 0, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 1, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 2, x, v2_f);
			count = 2;
		}
		else if (value > Math.PI + a1 && value <= Math.PI * 1.5)
		{
			float y = (float) (ymid + xdist2 * Math.tan(Math.PI * 1.5 - value));
			putQuad(uvx, offset, 0, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 1, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 2, u1_f, y);
			putPoint(uvx, offset, 0, 3, u1_f, y);
			count = 2;
		}
		else if (value > Math.PI * 1.5 && value <= Math.PI * 1.5 + a2)
		{
			float y = (float) (ymid - xdist2 * Math.tan(value - Math.PI * 1.5));
			putQuad(uvx, offset, 0, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 3, u1_f, y);
			count = 1;
		}
		else if (value > Math.PI * 1.5 + a2 && value <= Math.PI * 2)
		{
			float x = (float) (xmid - ydist2 * Math.tan(Math.PI * 2 - value));
			putQuad(uvx, offset, 0, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 0, 3, x, v1_f);
			putPoint(uvx, offset, 0, 0, x, v1_f);
			count = 1;
		}

		// At value 1 the angle is 0, the first branch runs with x = xmid, and all four quads are
		// returned uncut.
		return count;
	}

	/** Same as buildArc, but the fill sweeps the other way round. */
	public static int buildArcAlt(float[] uvx, int offset, double u1, double v1, double u2, double v2, double value)
	{
		double ymid = (v1 + v2) * 0.5;
		double xmid = (u1 + u2) * 0.5;
		double ydist = Math.abs(v2 - v1);
		double xdist = Math.abs(u2 - u1);
		double ydist2 = ydist * 0.5;
		double xdist2 = xdist * 0.5;

		if (value > 1)
			value = 1;
		else if (value < 0)
			value = 0;

		value = (1 - value) * 2 * Math.PI;

		double a1 = Math.atan2(xdist, ydist);
		double a2 = Math.PI / 2 - a1;

		float ymid_f = (float) ymid;
		float xmid_f = (float) xmid;
		float u1_f = (float) u1;
		float v1_f = (float) v1;
		float u2_f = (float) u2;
		float v2_f = (float) v2;

		int count = 4;

		if (value <= a1)
		{
			// The wedge starts at the same v1 midpoint but grows towards u1, so the cut lands on
			// corner 1 of the (u1,v1)-(xmid,ymid) quad.
			float x = (float) (xmid - ydist2 * Math.tan(value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 3, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 3, 1, x, v1_f);
			count = 4;
		}
		else if (value > a1 && value <= Math.PI / 2)
		{
			float y = (float) (ymid - xdist2 * Math.tan(Math.PI / 2 - value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, ymid_f, xmid_f, v2_f);
			putQuad(uvx, offset, 3, u1_f, v1_f, xmid_f, ymid_f);
			putPoint(uvx, offset, 3, 1, u1_f, y);
			putPoint(uvx, offset, 3, 0, u1_f, y);
			count = 4;
		}
		else if (value > Math.PI / 2 && value <= Math.PI * 0.5 + a2)
		{
			float y = (float) (ymid + xdist2 * Math.tan(value - Math.PI / 2));
			// Here the (u1,v1) quarter is the one dropped, so slots 0 to 2 keep the
			// (xmid,v1)-(u2,ymid) quarter and the two quarters after it.
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, ymid_f, xmid_f, v2_f);
			putPoint(uvx, offset, 2, 0, u1_f, y);
			count = 3;
		}
		else if (value > Math.PI * 0.5 + a2 && value <= Math.PI)
		{
			float x = (float) (xmid - ydist2 * Math.tan(Math.PI - value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putQuad(uvx, offset, 2, u1_f, ymid_f, xmid_f, v2_f);
			putPoint(uvx, offset, 2, 0, x, v2_f);
			putPoint(uvx, offset, 2, 3, x, v2_f);
			count = 3;
		}
		else if (value > Math.PI && value <= Math.PI + a1)
		{
			float x = (float) (xmid + ydist2 * Math.tan(value - Math.PI));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putPoint(uvx, offset, 1, 3, x, v2_f);
			count = 2;
		}
		else if (value > Math.PI + a1 && value <= Math.PI * 1.5)
		{
			float y = (float) (ymid + xdist2 * Math.tan(Math.PI * 1.5 - value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putQuad(uvx, offset, 1, xmid_f, ymid_f, u2_f, v2_f);
			putPoint(uvx, offset, 1, 3, u2_f, y);
			putPoint(uvx, offset, 1, 2, u2_f, y);
			count = 2;
		}		
		else if (value > Math.PI * 1.5 && value <= Math.PI * 1.5 + a2)
		{
			float y = (float) (ymid - xdist2 * Math.tan(value - Math.PI * 1.5));
			// Only the (xmid,v1)-(u2,ymid) quarter is left, and its corner 2 slides along the u2
			// edge.
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putPoint(uvx, offset, 0, 2, u2_f, y);
			count = 1;
		}
		else if (value > Math.PI * 1.5 + a2 && value <= Math.PI * 2)
		{
			float x = (float) (xmid + ydist2 * Math.tan(Math.PI * 2 - value));
			putQuad(uvx, offset, 0, xmid_f, v1_f, u2_f, ymid_f);
			putPoint(uvx, offset, 0, 2, x, v1_f);
			putPoint(uvx, offset, 0, 1, x, v1_f);
			
			count = 1;
		}

		return count;
	}
}
