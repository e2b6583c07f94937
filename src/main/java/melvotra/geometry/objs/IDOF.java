package melvotra.geometry.objs;

import java.util.Set;

import javax.vecmath.Matrix4d;

import melvotra.Intl;
import melvotra.geometry.objs.transform.ITransform;

/** A set of geometric operations on {@link IGeom} that are allowed.
 * <p/> These are generally used to check whether some possible transform
 * is allowed, given a set of DOF and an intended transform.
 */
public interface IDOF
{
    /** Whether the transform is meaningful with the given DOF. */
    public boolean accept(ITransform xform);
    
    /** Describes the DOF's rules by putting messages to populate
     * the specified set.
     * @param rules the set to add messages to. The set must support add.
     */
    public void describeRules(Set<String> rules);
    
    /** DOF for no flipping or rotation.
     * <p/>Transforms with rotation or mirroring are rejected.
     */
    public static final IDOF NONE = new IDOF()
    {
        @Override
        public boolean accept(ITransform xform)
        {
            return accept(xform.toMatrix(false));
        }
        
        // This is not part of IDOF, so it is reachable only through accept(ITransform) above.
        public boolean accept(Matrix4d xform)
        {
            // Rotation, shear and projective terms must be exactly zero, with no tolerance, and
            // the diagonal and m33 strictly positive. Translation terms are not checked. So
            // diag(2,2,2) plus a move passes, while diag(-1,1,1) fails.
            return xform.m00 > 0 && xform.m01 == 0 && xform.m02 == 0 &&
                    xform.m10 == 0 && xform.m11 > 0 && xform.m12 == 0 &&
                    xform.m20 == 0 && xform.m21 == 0 && xform.m22 > 0 &&
                    xform.m30 == 0 && xform.m31 == 0 && xform.m32 == 0 &&
                    xform.m33 > 0;
        }
        
        @Override
        public void describeRules(Set<String> result)
        {
            result.add(Intl.intl("Rotation and mirroring are not allowed."));
        }
    };
    
    /** DOF for axis-aligned rotation or flipping.
     * <p/>Allows 90°, 180°, and 270° rotation about X, Y or Z, as well as
     * mirroring about any of the three axes.
     * @see GeomUtil#isAxisAlignedTransform(ITransform)
     */
    public static final IDOF ALIGNED = new IDOF()
    {
        @Override
        public boolean accept(ITransform xform)
        {
            return GeomUtil.isAxisAlignedTransform(xform);
        }
        
        @Override
        public void describeRules(Set<String> result)
        {
            result.add(Intl.intl("Rotation must be in 90 degree increments about the X, Y, or Z axis."));
        }
    };
    
    /** DOF for free transformation.
     * <p/>Allows any transform.
     */
    public static final IDOF FREE = new IDOF()
    {
        @Override
        public boolean accept(ITransform xform)
        {
            // Its describeRules adds nothing, so FREE contributes no messages to a composite.
            return true; // Anything goes
        }
        
        @Override
        public void describeRules(Set<String> result) { }
    };
    
    /** DOF for Z rotation only.
     *  Allows rotation about Z.
     */
    public static final IDOF ROT_Z = new IDOF()
    {
        
        @Override
        public boolean accept(ITransform xform)
        {
            return GeomUtil.isZRotation(xform);
        }
        
        @Override
        public void describeRules(Set<String> result)
        {
            result.add(Intl.intl("Rotation may only be about the Z-axis."));
        }
    };
    
    /**
     * Accepts only when every member accepts, stopping at the first rejection; an empty set
     * accepts everything. The set is held as given, not copied.
     */
    public static class CompositeDOF implements IDOF
    {
        public final Set<? extends IDOF> dofs;
        
        public CompositeDOF(Set<? extends IDOF> dofs)
        {
            this.dofs = dofs;
        }
        
        @Override
        public boolean accept(ITransform xform)
        {
            for(IDOF dof : dofs)
                if(!dof.accept(xform))
                    return false;
            return true;
        }
        
        @Override
        public void describeRules(Set<String> rules)
        {
            // Rules of all members go into one set, so identical messages appear once.
            for(IDOF dof : dofs)
                dof.describeRules(rules);
        }
    }
}
