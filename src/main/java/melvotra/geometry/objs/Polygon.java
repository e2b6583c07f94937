/*
 * Keeps its loops in the array it was given and answers the loop queries from it; boundary, point
 * tests, picking, box tests and handles go to PolyUtil, which calls back through those queries.
 * Plane and normal come from the outer loop alone. triangulate flattens every point with
 * PolyUtil.to2d, splices each hole into the outer ring through a bridge, then clips ears into
 * index triples over getAllVerts order.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/** A planar polygon of any number of loops: the first is the outer boundary, the others holes. */
public class Polygon extends AFace implements IPolygon, IManipulatable {
	private static final long serialVersionUID = 1L;
	/**
	 * Not copied from the caller, so whoever built the array can still change it.
	 */
	public final Point3d[][] loops;

	public Polygon(Point3d[][] loops) {
		this.loops = loops;
	}

	@Override
	public Polygon optimize(IPointOptimizer optimizer) {
		Point3d[][] out = new Point3d[loops.length][];
		boolean same = true;
		for (int l = 0; l < loops.length; l++) {
			out[l] = new Point3d[loops[l].length];
			for (int i = 0; i < out[l].length; i++) {
				out[l][i] = optimizer.getExisting(loops[l][i]);
				// Compared by identity: when every point already is the optimizer's instance, this
				// polygon itself is returned.
				same &= out[l][i] == loops[l][i];
			}
		}
		return same ? this : new Polygon(out);
	}

	@Override
	public AABox getBoundingBox(AABox b) {
		for (Point3d[] loop : loops) {
			for (Point3d p : loop) {
				b.add(p);
			}
		}
		return b;
	}

	@Override
	public Polygon transform(TransformInfo xform) {
		Point3d[][] out = new Point3d[loops.length][];
		for (int l = 0; l < loops.length; l++) {
			out[l] = GeomUtil.xformVerts(loops[l], xform.getMatrix());
		}
		return new Polygon(out);
	}

	@Override
	public int getNumLoops() {
		return loops.length;
	}

	@Override
	public int getNumPoints(int loop) {
		return loops[loop].length;
	}

	@Override
	public Point3d getPoint(int loop, int num) {
		return loops[loop][num];
	}

	@Override
	public void getBoundary(List<ICurve> out) {
		PolyUtil.getBoundary(out, this);
	}

	@Override
	public Vector3d getNormal() {
		Vector3d v = Util3D.simplePolygonNormal(Arrays.asList(loops[0]), 0);
		// Callers must not change the result, which may be the shared zero constant.
		if (v == null) return GeomConstants.VEC3D_ZERO;
		return v;
	}

	@Override
	public IPolygon toPoly(double eps) {
		return this;
	}

	@Override
	public Plane3d getPlane() {
		Plane3d plane = Util3D.simplePolygonPlane(Arrays.asList(loops[0]), 0);
		if (plane != null) return plane;
		return new Plane3d(GeomConstants.VEC3D_ZERO, loops[0][0]);
	}

	private static double cross(double[] a, double[] b, double[] c) {
		// Twice the signed area of a, b, c, positive when c lies left of a to b: (0,0), (1,0),
		// (0,1) give 1.
		return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
	}

	private static boolean crosses(double[] a, double[] b, double[] c, double[] d) {
		// Shared endpoints do not count, so the edges at a bridge's own ends never reject it.
		return cross(a, b, c) * cross(a, b, d) < 0 && cross(c, d, a) * cross(c, d, b) < 0;
	}

	/** Whether the segment from a to b crosses an edge of one of the rings. */
	private static boolean crossesAny(double[] a, double[] b, double[][] c, List<List<Integer>> rings) {
		for (List<Integer> r : rings) {
			for (int i = 0; i < r.size(); i++) {
				if (crosses(a, b, c[r.get(i)], c[r.get((i + 1) % r.size())])) return true;
			}
		}
		return false;
	}

	/**
	 * Ear clipping in the plane's 2D coordinates, where the outer loop runs counterclockwise. Each
	 * hole is turned clockwise and joined to the outer ring by a bridge from its rightmost vertex
	 * to the nearest ring vertex that it can see.
	 */
	@Override
	public Mesh triangulate(double chordHeight) {
		Point3d[] verts = PolyUtil.getAllVerts(this, false);
		int[] offsets = PolyUtil.getLoopOffsets(this, false);
		Vector3d n = getNormal();
		double[][] c = new double[verts.length][];
		for (int i = 0; i < verts.length; i++) {
			c[i] = PolyUtil.to2d(verts[i], n);
		}
		List<List<Integer>> rings = new ArrayList<List<Integer>>();
		for (int l = 0; l < loops.length; l++) {
			List<Integer> r = new ArrayList<Integer>();
			double area = 0;
			for (int i = offsets[l]; i < offsets[l + 1]; i++) {
				r.add(i);
				// Fan sum from the loop's first point, the last wrapping back to it. Hole (0,0),
				// (1,0), (1,1), (0,1) sums to 2, positive, so it is reversed; the outer loop never
				// is.
				area += cross(c[offsets[l]], c[i], c[i + 1 < offsets[l + 1] ? i + 1 : offsets[l]]);
			}
			if (l > 0 && area > 0) Collections.reverse(r);
			rings.add(r);
		}
		// Indices refer to verts and c; rings keeps only the holes.
		List<Integer> ring = rings.remove(0);
		// Holes further right are joined first, so their bridges do not cross the later ones.
		rings.sort((a, b) -> Double.compare(maxX(c, b), maxX(c, a)));
		while (!rings.isEmpty()) {
			List<Integer> hole = rings.get(0);
			int m = 0;
			for (int i = 0; i < hole.size(); i++) {
				if (c[hole.get(i)][0] > c[hole.get(m)][0]) m = i;
			}
			double[] hm = c[hole.get(m)];
			int best = -1;
			double bestDist = Double.POSITIVE_INFINITY;
			for (int j = 0; j < ring.size(); j++) {
				double[] v = c[ring.get(j)];
				double d = Math.hypot(v[0] - hm[0], v[1] - hm[1]);
				// The bridge may cross neither the ring, which holds the holes joined so far, nor
				// any waiting hole, this one included, as it is removed only after the search.
				if (d < bestDist && !crossesAny(hm, v, c, Collections.singletonList(ring)) && !crossesAny(hm, v, c, rings)) {
					bestDist = d;
					best = j;
				}
			}
			rings.remove(0);
			// A hole that sees no ring vertex is left out and nothing is cut around it.
			if (best < 0) continue;
			List<Integer> bridge = new ArrayList<Integer>();
			// The hole is walked from m round to m again, then back to the ring vertex: ring
			// [0,1,2,3], hole [4,5,6], m = 1 and best = 2 give [0,1,2,5,6,4,5,2,3].
			for (int i = 0; i <= hole.size(); i++) {
				bridge.add(hole.get((m + i) % hole.size()));
			}
			bridge.add(ring.get(best));
			ring.addAll(best + 1, bridge);
		}
		List<Integer> tris = new ArrayList<Integer>();
		while (ring.size() >= 3) {
			int size = ring.size(), ear = -1, flat = -1;
			for (int i = 0; i < size && ear < 0; i++) {
				int a = ring.get((i + size - 1) % size), b = ring.get(i), d = ring.get((i + 1) % size);
				double cr = cross(c[a], c[b], c[d]);
				// Negative cr is a reflex corner, never an ear; zero marks a flat corner held for
				// when no ear is found.
				if (cr == 0) flat = i;
				if (cr <= 0) continue;
				ear = i;
				for (int k : ring) {
					double[] p = c[k];
					// Points equal to a corner are skipped, since bridges repeat vertices; any
					// other ring point inside or on the triangle spoils the ear.
					if (!Arrays.equals(p, c[a]) && !Arrays.equals(p, c[b]) && !Arrays.equals(p, c[d])
							&& cross(c[a], c[b], p) >= 0 && cross(c[b], c[d], p) >= 0 && cross(c[d], c[a], p) >= 0) {
						ear = -1;
						break;
					}
				}
				if (ear >= 0) tris.addAll(Arrays.asList(a, b, d));
			}
			// A vertex on a straight line adds no area and can go without a triangle.
			if (ear < 0) ear = flat;
			// With neither ear nor flat corner the loop stops, and what is left of the ring gets
			// no triangles.
			if (ear < 0) break;
			ring.remove(ear);
		}
		int[] indices = new int[tris.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = tris.get(i);
		}
		return new Mesh(verts, indices, (byte)2);
	}

	private static double maxX(double[][] c, List<Integer> ring) {
		double x = Double.NEGATIVE_INFINITY;
		for (int i : ring) {
			x = Math.max(x, c[i][0]);
		}
		return x;
	}

	@Override
	public boolean intersectsBox(Object owner, IIsectFilter geomSet, ConvexHull b) {
		return PolyUtil.intersectsBox(owner, this, geomSet, b);
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter geomSet,
			Object owner, Point3d point, Point3d nearPoint, Vector3d ray,
			ITest<AABox> region) {
		PolyUtil.pickPoints(this, isects, geomSet, owner, point, nearPoint, ray, region);
	}

	@Override
	public Point3d project(Point3d p) {
		return getPlane().projectOntoPlane(p);
	}

	@Override
	public IFace.PointClassify classify(Point3d p, double epsilon) {
		return PolyUtil.classify(this, p, epsilon);
	}

	@Override
	public Collection<? extends IHandle> generateManipHandles() {
		return PolyUtil.generateManipHandles(this);
	}
}
