/*
 * Holds a plane as a point on it and a normal, with signed distance, projection and mapping by a
 * matrix. The normal is stored as given, so distances are true lengths only when the caller passes
 * a unit vector; ConvexHull depends only on their sign.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A plane through a point, with a unit normal. A zero normal gives a plane that leaves every point
 * where it is, at distance zero.
 */
public class Plane3d
{
    public final Vector3d normal;
    public final Point3d point;
    
    public Plane3d(Vector3d normal, Point3d point)
    {
        this.normal = normal;
        this.point = point;
    }
    
    /** The signed distance of p, positive on the side the normal points to. */
    public double distance(Point3d p)
    {
        // Normal (0,0,1), point (0,0,2) and p (1,1,5) give 3.
        return normal.dot(Util3D.vector(point, p));
    }
    
    /** The nearest point on the plane to p, as a new point. */
    public Point3d projectOntoPlane(Point3d p)
    {
        Point3d out = new Point3d(p);
        // Moves p back along the normal by its distance; with a unit normal this lands on the
        // plane.
        out.scaleAdd(-distance(p), normal, out);
        return out;
    }
    
    /** The plane mapped by the matrix, which must be invertible. */
    public Plane3d transform(Matrix4d m)
    {
        // Normals map by the inverse transpose.
        Matrix4d nm = new Matrix4d(m);
        nm.invert();
        nm.transpose();
        Vector3d n = Util3D.xform(nm, normal);
        // The inverse transpose also scales normals, so they are renormalized; eps 0 leaves a zero
        // normal as it is.
        Util3D.safeNormalize(n, 0);
        // The point takes the full matrix with its translation, while the normal went through the
        // vector overload, which drops translation.
        return new Plane3d(n, Util3D.xform(m, point));
    }
}
