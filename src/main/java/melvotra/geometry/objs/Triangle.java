/*
 * Represents a flat three-point face and serves it as a one-loop polygon. Boundary, picking, box
 * tests, classification and handles all go through PolyUtil, which reads the vertices via
 * getPoint. Normal and plane come from Util3D over the three vertices, with zero-normal fallbacks
 * when those calls return null.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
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

public class Triangle extends AFace implements IPolygon, IManipulatable {
	private static final long serialVersionUID = 1L;
	public final Point3d p1;
	public final Point3d p2;
	public final Point3d p3;
	public Triangle(Point3d p1, Point3d p2, Point3d p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}
	@Override
	public Triangle optimize(IPointOptimizer optimizer) {
		Point3d o1 = optimizer.getExisting(p1);
		Point3d o2 = optimizer.getExisting(p2);
		Point3d o3 = optimizer.getExisting(p3);
		// This is a reference comparison, so a new triangle is built only if the optimizer
		// returned a different instance for at least one vertex.
		if((o1 == p1) && (o2 == p2) && (o3 == p3)) {
			return this;
		} else {
			return new Triangle(o1,o2,o3);
		}
	}
	@Override
	public AABox getBoundingBox(AABox b) {
		b.add(p1);
		b.add(p2);
		b.add(p3);
		return b;
	}
	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}
	@Override
	public Triangle transform(TransformInfo xform) {
		Matrix4d m = xform.getMatrix();
		return new Triangle(Util3D.xform(m,p1), Util3D.xform(m,p2), Util3D.xform(m,p3));
	}
	@Override
	public int getNumLoops() {
		return 1;
	}
	@Override
	public int getNumPoints(int loop) {
		return 3;
	}
	@Override
	public Point3d getPoint(int loop, int index) {
		// loop is ignored because there is only one. Indexes 0 to 2 map to p1, p2 and p3, and any
		// other index returns null.
		switch(index) {
		case 0:
			return p1;
		case 1:
			return p2;
		case 2:
			return p3;
		}
		return null;
	}

	@Override
	public void getBoundary(List<ICurve> listSegs) {
		PolyUtil.getBoundary(listSegs, this);
	}
	
	@Override
	public Vector3d getNormal() {
		Vector3d v = Util3D.simplePolygonNormal(Arrays.asList(p1,p2,p3), 0);
		// When Util3D finds no normal, the zero vector is returned instead of null.
		if(v == null) return GeomConstants.VEC3D_ZERO;
		return v;
	}

	@Override
	public IPolygon toPoly(double eps) {
		return this;
	}
	
	@Override
	public Plane3d getPlane() {
		Plane3d plane = Util3D.simplePolygonPlane(Arrays.asList(p1,p2,p3), 0);
		if(plane != null) return plane;
		// Fallback plane with a zero normal through p1, so this method never returns null.
		return new Plane3d(GeomConstants.VEC3D_ZERO,p1);
	}

	
	@Override
	public Mesh triangulate(double chordHeight) {
		Point3d[]   verts   = new Point3d[]{p1, p2, p3};
		// One triangle over the vertices in their stored order.
		int[]       indices = new int[]{0, 1, 2};
		return new Mesh(verts, indices, (byte)2);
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
		// Projects p onto the plane from getPlane, which is the zero-normal fallback plane when
		// Util3D finds none.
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
