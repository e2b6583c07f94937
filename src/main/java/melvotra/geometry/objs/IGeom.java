package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * An abstract geometric object of any kind. It could represent one or many
 * {@link IFace}, {@link ICurve}, or {@link Point}.
 */
@SuppressWarnings("serial")
public interface IGeom extends Serializable
{
    /** Performs geometric simplification of the object.
     * 
     * @param op the point optimizer to use
     * @return the optimized geometry
     */
    public IGeom optimize(IPointOptimizer op);
    
    /** Gets the axis-aligned bounding box for the object. */
    public AABox getBoundingBox(AABox out);
    
    /** Returns the geometric/editing operations allowable for the geometry, such as
     * rotation, axis-alignment, etc. */
    public IDOF getDOF();
    
    /** Transforms the geometry. The result is returned in a new geometry object,
     * the original is not modified.
     * 
     * @param xform the transform
     * @param op the operation type
     * @return the transformed geometry
     */
    public IGeom transform(TransformInfo xform, XformOp op);
    
    /** Transforms the geometry by the given matrix. */
    public default IGeom transform(Matrix4d xform, XformOp op)
    {
        // Wraps the matrix in a TransformInfo, so implementers only supply that overload.
        return transform(new TransformInfo(xform), op);
    }
    
    public static enum XformOp
    {
        EXPLODED,
        RETAINED,
    }
    
    /** Holds information about how the geometry is being transformed.
     * <p/>The matrix is computed lazily from the transform when not given.
     */
    public static class TransformInfo
    {
        /**
         * The transform is fixed at construction; only the matrix cache may be filled later, and
         * once set it is never replaced.
         */
        public final ITransform xform;
        private Matrix4d d_matrix;
        
        /** Uses lazy initialization when the matrix is needed. */
        public TransformInfo(ITransform xform)
        {
            // With no matrix given, getMatrix computes it from xform on first use.
            this(xform, null);
        }
        
        /**
         * The given matrix becomes the cached one directly, so getMatrix returns the caller's own
         * Matrix4d, not a copy.
         */
        public TransformInfo(Matrix4d xform)
        {
            this(new MatrixXform(xform), xform);
        }
        
        public TransformInfo(ITransform xform, Matrix4d optionalMatrix)
        {
            this.xform = xform;
            this.d_matrix = optionalMatrix;
        }
        
        /**
         * Synchronized so that concurrent first calls compute the matrix once and all get the same
         * instance. The cached matrix itself is returned, so changes to it are seen by every later
         * caller.
         */
        public synchronized Matrix4d getMatrix()
        {
            if(d_matrix == null)
                d_matrix = xform.toMatrix(false);
            return d_matrix;
        }
    }
    
    /** Whether the geometry is an axis-aligned block under the given transform. */
    public boolean isAxisAlignedBlock(Matrix4d xform);
    
    /** Gets whether the geometry forms a shell. */
    public boolean isShell();
    
    /** Gets the number of primitives of the given types that are enclosed.
     * 
     * @param primTypes bit mask of {@link IPrimitive#FACE}, {@link IPrimitive#CURVE}
     *        and {@link IPrimitive#VERTEX}
     * @return the number of primitives
     */
    public int getNumPrims(int primTypes);
    
    /** Whether the geometry supports the {@link #explode(Collection)} method. */
    public boolean canExplode();
    
    /** Explodes the geometry into a collection.
     * 
     * @param out collection to receive the parts
     * @return out
     */
    public Collection<IGeom> explode(Collection<IGeom> out);
    
    /** Gathers information about the pick hit on the object and adds it to the
     * collector, if the hit happens.
     * @param collector receives the pick hits
     * @param filter the pick filter
     * @param owner the custom owner object that goes to the pick results
     * @param rayStart the start of the picking ray
     * @param rayEnd the end of the picking ray
     * @param rayDir the direction of the picking ray
     * @param boxTest the bounding box test
     */
    public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object owner,
            Point3d rayStart, Point3d rayEnd, Vector3d rayDir, ITest<AABox> boxTest);
    
    /** Tests whether the box intersects the geometry.
     * @param owner custom owner for the object, needed in some cases
     * @param filter the pick filter
     * @param box the box to test
     * @return whether the box intersects the geometry
     */
    public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull box);
    
    public void find(ITest<AABox> test, IResult<? super IPrimitive> result);
    
    public void getAll(IResult<? super IPrimitive> result);
}
