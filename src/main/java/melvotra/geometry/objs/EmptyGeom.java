/*
 * A stateless singleton that answers every query as having no content: boxes stay as passed,
 * counts are zero, picks and searches report nothing, and transform and optimize return the same
 * instance.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/** Geometry that holds nothing. */
public class EmptyGeom implements IGeom {
	private static final long serialVersionUID = 1L;
	/**
	 * The private constructor makes INSTANCE the only one, so it can be compared by reference.
	 */
	public static final EmptyGeom INSTANCE = new EmptyGeom();

	private EmptyGeom() {
	}

	@Override
	public IGeom optimize(IPointOptimizer op) {
		return this;
	}

	@Override
	public AABox getBoundingBox(AABox out) {
		// out is left unchanged, so a fresh box stays empty and AABox.add(AABox) skips it.
		return out;
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IGeom transform(TransformInfo xform, XformOp op) {
		return this;
	}

	@Override
	public boolean isAxisAlignedBlock(Matrix4d xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return false;
	}

	@Override
	public int getNumPrims(int primTypes) {
		return 0;
	}

	@Override
	public boolean canExplode() {
		// Explodable with nothing inside, so exploding it drops it from the result.
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> out) {
		return out;
	}

	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object owner,
			Point3d rayStart, Point3d rayEnd, Vector3d rayDir, ITest<AABox> boxTest) {
	}

	@Override
	public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull box) {
		return false;
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
	}
}
