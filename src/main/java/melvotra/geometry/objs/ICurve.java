package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * GeomUtil.getLineSegs reads getSegments indices in pairs, one pair per line segment.
 */
public interface ICurve extends IPrimitive
{
    /**
     * Wraps the matrix so implementers only supply the TransformInfo overload; the return type
     * narrows to ICurve.
     */
    @Override
    public default ICurve transform(Matrix4d xform)
    {
        return transform(new TransformInfo(xform));
    }
    
    @Override
    public ICurve transform(TransformInfo xform);
    
    @Override
    public ICurve optimize(IPointOptimizer op);
    
    public static enum Orient
    {
        /** Orientation matches the parameterization. */
        POSITIVE,
        /** Orientation is reversed relative to parameterization. */
        NEGATIVE;
    }
    
    /** Converts the geometry to a list of line segments.
     * @param stol the maximum chord error tolerance
     */
    public Mesh getSegments(double stol);
    
    /** Projects a point onto the curve, and returns the nearest point on the curve. */
    public Point3d project(Point3d point, double tol);
}
