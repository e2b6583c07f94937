package melvotra.geometry.objs;

import javax.vecmath.Point3d;

/** Shares equal points between geometries, supplied by the caller. */
public interface IPointOptimizer
{
    /** An equal point already in use, or p itself. */
    public Point3d getExisting(Point3d p);
}
