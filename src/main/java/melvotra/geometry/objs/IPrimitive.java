package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;

/**
 * The base class for {@link IFace}, {@link ICurve}, and {@link Point}.
 */
@SuppressWarnings("serial")
public interface IPrimitive extends IGeom
{
    /**
     * Each type is a distinct bit so masks combine with |; for example, FACE|CURVE is 3.
     */
    public static final byte FACE = 1;
    public static final byte CURVE = 1 << 1;
    public static final byte VERTEX = 1 << 2;
    
    /**
     * All three bits, 7. GeomUtil.getPrimClasses masks with this and has one branch per bit, so a
     * new type needs both.
     */
    public static final byte ALL_PRIMTYPES = FACE | CURVE | VERTEX;
    
    /** An optimized version of {@inheritDoc} */
    public int getNumPrims(int primTypes);
    
    @Override
    public boolean canExplode();
    
    @Override
    public Collection<IGeom> explode(Collection<IGeom> out);
    
    /** Transforms the primitive by the given matrix. The original is not modified. */
    public default IPrimitive transform(Matrix4d xform)
    {
        return transform(new TransformInfo(xform));
    }
    
    public IPrimitive transform(TransformInfo xform);
}
