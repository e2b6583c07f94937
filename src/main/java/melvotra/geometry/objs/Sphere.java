/*
 * Represents a sphere face by its center and radius, and builds query results from those two
 * values. Transform and optimize return the same object when nothing changes, so callers can
 * detect a no-op by identity.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

public class Sphere extends AFace {
	private static final long serialVersionUID = 1L;
	public final Point3d center;
	public final double radius;

	public Sphere(Point3d center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	@Override
	public Sphere transform(TransformInfo xform) {
		// The new radius is the distance between the transformed center and a transformed surface
		// point offset along x. For a uniform scale of 2 about the origin, center (1,0,0) and
		// radius 1 map to (2,0,0) and (4,0,0), giving radius 2.
		Matrix4d m = xform.getMatrix();
		Point3d newp = new Point3d(center);
		Point3d newrad = new Point3d(center.x + radius, center.y, center.z);
		m.transform(newp);
		m.transform(newrad);
		double newradius = newrad.distance(newp);
		if (newp.equals(center) && newradius == radius) {
			return this;
		} else {
			return new Sphere(newp, newradius);
		}
	}

	@Override
	public IFace optimize(IPointOptimizer pmap) {
		Point3d nc = pmap.getExisting(center);
		// This is a reference comparison, so only a different Point3d instance from the optimizer
		// yields a new sphere, and the radius is kept.
		if (nc == center) {
			return this;
		} else {
			return new Sphere(nc, radius);
		}
	}

	@Override
	public AABox getBoundingBox(AABox b) {
		// Merges the axis-aligned cube of side 2·radius around the center into whatever b already
		// holds.
		b.add(new AABox(
						center.x - radius, center.y - radius,center.z - radius, 
						center.x + radius, center.y + radius, center.z + radius));
		return b;
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public void getBoundary(List<ICurve> b) {
		/* nothing */
	}

	@Override
	public Point3d project(Point3d p) {
		Vector3d v = Util3D.vector(center,p);
		// A zero result is taken to mean p sits at the center, where no direction exists, so a
		// fixed point on the +x side is returned.
		if (Util3D.safeNormalize(v, 1e-09) == 0.0) {
			// the point is at the center... this is an arbitrary algorithm
			// but as long as the snap is stable I guess it is fine
			return new Point3d(center.x + radius, center.y, center.z);
		} else {
			// Scaling the unit direction puts the result on the surface. For center (0,0,0),
			// radius 2 and p (3,0,0), the result is (2,0,0).
			v.scale(radius);
			return Util3D.add(center, v);
		}
	}

	@Override
	public PointClassify classify(Point3d p, double epsilon) {
		return PointClassify.INSIDE;
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter geomSet,
			Object owner, Point3d point, Point3d nearPoint, Vector3d ray,
			ITest<AABox> region) {
	}

	@Override
	public Mesh triangulate(double chordHeight) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean intersectsBox(Object owner, IIsectFilter geomSet,
			ConvexHull b) {
		return false;
	}
}
