/*
 * Supplies the leaf behaviour shared by curves, faces and points. A byte type flag, set by the
 * subclass constructor, decides prim counts, and the bounding box decides search hits. Subclasses
 * supply the one-argument transform that the two-argument one forwards to.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import melvotra.geometry.AABox;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/**
 * What every primitive shares: it counts as one of its type, it is kept or dropped whole when
 * exploded, and a search finds it by its bounding box.
 */
public abstract class APrimitive implements IPrimitive {
	private static final long serialVersionUID = 1L;
	/** FACE, CURVE or VERTEX. */
	private final byte type;

	protected APrimitive(byte type) {
		this.type = type;
	}

	@Override
	public int getNumPrims(int primTypes) {
		// Bit test: a curve counted with FACE | CURVE gives 1, with FACE alone 0.
		return (primTypes & type) != 0 ? 1 : 0;
	}

	@Override
	public boolean canExplode() {
		return false;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> out) {
		return out;
	}

	@Override
	public IGeom transform(TransformInfo xform, XformOp op) {
		// op is not used; every primitive is mapped whole.
		return transform(xform);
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
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		Containment c = test.test(getBoundingBox(new AABox()));
		if (c != Containment.OUTSIDE) {
			// Partial containment is passed on as is, not as INSIDE.
			result.mark(this, c);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		result.mark(this, Containment.INSIDE);
	}
}
