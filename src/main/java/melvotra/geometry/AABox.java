/*
 * Keeps running minimum and maximum bounds per axis, and every way of growing a box, whether by
 * point, box or search volume, ends in addPoint. The empty start of +infinity minimums and
 * -infinity maximums lets the first point set both bounds. transform maps all eight corners and
 * bounds them again, so a rotated box grows rather than turning.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * An axis-aligned box. A new box is empty: its minimum lies above its maximum.
 * <p/>Every point goes through {@link #addPoint(double, double, double)}, so a subclass that
 * overrides it sees all of them.
 */
public class AABox implements ISearchVol
{
    /**
     * Public and mutable; a box with min equal to max on every axis holds one point and is not
     * empty.
     */
    public double minX, minY, minZ, maxX, maxY, maxZ;
    
    public AABox()
    {
        this(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }
    
    public AABox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
    
    public AABox(AABox b)
    {
        this(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }
    
    public boolean isEmpty()
    {
        // One inverted axis is enough: (0,0,0) to (1,-1,1) is empty even though x and z are in
        // order.
        return minX > maxX || minY > maxY || minZ > maxZ;
    }
    
    public void add(Point3d p)
    {
        addPoint(p.x, p.y, p.z);
    }
    
    public void addPoint(double x, double y, double z)
    {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
    }
    
    /** Grows to hold b; an empty b changes nothing. */
    public void add(AABox b)
    {
        // Without this check the empty box's infinite corners would be added, driving min to
        // +infinity-safe values but max to +infinity, so the box would become unbounded.
        if(b.isEmpty())
            return;
        addPoint(b.minX, b.minY, b.minZ);
        addPoint(b.maxX, b.maxY, b.maxZ);
    }
    
    public void add(ISearchVol v)
    {
        // Hands this box to the volume, which grows it in place.
        v.getBoundingBox(this);
    }
    
    @Override
    public AABox getBoundingBox(AABox out)
    {
        // Goes through add(AABox), so an empty box leaves out untouched.
        out.add(this);
        return out;
    }
    
    /** A new box around the eight corners mapped by the matrix; empty when this is. */
    public AABox transform(Matrix4d m)
    {
        AABox out = new AABox();
        if(isEmpty())
            return out;
        Point3d p = new Point3d();
        for(int i = 0; i < 8; i++)
        {
            // The bits of i pick min or max per axis: i = 5, binary 101, gives (maxX, minY, maxZ).
            p.set((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ);
            m.transform(p);
            out.add(p);
        }
        return out;
    }
    
    /** Like {@link #transform(Matrix4d)}, in place. */
    public void transformEq(Matrix4d m)
    {
        // Computed into a fresh box first, because the corners are read from the fields being
        // replaced.
        AABox b = transform(m);
        minX = b.minX;
        minY = b.minY;
        minZ = b.minZ;
        maxX = b.maxX;
        maxY = b.maxY;
        maxZ = b.maxZ;
    }
}
