/*
 * Returns new points and vectors and leaves inputs untouched, except safeNormalize, which works in
 * place. The polygon helpers compute a Newell normal and build a Plane3d from it.
 */
package melvotra.geometry;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Static helpers for points, vectors and polygons. */
public class Util3D
{
    /** The vector from one point to another. */
    public static Vector3d vector(Point3d from, Point3d to)
    {
        Vector3d v = new Vector3d();
        v.sub(to, from);
        return v;
    }
    
    /** Normalizes v and returns its former length, or returns 0 and leaves v as it is when its
     * length is eps or less. */
    public static double safeNormalize(Vector3d v, double eps)
    {
        double len = v.length();
        // 0 doubles as a flag: callers test for it to detect a degenerate vector.
        if(len <= eps)
            return 0;
        v.scale(1 / len);
        return len;
    }
    
    /** A new point, p moved by v. */
    public static Point3d add(Point3d p, Vector3d v)
    {
        Point3d out = new Point3d(p);
        out.add(v);
        return out;
    }
    
    /** A new point, p mapped by the matrix. */
    public static Point3d xform(Matrix4d m, Point3d p)
    {
        Point3d out = new Point3d();
        // Point transform applies the translation column too.
        m.transform(p, out);
        return out;
    }
    
    /** A new direction, v mapped by the matrix without its translation. */
    public static Vector3d xform(Matrix4d m, Vector3d v)
    {
        Vector3d out = new Vector3d();
        // Vector transform ignores translation: a shift of (0,0,10) leaves (1,0,0) unchanged.
        m.transform(v, out);
        return out;
    }
    
    /** The unit normal of a simple polygon, by Newell's method, or null when it has no area.
     * @param pts the points
     * @param start the index in pts of the polygon's first vertex; the polygon runs from there to
     *        the end of the list
     */
    public static Vector3d simplePolygonNormal(List<Point3d> pts, int start)
    {
        Vector3d n = new Vector3d();
        // count of zero or less skips the loop, so n stays zero and null is returned.
        int count = pts.size() - start;
        for(int i = 0; i < count; i++)
        {
            Point3d a = pts.get(start + i);
            // The modulo wraps the last vertex back to the first.
            Point3d b = pts.get(start + (i + 1) % count);
            // Triangle (0,0,0), (2,0,0), (0,2,0) sums to (0,0,4), twice its area, and normalizes
            // to (0,0,1); counterclockwise winding seen from +z gives +z.
            n.x += (a.y - b.y) * (a.z + b.z);
            n.y += (a.z - b.z) * (a.x + b.x);
            n.z += (a.x - b.x) * (a.y + b.y);
        }
        // The threshold applies to twice the area, so collinear or repeated points give null.
        if(safeNormalize(n, 1e-12) == 0)
            return null;
        return n;
    }
    
    /** The plane through a simple polygon's first vertex with its unit normal, or null when it
     * has no area.
     * @see #simplePolygonNormal(List, int) for the arguments
     */
    public static Plane3d simplePolygonPlane(List<Point3d> pts, int start)
    {
        Vector3d n = simplePolygonNormal(pts, start);
        if(n == null)
            return null;
        return new Plane3d(n, pts.get(start));
    }
}
