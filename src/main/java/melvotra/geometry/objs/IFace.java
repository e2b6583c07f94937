package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * GeomUtil.getTriangles reads triangulate indices in triples, one per triangle, so the index count
 * must be a multiple of three.
 */
public interface IFace extends IPrimitive
{
    /** Transforms the face by applying the {@link Matrix4d} to all control points or vertices.
     * The result is returned in a new face or face group, the original is not modified.
     */
    @Override
    public default IFace transform(Matrix4d xform)
    {
        // Wraps the matrix so implementers only supply the TransformInfo overload.
        return transform(new TransformInfo(xform));
    }
    
    @Override
    public IFace transform(TransformInfo xform);
    
    @Override
    public IFace optimize(IPointOptimizer op);
    
    /** Converts the geometry to a triangle mesh. Note that the tessellated geometry
     * should fill the boundary of the face. It should be as close as possible, using
     * the specified tolerance.
     * @param stol the chord error tolerance
     */
    public Mesh triangulate(double stol);
    
    /**
     * Gets a list of boundary prims, either curves or straight segments.
     * @param out list to receive the result
     */
    public void getBoundary(List<ICurve> out);
    
    /** Projects the point to the nearest point on the face, and returns it. */
    public Point3d project(Point3d src);
    
    /** Classifies a point as being inside/outside/on the boundary of the face. */
    public PointClassify classify(Point3d pt, double ptol);
    
    enum PointClassify
    { 
        /**
         * positive is true for ON_BOUNDARY as well as INSIDE, so tests on it count boundary points
         * as inside.
         */
        INSIDE(true), ON_BOUNDARY(true), OUTSIDE(false); 
        
        public final boolean positive;
        PointClassify(boolean pos)
        {
            this.positive = pos;
        }
    }
}
