package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A planar, single face polygon, made of one or more loops.
 * The first loop is the outer boundary; all other loops are holes.
 */
public interface IPolygon extends IPlanarFace
{
    /** Number of loops that make up the bounds of the planar polygon.
     * The first loop is the outer boundary. All other loops are holes. 
     */
    public int getNumLoops();
    
    /** Number of vertices in the specified loop. */
    public int getNumPoints(int loop);
    
    /** Position of the specified point on the loop. */
    public Point3d getPoint(int loop, int num);
    
    public Vector3d getNormal();
    
    /** Transforms the face by applying the {@link Matrix4d} to all control points or vertices.
     * The result is returned in a new polygon, the original is not modified.
     */
    @Override
    public default IPolygon transform(Matrix4d xform)
    {
        // Narrowed again, so transforming a polygon by a matrix yields an IPolygon without a cast.
        return transform(new TransformInfo(xform));
    }
    
    @Override
    public IPolygon transform(TransformInfo xform);
    
    /**
     * optimize is narrowed the same way; implementations must return a polygon.
     */
    @Override
    public IPolygon optimize(IPointOptimizer op);
}
