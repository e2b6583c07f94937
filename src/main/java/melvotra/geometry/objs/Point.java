/*
 * Represents a single vertex as a VERTEX primitive whose bounding box is just the point.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/** A single vertex. */
public class Point extends APrimitive {
	private static final long serialVersionUID = 1L;
	public final Point3d point;

	public Point(Point3d point) {
		super(VERTEX);
		this.point = point;
	}

	@Override
	public Point optimize(IPointOptimizer op) {
		Point3d p = op.getExisting(point);
		// A new Point is made only when the optimizer returns a different object.
		return p == point ? this : new Point(p);
	}

	@Override
	public AABox getBoundingBox(AABox out) {
		out.add(point);
		return out;
	}

	@Override
	public Point transform(TransformInfo xform) {
		return new Point(Util3D.xform(xform.getMatrix(), point));
	}

	/** Hits the point itself, when the region holds it. */
	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter geomSet, Object owner,
			Point3d rayStart, Point3d rayEnd, Vector3d rayDir, ITest<AABox> region) {
		// The ray plays no part: the vertex is reported whenever the filter accepts vertices and
		// the region does not exclude its zero-size box.
		if (geomSet.accept(GeomType.VERTEX)
				&& region.test(getBoundingBox(new AABox())) != Containment.OUTSIDE) {
			collector.add(owner, point, GeomType.VERTEX, this);
		}
	}

	@Override
	public boolean intersectsBox(Object owner, IIsectFilter geomSet, ConvexHull box) {
		// contains counts a point lying on a plane as inside.
		return geomSet.accept(GeomType.VERTEX) && box.contains(point);
	}
}
