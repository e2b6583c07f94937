package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.transform.MatrixXform;

/** Shorthands for the tests. */
class Shapes
{
    static Point3d p(double x, double y, double z)
    {
        return new Point3d(x, y, z);
    }
    
    /** Scale s, then rotation about Z by degrees, then a move by (dx, dy, dz). */
    static MatrixXform xform(double degrees, double s, double dx, double dy, double dz)
    {
        Matrix4d m = new Matrix4d();
        m.rotZ(Math.toRadians(degrees));
        m.setScale(s);
        m.setTranslation(new Vector3d(dx, dy, dz));
        return new MatrixXform(m);
    }
    
    static MatrixXform diag(double x, double y, double z)
    {
        return new MatrixXform(new Matrix4d(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1));
    }
    
    /** The unit right triangle in the XY plane. */
    static Triangle tri()
    {
        return new Triangle(p(0, 0, 0), p(1, 0, 0), p(0, 1, 0));
    }
    
    /** A 4 by 4 square with a 2 by 2 square hole in its middle, in the XY plane. */
    static IPolygon squareWithHole()
    {
        return GeomUtil.newPoly(new Point3d[][] {
            {p(0, 0, 0), p(4, 0, 0), p(4, 4, 0), p(0, 4, 0)},
            {p(1, 1, 0), p(3, 1, 0), p(3, 3, 0), p(1, 3, 0)}});
    }
}
