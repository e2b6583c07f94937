/*
 * Gives every curve ray picking and hull selection by working on the chords from getSegments.
 * Picking finds, over all chords, the point nearest the pick ray and snaps it onto the true curve
 * with project. Selection asks whether any chord survives ConvexHull clipping. Both ignore calls
 * whose filter rejects edges.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * What every curve shares: picking and selection go through its line segments, at a millionth
 * of its size.
 */
public abstract class ACurve extends APrimitive implements ICurve {
	private static final long serialVersionUID = 1L;

	protected ACurve() {
		super(CURVE);
	}

	private double pickTolerance() {
		AABox b = getBoundingBox(new AABox());
		Point3d min = new Point3d(b.minX, b.minY, b.minZ);
		// A box diagonal from (0,0,0) to (3,4,0) of 5 gives 5e-6; the 1e-12 floor keeps a
		// point-sized curve from a zero tolerance.
		return Math.max(1e-12, 1e-6 * min.distance(new Point3d(b.maxX, b.maxY, b.maxZ)));
	}

	/** Hits the curve at its point nearest the ray, when the region holds that point. */
	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter geomSet, Object owner,
			Point3d rayStart, Point3d rayEnd, Vector3d rayDir, ITest<AABox> region) {
		if (!geomSet.accept(GeomType.EDGE)) {
			return;
		}
		Vector3d dir = new Vector3d(rayDir);
		// Unit length makes the cross product below equal the distance to the line.
		dir.normalize();
		double tol = pickTolerance();
		Mesh m = getSegments(tol);
		Point3d best = null;
		double bestDist = Double.POSITIVE_INFINITY;
		// Dimension-1 meshes hold indices in pairs, one pair per chord.
		for (int i = 0; i < m.indices.length; i += 2) {
			Point3d a = m.vertices[m.indices[i]];
			Vector3d u = new Vector3d();
			u.sub(m.vertices[m.indices[i + 1]], a);
			Vector3d w = new Vector3d();
			w.sub(a, rayStart);
			// The point a + s*u nearest the line; its distance is convex in s, so clamping is
			// enough.
			double ud = u.dot(dir);
			// denom is zero when the chord is parallel to the ray or has no length; s is then 0,
			// the chord's start.
			double denom = u.dot(u) - ud * ud;
			double s = denom <= 0 ? 0 : Math.min(1, Math.max(0, (ud * w.dot(dir) - u.dot(w)) / denom));
			Point3d p = new Point3d(a);
			p.scaleAdd(s, u, p);
			w.sub(p, rayStart);
			// |(p - rayStart) x dir| is p's distance from the line through rayStart.
			w.cross(w, dir);
			if (w.length() < bestDist) {
				bestDist = w.length();
				best = p;
			}
		}
		if (best == null) {
			return;
		}
		// A chord point can stray up to tol from the curve, so project moves it onto the curve.
		best = project(best, tol);
		// Tests a zero-size box at the hit; anything not OUTSIDE counts.
		if (region.test(new AABox(best.x, best.y, best.z, best.x, best.y, best.z)) != Containment.OUTSIDE) {
			collector.add(owner, best, GeomType.EDGE, this);
		}
	}

	/** Whether some segment of the curve lies partly in the hull. */
	@Override
	public boolean intersectsBox(Object owner, IIsectFilter geomSet, ConvexHull box) {
		if (!geomSet.accept(GeomType.EDGE)) {
			return false;
		}
		Mesh m = getSegments(pickTolerance());
		for (int i = 0; i < m.indices.length; i += 2) {
			// clip gives null only when no part of the chord lies inside.
			if (box.clip(m.vertices[m.indices[i]], m.vertices[m.indices[i + 1]]) != null) {
				return true;
			}
		}
		return false;
	}
}
