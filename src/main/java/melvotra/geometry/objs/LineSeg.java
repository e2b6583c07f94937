/*
 * Treats a two-point segment as the simplest curve: its box, its segments and its projection are
 * exact, so the tolerance arguments have no effect.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;

/** A straight segment from p0 to p1. */
public class LineSeg extends ACurve {
	private static final long serialVersionUID = 1L;
	public final Point3d p0;
	public final Point3d p1;

	public LineSeg(Point3d p0, Point3d p1) {
		this.p0 = p0;
		this.p1 = p1;
	}

	@Override
	public LineSeg optimize(IPointOptimizer op) {
		Point3d o0 = op.getExisting(p0);
		Point3d o1 = op.getExisting(p1);
		return o0 == p0 && o1 == p1 ? this : new LineSeg(o0, o1);
	}

	@Override
	public AABox getBoundingBox(AABox out) {
		out.add(p0);
		out.add(p1);
		return out;
	}

	@Override
	public LineSeg transform(TransformInfo xform) {
		// Both endpoints take the full matrix, translation included.
		return new LineSeg(Util3D.xform(xform.getMatrix(), p0), Util3D.xform(xform.getMatrix(), p1));
	}

	@Override
	public Mesh getSegments(double stol) {
		// The mesh holds the segment's own endpoint objects.
		return new Mesh(new Point3d[] {p0, p1}, new int[] {0, 1}, (byte)1);
	}

	/** The nearest point on the segment, exactly. */
	@Override
	public Point3d project(Point3d point0, double tol) {
		Vector3d u = Util3D.vector(p0, p1);
		double len2 = u.lengthSquared();
		// s is clamped: p0 (0,0,0), p1 (2,0,0) and point (3,1,0) give 6/4 = 1.5, clamped to 1, so
		// p1; a zero-length segment gives p0.
		double s = len2 == 0 ? 0 : Math.min(1, Math.max(0, Util3D.vector(p0, point0).dot(u) / len2));
		Point3d out = new Point3d(p0);
		out.scaleAdd(s, u, out);
		return out;
	}
}
