package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

/** A transform of 3D space. */
public interface ITransform extends Serializable
{
    /** The transform as a matrix.
     * @param copy whether the caller gets its own copy; when false the transform's own matrix may
     *        be returned, which must not be modified
     */
    public Matrix4d toMatrix(boolean copy);
    
    /** The transform that applies inner first, then this. */
    public ITransform concatenate(ITransform inner);
    
    /** The inverse transform.
     * @throws NoninvertibleTransformException if the transform is singular
     */
    public ITransform invert() throws NoninvertibleTransformException;
}
