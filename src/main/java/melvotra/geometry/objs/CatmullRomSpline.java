/*
 * Evaluates one span of a Catmull-Rom curve with the Barry-Goldman pyramid of linear
 * interpolations, with knot gaps set by Type. For bounds and segmentation it converts the span to
 * cubic Bezier form by sampling four points and solving for the inner controls. The hull of those
 * controls bounds the curve, and their second differences set how finely getSegments divides it.
 * project refines the nearest chord by ternary search on eval.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;

/**
 * The Catmull-Rom curve from p1 to p2, with p0 and p3 as the outer control points. A point given
 * twice, as at the ends of an open path, still gives a finite curve from p1 to p2.
 */
public class CatmullRomSpline extends ACurve {
	private static final long serialVersionUID = 1L;

	/** How the knots are spaced: by the distance between control points to this power. */
	public static enum Type {
		/**
		 * UNIFORM gives every gap 1, since Math.pow(d, 0) is 1 even for d = 0.
		 */
		UNIFORM(0), CENTRIPETAL(0.5), CHORDAL(1);

		public final double exponent;

		Type(double exponent) {
			this.exponent = exponent;
		}
	}

	public final Type type;
	public final Point3d p0, p1, p2, p3;

	public CatmullRomSpline(Type type, Point3d p0, Point3d p1, Point3d p2, Point3d p3) {
		this.type = type;
		this.p0 = p0;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}

	private double knot(Point3d a, Point3d b, double fallback) {
		double d = Math.pow(a.distance(b), type.exponent);
		// The fallback keeps a zero gap out of the divisions in eval.
		return d == 0 ? fallback : d;
	}

	private static Point3d lerp(Point3d a, Point3d b, double s) {
		Point3d p = new Point3d();
		p.interpolate(a, b, s);
		return p;
	}

	/** The point at u, from 0 at p1 to 1 at p2. */
	private Point3d eval(double u) {
		// A zero knot interval, from a point given twice, takes the middle one's length instead.
		double d1 = knot(p1, p2, 1);
		// With t0 at 0, uniform knots give t1 = 1, t2 = 2, t3 = 3, so u = 0.5 maps to t = 1.5.
		double t1 = knot(p0, p1, d1);
		double t2 = t1 + d1;
		double t3 = t2 + knot(p2, p3, d1);
		double t = t1 + u * d1;
		Point3d a1 = lerp(p0, p1, t / t1);
		Point3d a2 = lerp(p1, p2, u);
		Point3d a3 = lerp(p2, p3, (t - t2) / (t3 - t2));
		// At u = 0 every stage collapses to p1, and at u = 1 to p2.
		return lerp(lerp(a1, a2, t / t2), lerp(a2, a3, (t - t1) / (t3 - t1)), u);
	}

	/** The cubic Bezier control points of the curve, found from four points along it. */
	private Point3d[] bezier() {
		Point3d f0 = eval(0), f1 = eval(1 / 3.0), f2 = eval(2 / 3.0), f3 = eval(1);
		Point3d b1 = new Point3d(), b2 = new Point3d();
		// Solves the Bezier values at 1/3 and 2/3 for the inner controls: samples 0, 1, 2, 3 on a
		// straight x axis give b1 = 1 and b2 = 2.
		b1.x = (-5 * f0.x + 18 * f1.x - 9 * f2.x + 2 * f3.x) / 6;
		b1.y = (-5 * f0.y + 18 * f1.y - 9 * f2.y + 2 * f3.y) / 6;
		b1.z = (-5 * f0.z + 18 * f1.z - 9 * f2.z + 2 * f3.z) / 6;
		b2.x = (2 * f0.x - 9 * f1.x + 18 * f2.x - 5 * f3.x) / 6;
		b2.y = (2 * f0.y - 9 * f1.y + 18 * f2.y - 5 * f3.y) / 6;
		b2.z = (2 * f0.z - 9 * f1.z + 18 * f2.z - 5 * f3.z) / 6;
		return new Point3d[] {f0, b1, b2, f3};
	}

	@Override
	public CatmullRomSpline optimize(IPointOptimizer op) {
		Point3d o0 = op.getExisting(p0), o1 = op.getExisting(p1);
		Point3d o2 = op.getExisting(p2), o3 = op.getExisting(p3);
		// Returning this when no point changed keeps the same object for callers that compare by
		// reference.
		if (o0 == p0 && o1 == p1 && o2 == p2 && o3 == p3) {
			return this;
		}
		return new CatmullRomSpline(type, o0, o1, o2, o3);
	}

	/** Holds the Bezier control points, so the whole curve but no tight fit. */
	@Override
	public AABox getBoundingBox(AABox out) {
		for (Point3d p : bezier()) {
			out.add(p);
		}
		return out;
	}

	@Override
	public CatmullRomSpline transform(TransformInfo xform) {
		Point3d[] p = GeomUtil.xformVerts(new Point3d[] {p0, p1, p2, p3}, xform.getMatrix());
		// type is kept, so the knot gaps are recomputed from the mapped points.
		return new CatmullRomSpline(type, p[0], p[1], p[2], p[3]);
	}

	@Override
	public Mesh getSegments(double stol) {
		// A chord over a step h of u strays at most h*h/8 times the largest second derivative,
		// which on a cubic is found at an end.
		Point3d[] b = bezier();
		double max = 0;
		for (int end = 0; end < 2; end++) {
			Point3d d2 = new Point3d(b[end]);
			// 6(b0 - 2b1 + b2) is the second derivative at u = 0, and with end = 1, 6(b1 - 2b2 +
			// b3) at u = 1; it is linear in u, so the ends bound it.
			d2.scaleAdd(-2, b[end + 1], d2);
			d2.add(b[end + 2]);
			max = Math.max(max, 6 * d2.distance(new Point3d()));
		}
		// max 48 with stol 0.01 gives sqrt(600), about 24.5, so n = 25; a straight span has max 0,
		// so n = 1.
		int n = Math.max(1, (int)Math.ceil(Math.sqrt(max / (8 * stol))));
		Point3d[] verts = new Point3d[n + 1];
		int[] indices = new int[2 * n];
		for (int i = 0; i < n; i++) {
			// The end vertices are p1 and p2 themselves rather than eval's results, so the ends
			// carry no rounding.
			verts[i] = i == 0 ? p1 : eval((double)i / n);
			indices[2 * i] = i;
			indices[2 * i + 1] = i + 1;
		}
		verts[n] = p2;
		return new Mesh(verts, indices, (byte)1);
	}

	/** The nearest chord gives a start, refined along the curve. */
	@Override
	public Point3d project(Point3d point0, double tol) {
		Mesh m = getSegments(tol);
		int n = m.vertices.length - 1, best = 0;
		double bestDist = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			double d = new LineSeg(m.vertices[i], m.vertices[i + 1]).project(point0, tol).distance(point0);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		// The window spans the nearest chord and its neighbours: n = 10 and best 4 give [0.3,
		// 0.6], and ends clamp to [0, 1].
		double lo = Math.max(0, (best - 1.0) / n), hi = Math.min(1, (best + 2.0) / n);
		// Each step keeps two thirds of the window, so 60 steps shrink it to about 3e-11 of its
		// width.
		for (int k = 0; k < 60; k++) {
			double a = lo + (hi - lo) / 3, b = hi - (hi - lo) / 3;
			// Keeps the side of the nearer probe, which assumes one distance minimum in the
			// window.
			if (eval(a).distanceSquared(point0) < eval(b).distanceSquared(point0)) {
				hi = b;
			} else {
				lo = a;
			}
		}
		return eval((lo + hi) / 2);
	}
}
