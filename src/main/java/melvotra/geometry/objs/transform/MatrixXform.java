/*
 * Wraps one Matrix4d without copying it, and toMatrix(false) hands out that same object, so
 * neither the creator nor callers may change it afterwards. Equality and hash follow the matrix
 * values, so a transform read back from a stream equals the original.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.SingularMatrixException;

/** A transform given by a 4x4 matrix. */
public class MatrixXform implements ITransform
{
    private static final long serialVersionUID = 1L;
    private final Matrix4d matrix;
    
    public MatrixXform(Matrix4d matrix)
    {
        this.matrix = matrix;
    }
    
    @Override
    public Matrix4d toMatrix(boolean copy)
    {
        return copy ? new Matrix4d(matrix) : matrix;
    }
    
    @Override
    public ITransform concatenate(ITransform inner)
    {
        Matrix4d m = new Matrix4d();
        // matrix times inner applies inner first: if inner moves x by 1 and this scales by 2, the
        // origin goes to (1, 0, 0), then (2, 0, 0).
        m.mul(matrix, inner.toMatrix(false));
        return new MatrixXform(m);
    }
    
    @Override
    public ITransform invert() throws NoninvertibleTransformException
    {
        // A copy, so this transform's matrix is never inverted in place.
        Matrix4d m = new Matrix4d(matrix);
        try
        {
            m.invert();
        }
        catch(SingularMatrixException ex)
        {
            throw new NoninvertibleTransformException("singular matrix");
        }
        return new MatrixXform(m);
    }
    
    @Override
    public boolean equals(Object o)
    {
        return o instanceof MatrixXform && ((MatrixXform)o).matrix.equals(matrix);
    }
    
    @Override
    public int hashCode()
    {
        return matrix.hashCode();
    }
}
