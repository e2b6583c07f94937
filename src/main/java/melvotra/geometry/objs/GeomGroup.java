/*
 * Composes child geometries: queries go to each child in list order. Results combine as a union
 * for bounds, picks and searches, a sum for prim counts, any child for box intersection and every
 * child for block and shell. transform and optimize rebuild a group from the children's results,
 * and optimize returns this when nothing changed. The constructor copies the given collection, but
 * children stays a public, mutable list.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/** Geometries held together. Every query goes through the children. */
public class GeomGroup implements IGeom {
	private static final long serialVersionUID = 1L;
	public final List<IGeom> children;

	public GeomGroup(Collection<? extends IGeom> children) {
		this.children = new ArrayList<IGeom>(children);
	}

	@Override
	public IGeom optimize(IPointOptimizer op) {
		List<IGeom> out = new ArrayList<IGeom>(children.size());
		boolean same = true;
		for (IGeom g : children) {
			IGeom o = g.optimize(op);
			// Reference equality: a child that returns itself counts as unchanged.
			same &= o == g;
			out.add(o);
		}
		return same ? this : new GeomGroup(out);
	}

	@Override
	public AABox getBoundingBox(AABox out) {
		for (IGeom g : children) {
			// Every child grows the same box; an empty group leaves out unchanged.
			g.getBoundingBox(out);
		}
		return out;
	}

	@Override
	public IDOF getDOF() {
		List<IDOF> dofs = new ArrayList<IDOF>(children.size());
		for (IGeom g : children) {
			dofs.add(g.getDOF());
		}
		// Combines the children's degrees of freedom in GeomUtil.groupDOFs.
		return GeomUtil.groupDOFs(dofs);
	}

	@Override
	public IGeom transform(TransformInfo xform, XformOp op) {
		List<IGeom> out = new ArrayList<IGeom>(children.size());
		for (IGeom g : children) {
			out.add(g.transform(xform, op));
		}
		// Always a new group, even when every child returned itself.
		return new GeomGroup(out);
	}

	/** True when every child is one. */
	@Override
	public boolean isAxisAlignedBlock(Matrix4d xform) {
		for (IGeom g : children) {
			if (!g.isAxisAlignedBlock(xform)) {
				return false;
			}
		}
		// An empty group passes, as there is no child to fail.
		return true;
	}

	/** True when every child is one. */
	@Override
	public boolean isShell() {
		for (IGeom g : children) {
			if (!g.isShell()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getNumPrims(int primTypes) {
		int n = 0;
		for (IGeom g : children) {
			n += g.getNumPrims(primTypes);
		}
		return n;
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> out) {
		// Explodes one level only: a nested group is added whole.
		out.addAll(children);
		return out;
	}

	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object owner,
			Point3d rayStart, Point3d rayEnd, Vector3d rayDir, ITest<AABox> boxTest) {
		for (IGeom g : children) {
			g.pickPoints(collector, filter, owner, rayStart, rayEnd, rayDir, boxTest);
		}
	}

	@Override
	public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull box) {
		for (IGeom g : children) {
			if (g.intersectsBox(owner, filter, box)) {
				// Stops at the first child that intersects.
				return true;
			}
		}
		return false;
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		for (IGeom g : children) {
			// Every child marks into the same result object.
			g.find(test, result);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		for (IGeom g : children) {
			g.getAll(result);
		}
	}
}
