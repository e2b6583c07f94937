/*
 * Chains child curves and answers curve queries from them: bounds unite, segments join into one
 * mesh, and projection takes the closest child result.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

/** Curves that run one after another. */
public class PolyCurve extends ACurve {
	private static final long serialVersionUID = 1L;
	public final ICurve[] curves;

	public PolyCurve(ICurve[] curves) {
		this.curves = curves;
	}

	@Override
	public PolyCurve optimize(IPointOptimizer op) {
		ICurve[] out = new ICurve[curves.length];
		boolean same = true;
		for (int i = 0; i < curves.length; i++) {
			out[i] = curves[i].optimize(op);
			same &= out[i] == curves[i];
		}
		// Returns this when every child returned itself, keeping reference equality.
		return same ? this : new PolyCurve(out);
	}

	@Override
	public AABox getBoundingBox(AABox out) {
		for (ICurve c : curves) {
			c.getBoundingBox(out);
		}
		return out;
	}

	@Override
	public PolyCurve transform(TransformInfo xform) {
		ICurve[] out = new ICurve[curves.length];
		for (int i = 0; i < curves.length; i++) {
			out[i] = curves[i].transform(xform);
		}
		return new PolyCurve(out);
	}

	/** The segments of every curve in turn. */
	@Override
	public Mesh getSegments(double stol) {
		Mesh[] meshes = new Mesh[curves.length];
		int nv = 0, ni = 0;
		// The first pass only sizes the joined arrays.
		for (int i = 0; i < curves.length; i++) {
			meshes[i] = curves[i].getSegments(stol);
			nv += meshes[i].vertices.length;
			ni += meshes[i].indices.length;
		}
		Point3d[] verts = new Point3d[nv];
		int[] indices = new int[ni];
		nv = 0;
		ni = 0;
		for (Mesh m : meshes) {
			System.arraycopy(m.vertices, 0, verts, nv, m.vertices.length);
			for (int idx : m.indices) {
				// Each mesh's indices shift by the vertices before it: meshes of 2 and 3 vertices
				// give {0,1} and {2,3,3,4}.
				indices[ni++] = idx + nv;
			}
			// Vertices where curves meet appear twice and are not merged.
			nv += m.vertices.length;
		}
		return new Mesh(verts, indices, (byte)1);
	}

	/** The nearest of the curves' nearest points. */
	@Override
	public Point3d project(Point3d point0, double tol) {
		Point3d best = null;
		for (ICurve c : curves) {
			Point3d p = c.project(point0, tol);
			// Ties keep the earlier curve; with no curves the result is null.
			if (best == null || p.distance(point0) < best.distance(point0)) {
				best = p;
			}
		}
		return best;
	}
}
