/*
 * Tests points, segments and polygons against the intersection of half-spaces, each a Plane3d
 * whose normal points outward. contains checks every signed distance, the segment clip narrows a
 * parameter interval one plane at a time, and the polygon clip cuts the polygon against each plane
 * in turn. The planes array is held as given, not copied.
 */
package melvotra.geometry;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * The region inside a set of planes, such as a selection box or a frustum. Each normal points out
 * of the region; a point on a plane counts as inside.
 */
public class ConvexHull
{
    public final Plane3d[] planes;
    
    public ConvexHull(Plane3d... planes)
    {
        this.planes = planes;
    }
    
    /** The hull mapped by the matrix, which must be invertible. */
    public ConvexHull transform(Matrix4d m)
    {
        Plane3d[] out = new Plane3d[planes.length];
        for(int i = 0; i < planes.length; i++)
            out[i] = planes[i].transform(m);
        return new ConvexHull(out);
    }
    
    public boolean contains(Point3d p)
    {
        // A hull with no planes contains every point.
        for(Plane3d pl : planes)
            if(pl.distance(p) > 0)
                return false;
        return true;
    }
    
    /** The part of the segment from a to b that lies inside, as two new points, or null when none
     * does. */
    public Point3d[] clip(Point3d a, Point3d b)
    {
        double t0 = 0, t1 = 1;
        for(Plane3d pl : planes)
        {
            double da = pl.distance(a), db = pl.distance(b);
            // Both ends outside one plane means no part can be inside, since the region is convex.
            if(da > 0 && db > 0)
                return null;
            if(da > 0)
                t0 = Math.max(t0, da / (da - db));
            else if(db > 0)
                t1 = Math.min(t1, da / (da - db));
        }
        // The segment would enter through one plane only after leaving through another, so it
        // misses the region.
        if(t0 > t1)
            return null;
        Point3d p0 = new Point3d(), p1 = new Point3d();
        p0.interpolate(a, b, t0);
        p1.interpolate(a, b, t1);
        return new Point3d[] {p0, p1};
    }
    
    /** The part of a convex polygon that lies inside; empty when none does. */
    public List<Point3d> clip(List<Point3d> poly)
    {
        for(Plane3d pl : planes)
        {
            List<Point3d> out = new ArrayList<Point3d>();
            for(int i = 0; i < poly.size(); i++)
            {
                Point3d a = poly.get(i), b = poly.get((i + 1) % poly.size());
                double da = pl.distance(a), db = pl.distance(b);
                // Keeps each edge's inside start vertex and adds the crossing point when the edge
                // changes side.
                if(da <= 0)
                    out.add(a);
                if((da > 0) != (db > 0))
                {
                    Point3d p = new Point3d();
                    p.interpolate(a, b, da / (da - db));
                    out.add(p);
                }
            }
            // Each plane's output is the next plane's input; once empty, it stays empty.
            poly = out;
        }
        return poly;
    }
}
