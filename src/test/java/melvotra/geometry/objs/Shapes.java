/*
 * Shorthand helpers shared by the tests: points, transforms built from a turn, a scale and a move,
 * regions that classify boxes by Containment, box-shaped hulls, a collector that records pick
 * hits, and two sample shapes. tri and squareWithHole build a new object on every call, so tests
 * can compare results with a fresh copy or hand one to an edit without sharing state.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.util.TaskProgress;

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
        // rotZ overwrites the whole matrix, so it must come before the scale and translation. The
        // result maps (x, y, z) to s * (x cos a - y sin a, x sin a + y cos a, z) + (dx, dy, dz);
        // for example, xform(90, 2, 0, 0, 1) sends (x, y, 0) to (-2y, 2x, 1).
        m.rotZ(Math.toRadians(degrees));
        m.setScale(s);
        m.setTranslation(new Vector3d(dx, dy, dz));
        return new MatrixXform(m);
    }
    
    /** A region that holds what lies within r. */
    static ITest<AABox> region(AABox r)
    {
        // OUTSIDE when b is apart from r along any axis, INSIDE when b lies wholly within r, and
        // INTERSECTS otherwise. Boxes that only touch are not OUTSIDE, because the comparisons are
        // strict.
        return b -> b.minX > r.maxX || b.minY > r.maxY || b.minZ > r.maxZ
                || b.maxX < r.minX || b.maxY < r.minY || b.maxZ < r.minZ ? Containment.OUTSIDE
                : b.minX >= r.minX && b.minY >= r.minY && b.minZ >= r.minZ
                && b.maxX <= r.maxX && b.maxY <= r.maxY && b.maxZ <= r.maxZ ? Containment.INSIDE
                : Containment.INTERSECTS;
    }
    
    /** The hull of the box from min to max. */
    static ConvexHull hull(Point3d min, Point3d max)
    {
        Plane3d[] planes = new Plane3d[6];
        for(int i = 0; i < 3; i++)
        {
            Vector3d n = new Vector3d(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0);
            // For each axis, one plane through max with the normal facing +axis and one through
            // min facing -axis, in the order +X, -X, +Y, -Y, +Z, -Z.
            planes[2 * i] = new Plane3d(n, max);
            Vector3d neg = new Vector3d(n);
            neg.negate();
            planes[2 * i + 1] = new Plane3d(neg, min);
        }
        return new ConvexHull(planes);
    }
    
    /** Records the hits of a pick. */
    static class Hits implements IIsectCollector
    {
        /**
         * The three lists run in parallel: index i of each describes the same hit.
         */
        final List<Point3d> points = new ArrayList<Point3d>();
        final List<GeomType> types = new ArrayList<GeomType>();
        final List<IPrimitive> prims = new ArrayList<IPrimitive>();
        
        @Override
        public void add(Object owner, Point3d isect, GeomType type, IPrimitive prim)
        {
            points.add(isect);
            types.add(type);
            prims.add(prim);
        }
        
        @Override
        public void addInfinite(Object owner, Point3d isect, GeomType type, IPrimitive prim)
        {
            // Hits from infinite geometry are recorded just like ordinary ones.
            add(owner, isect, type, prim);
        }
        
        @Override
        public TaskProgress getProgress()
        {
            // No progress is tracked for these picks.
            return null;
        }
    }
    
    static double[] corners(AABox b)
    {
        // Min corner first, then max, so assertArrayEquals compares all six bounds at once.
        return new double[] {b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ};
    }
    
    static MatrixXform diag(double x, double y, double z)
    {
        // A scale along each axis with no move; a 0 collapses that axis.
        return new MatrixXform(new Matrix4d(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1));
    }
    
    /** The unit right triangle in the XY plane. */
    static Triangle tri()
    {
        // Wound counterclockwise seen from +Z.
        return new Triangle(p(0, 0, 0), p(1, 0, 0), p(0, 1, 0));
    }
    
    /** A 4 by 4 square with a 2 by 2 square hole in its middle, in the XY plane. */
    static IPolygon squareWithHole()
    {
        // The outer loop comes first and the hole second, both listed counterclockwise seen from
        // +Z; the solid area is 16 - 4 = 12.
        return GeomUtil.newPoly(new Point3d[][] {
            {p(0, 0, 0), p(4, 0, 0), p(4, 4, 0), p(0, 4, 0)},
            {p(1, 1, 0), p(3, 1, 0), p(3, 3, 0), p(1, 3, 0)}});
    }
}
