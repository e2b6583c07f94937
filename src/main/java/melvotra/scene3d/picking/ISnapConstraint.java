package melvotra.scene3d.picking;

import javax.vecmath.Matrix4d;

/** Limits where a dragged point may go, supplied by the caller. */
public interface ISnapConstraint
{
    /** The constraint mapped by the matrix. */
    public ISnapConstraint transform(Matrix4d xform);
}
