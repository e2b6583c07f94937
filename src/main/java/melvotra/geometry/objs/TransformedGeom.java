/*
 * Wraps a base geometry with a transform, so that queries see the base in transformed coordinates
 * while the base itself is left as it is. Incoming pick rays, hulls and search boxes are mapped
 * into the base's local space with the inverse transform. Anything the base reports is mapped back
 * out with the forward transform through small adapter classes. Nested wrappers are flattened by
 * collapse into one combined transform before bounding, exploding and searching. Manipulation
 * handles follow the same pattern, and each drag needs getConstraint before begin.
 */
package melvotra.geometry.objs;

import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.ISearchVol;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;
import melvotra.util.theUtil;

/**
 * <p>Allows the transformation of any geometry. 
 * Normally, the proxied geometry is not modified, only the local coordinates.</p>
 * 
 * <p> For multiple level of transforms (e.g. when calling explode on this) it is 
 * desirable for the base geometry in each level to *not* be a TransformedGeom, since
 * that would then have a double transform (and thus wrong results for each query). 
 * For this reason, two TransformedGeom's should be combined into a 
 * single one when the nesting would be more than one level deep.
 * </p>
 */
public class TransformedGeom implements IProxyGeom, IManipulatable{
	private static final long serialVersionUID = 1L;
	/**
	 * Typed as Object so that readObject can replace a deserialized Matrix4d with a MatrixXform.
	 * getTransform casts it back to ITransform.
	 */
	private final Object xform;
	public final IGeom geom;

	public TransformedGeom(ITransform xform, IGeom geom) {
		this.xform = xform;
		this.geom = geom;
	}

	private void readObject(java.io.ObjectInputStream in) 
	  throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Wrapping a raw Matrix4d in a MatrixXform keeps the ITransform cast in getTransform from
		// failing.
		if(xform instanceof Matrix4d) {
			try {
				theUtil.assignFinalField(this, "xform", new MatrixXform((Matrix4d)xform));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IGeom getBase() {
		return geom;
	}

	/**
	 * Collapses multiple levels of transforms into a single level. Returns this 
	 * if the base geometry is not itself a TransformedGeom.
	 */
	@Override
	public TransformedGeom collapse() {
		ITransform t = getTransform();
		IGeom g = geom;
		// Each inner wrapper's transform is concatenated after the accumulated one. For outer A
		// wrapping B wrapping g, the result is a single wrapper around g holding A concatenated
		// with B.
		while(g instanceof TransformedGeom) {
			TransformedGeom g2 = (TransformedGeom)g;
			g = g2.geom;
			t = t.concatenate(g2.getTransform());
		}
		// No nesting was found, so this is returned rather than a copy.
		if(g == geom) return this;
		return new TransformedGeom(t, g);
	}

	public ITransform getTransform() {
		return (ITransform)(xform);
	}

	@Override
	public IGeom optimize(IPointOptimizer optimizer) {
		IGeom g = geom.optimize(optimizer);
		// An identity transform adds nothing, so the wrapper is dropped and the optimized base is
		// returned directly.
		if(GeomConstants.IDENTITY_TRANSFORM.equals(xform)) return g;
		if(g != geom) return new TransformedGeom(getTransform(), g);
		return this;
	}

	@Override
	public AABox getBoundingBox(final AABox aabb) {
		TransformedGeom g = collapse();

		final Matrix4d mat = g.getTransform().toMatrix(false);
		// Adapter handed to the base geometry. Every box or point the base adds is transformed by
		// the collapsed matrix before being merged into aabb, and aabb is what gets returned.
		AABox a = new AABox(){
			@Override
            public void add(AABox b) {
				aabb.add(b.transform(mat));
			}
			@Override
            public void add(ISearchVol b) {
				assert(false); // not reasonable for expand box
				aabb.add(b);
			}
			@Override
            public void addPoint(double x, double y, double z) {
				Point3d p = new Point3d(x,y,z);
				mat.transform(p);
				aabb.addPoint(p.x, p.y, p.z);
			}
		};
		g.geom.getBoundingBox(a);
		return aabb;
	}
	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IGeom transform(TransformInfo parentXform, XformOp type) {
		// do nothing about recursive nesting, since the type of the base geometry
		// should limit the depth of the nesting anyway.
		ITransform t = parentXform.xform.concatenate(getTransform());
		return geom.transform(new TransformInfo(t), type);
	}
	@Override
	public boolean isAxisAlignedBlock(Matrix4d parentMatrix) {
		ITransform t = transform(parentMatrix, getTransform());
		return geom.isAxisAlignedBlock(t.toMatrix(false));
	}
	private static ITransform transform(Matrix4d parentMatrix, ITransform t) {
		// A null parent means only this wrapper's own transform applies.
		if(parentMatrix == null) return t;
		return new MatrixXform(parentMatrix).concatenate(t);
	}
	@Override
	public boolean isShell() {
		return geom.isShell();
	} 
	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public int getNumPrims(int bits) {
		return geom.getNumPrims(bits);
	} 

	@Override
	public Collection<IGeom> explode(Collection<IGeom> results) {
		TransformedGeom g = collapse();
		// Adds exactly one geometry: the innermost base transformed by the collapsed transform.
		results.add(g.geom.transform(new TransformInfo(g.getTransform()), XformOp.EXPLODED));
		return results;
	}

	public static TransformedGeom collapse(TransformedGeom geom) {
		return geom.collapse();
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter geomSet,
			final Object owner, Point3d point, Point3d nearPoint, final Vector3d ray,
			final ITest<AABox> region) {
		final Matrix4d xform;
		try {
			// If the transform can't be inverted, the method returns without reporting any
			// intersection.
			xform = getInverseXform().toMatrix(false);
		} catch(NoninvertibleTransformException ex) {
			ex.printStackTrace();
			return;
		}
		point = Util3D.xform(xform, point);
		nearPoint = Util3D.xform(xform, nearPoint);
		final Vector3d newray = Util3D.xform(xform,ray);
		// The ray is renormalized because the inverse matrix may change its length.
		newray.normalize();

		final ITransform out = getTransform();
		final TransformInfo xformOut = new TransformInfo(out);

		// Passes each hit from the base on to the caller after mapping its point and primitive
		// back into outer coordinates.
		IIsectCollector isectsNew = new IIsectCollector(){
			@Override
			public void add(Object owner, Point3d isect, GeomType type, IPrimitive prim) {
				Point3d nisect = Util3D.xform(xformOut.getMatrix(), isect);
				IPrimitive nprim = prim.transform(xformOut);
				isects.add(owner, nisect, type, nprim);
			}
			@Override
			public TaskProgress getProgress() {
				return isects.getProgress();
			}
			@Override
			public void addInfinite(Object owner, Point3d isect, GeomType type, IPrimitive prim) {
				Point3d nisect = Util3D.xform(xformOut.getMatrix(), isect);
				IPrimitive nprim = prim.transform(xformOut);
				isects.addInfinite(owner, nisect, type, nprim);
			}
		};

		/* optimization: transform the test and results instead of bboxes of prims */
		ITest<AABox> nregion = new XformTester(region, xformOut);
		geom.pickPoints(isectsNew, geomSet, owner, point, nearPoint, newray, nregion);
	}
	/**
	 * @throws NoninvertibleTransformException if the transform can't be inverted.
	 */
	public ITransform getInverseXform() throws NoninvertibleTransformException {
		return getTransform().invert();
	}
	@Override
	public boolean intersectsBox(Object owner, IIsectFilter geomSet, ConvexHull b) {
		try {
			ITransform t = getInverseXform();
			// The hull is moved into local space so the base can test it in its own coordinates. A
			// transform that can't be inverted reports no intersection.
			b = b.transform(t.toMatrix(false));
			return geom.intersectsBox(owner, geomSet, b);
		} catch (NoninvertibleTransformException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Used by find. It maps each primitive the base marks back into outer coordinates, then passes
	 * it on with the same containment mark.
	 */
	private static class XformResult implements IResult<IPrimitive> {
		private final TransformInfo d_xform;
		private final IResult<? super IPrimitive> d_base;

		public XformResult(IResult<? super IPrimitive> base, TransformInfo xform) {
			d_xform = xform;
			d_base = base;
		}
		
		@Override
        public void mark(IPrimitive prim, Containment mark) {
			IPrimitive n = prim.transform(d_xform);
			d_base.mark(n, mark); 
		}
	}

	private static class XformTester implements ITest<AABox> {
		private final ITest<AABox> base;
		private final TransformInfo xform;
		public XformTester(ITest<AABox> base, TransformInfo xform) {
			this.base = base;
			this.xform = xform;
		}

		@Override
		public Containment test(AABox obj) {
			// Works on a copy, so the box handed in by the base geometry is not itself
			// transformed.
			AABox b = new AABox(obj);
			b.transformEq(xform.getMatrix());
			return base.test(b);
		}
	}

	/**
	 * Wraps a base handle so that drag points given in outer coordinates reach it in local
	 * coordinates, and any geometry it returns is rewrapped in this transform. t_xform and
	 * t_invXform are set by getConstraint and cleared by end.
	 */
	private static class Handle implements IHandle {
		/** data specific to the handle */
		private TransformedGeom d_geom;
		private final IHandle d_handle;

		/** Temp data for a particular drag operation */
		private Matrix4d t_xform, t_invXform; 

		public Handle(TransformedGeom geom, IHandle handle) {
			d_geom = geom;
			d_handle = handle;
		}
		@Override
        public boolean equals(Object o) {
			return o == this || o instanceof Handle && ((Handle)o).d_handle.equals(d_handle);
		}

		@Override
		public IGeom getGeom() {
			return new TransformedGeom(d_geom.getTransform(), d_handle.getGeom());
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter() {
			return d_handle.getPickFilter();
		}

		@Override
		public ISnapConstraint getConstraint(Point3d snapPoint) {
			try {
				// If the transform can't be inverted, identity is used, so the snap point passes
				// through unchanged.
				t_invXform= d_geom.getInverseXform().toMatrix(false);
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
				t_invXform = GeomConstants.IDENTITY4d;
			}
			t_xform = d_geom.getTransform().toMatrix(false);
			
			snapPoint = Util3D.xform(t_invXform, snapPoint);
			ISnapConstraint c = d_handle.getConstraint(snapPoint);
			// A null constraint is passed on as is. Otherwise the local constraint is mapped out
			// to outer space.
			if(c == null) return c;
			return c.transform(t_xform);
		}
		@Override
		public void begin(Point3d point, ISnapConstraint constraint) {
			// getConstraint must have run first in this drag, since only it fills these matrices.
			assert(t_invXform != null && t_xform != null);
			point = Util3D.xform(t_invXform, point);
			if(constraint != null) constraint = constraint.transform(t_invXform);
			d_handle.begin(point, constraint);
		}
		@Override
		public Object modify(Point3d point) throws Exception {
			point = Util3D.xform(t_invXform, point);
			// d_geom is replaced at each step, so getGeom and later steps see the latest base
			// geometry.
			d_geom = modify(d_handle.modify(point));
			return d_geom;
		}
		@Override
		public Object end() {
			d_geom = modify(d_handle.end());
			// Clears the per-drag matrices, so a new drag must call getConstraint again.
			t_invXform = null; t_xform = null;
			return d_geom;
		}
		private TransformedGeom modify(Object handleRes) {
			// A handle result that is not geometry leaves the current wrapper unchanged.
			if(handleRes instanceof IGeom) {
				return new TransformedGeom(d_geom.getTransform(), (IGeom)handleRes);
			} else {
				return d_geom;
			}
		}
	}

	@Override
	public Collection<? extends IHandle> generateManipHandles() {
		// A base that is not manipulatable yields no handles.
		if(!(geom instanceof IManipulatable)) return Collections.emptyList();
		Collection<? extends IHandle> handles = ((IManipulatable)geom).generateManipHandles();
		ArrayList<IHandle> handles2 = new ArrayList<IHandle>(handles.size());
		for(IHandle h : handles) {
			handles2.add(new Handle(this, h));
		}
		return handles2;
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> results) {
		// fully flatten transform for fastest search, resulting in search space 
		// still consisting of the original coords
		TransformedGeom g = collapse();
		// The same collapsed transform drives both adapters. Boxes are transformed outward before
		// the caller's test, and marked primitives are transformed outward before they reach the
		// caller's results.
		TransformInfo xform = new TransformInfo(g.getTransform());
		XformTester xformTest = new XformTester(test, xform);
		XformResult xformRes = new XformResult(results, xform);
		g.geom.find(xformTest, xformRes);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> results) {
		// Exploding yields the base already transformed, so its primitives reach results in outer
		// coordinates.
		for(IGeom g : explode(new ArrayList<IGeom>())) {
			g.getAll(results);
		}
	}
}
