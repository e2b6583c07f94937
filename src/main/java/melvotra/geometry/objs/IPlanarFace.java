/*
 * Exposes a flat face both as a polygon and as its supporting plane.
 */
package melvotra.geometry.objs;

import melvotra.geometry.Plane3d;

/** A face that lies in one plane. */
public interface IPlanarFace extends IFace
{
    /** The face as a polygon, within eps. */
    public IPolygon toPoly(double eps);
    
    public Plane3d getPlane();
}
