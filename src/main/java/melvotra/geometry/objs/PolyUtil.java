/*
 * Polygon operations written only against IPolygon's loop accessors and getPlane, so any polygon
 * class can hand its work here. getLoops copies the loops into new arrays that most helpers walk,
 * and getAllVerts with getLoopOffsets gives the flat layout that newPoly(coords, verts) reads
 * back. pickPoints finds where a segment meets the plane, then asks the polygon's own classify.
 * Vertex handles build a new polygon on every drag step from the unchanged original.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * Static helpers for polygons, in the layout of {@link IPolygon}: the first loop is the outer
 * boundary, the others holes.
 */
public class PolyUtil
{
    /** How far from the face a pick point may lie. */
    private static final double PICK_EPS = 1e-9;
    
    /**
     * The array is passed on, not copied, so later changes to it show in the polygon.
     */
    public static IPolygon newPoly(Point3d[][] loops)
    {
        return new Polygon(loops);
    }
    
    public static IPolygon newPoly(Point3d[] verts)
    {
        return newPoly(new Point3d[][] {verts});
    }
    
    /** @param coords the vertices of all loops, one loop after another
     * @param verts the index in coords where each loop starts, then the number of coords used
     * @see #getLoopOffsets(IPolygon, boolean)
     */
    public static IPolygon newPoly(Point3d[] coords, int[] verts)
    {
        // verts {0, 4, 7} over 7 coords gives loops of 4 and 3 points; verts needs at least one
        // entry, or the array size goes negative.
        Point3d[][] loops = new Point3d[verts.length - 1][];
        for(int i = 0; i < loops.length; i++)
            loops[i] = Arrays.copyOfRange(coords, verts[i], verts[i + 1]);
        return newPoly(loops);
    }
    
    /** Same loops, with equal points in the same order. */
    public static boolean polysEqual(IPolygon poly, IPolygon other)
    {
        // Points compare by coordinates and the polygons' classes are ignored; the same loop begun
        // at another vertex or run the other way is not equal.
        return Arrays.deepEquals(getLoops(poly, false), getLoops(other, false));
    }
    
    /** Adds a LineSeg for each edge of every loop, each loop closed. */
    public static void getBoundary(List<ICurve> out, IPolygon poly)
    {
        for(Point3d[] loop : getLoops(poly, false))
            for(int i = 0; i < loop.length; i++)
                out.add(new LineSeg(loop[i], loop[(i + 1) % loop.length]));
    }
    
    /** @param closed whether each loop ends with its first point again */
    public static Point3d[][] getLoops(IPolygon poly, boolean closed)
    {
        Point3d[][] loops = new Point3d[poly.getNumLoops()][];
        for(int l = 0; l < loops.length; l++)
        {
            int n = poly.getNumPoints(l);
            // When closed, i % n wraps the extra last index to point 0, so 4 points give 5
            // entries; a loop with no points then throws ArithmeticException.
            loops[l] = new Point3d[closed ? n + 1 : n];
            for(int i = 0; i < loops[l].length; i++)
                loops[l][i] = poly.getPoint(l, i % n);
        }
        return loops;
    }
    
    /** The points of all loops, one loop after another.
     * @param closed whether each loop ends with its first point again */
    public static Point3d[] getAllVerts(IPolygon poly, boolean closed)
    {
        List<Point3d> out = new ArrayList<Point3d>();
        for(Point3d[] loop : getLoops(poly, closed))
            out.addAll(Arrays.asList(loop));
        return out.toArray(new Point3d[out.size()]);
    }
    
    /** The index in {@link #getAllVerts(IPolygon, boolean)} where each loop starts, then the
     * number of all points.
     * @param closed whether each loop ends with its first point again */
    public static int[] getLoopOffsets(IPolygon poly, boolean closed)
    {
        int[] out = new int[poly.getNumLoops() + 1];
        for(int l = 0; l < poly.getNumLoops(); l++)
            out[l + 1] = out[l] + poly.getNumPoints(l) + (closed ? 1 : 0);
        return out;
    }
    
    /** The point in 2D coordinates of a plane with normal n: the largest axis of n is dropped,
     * so that a loop counterclockwise about n stays counterclockwise. */
    static double[] to2d(Point3d p, Vector3d n)
    {
        // (y, z), (z, x) and (x, y) are right-handed about +x, +y and +z, and negating the second
        // coordinate mirrors them for a negative normal. Ties prefer x, then y: n = (0, 0, -1)
        // gives (x, -y).
        double ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
        if(ax >= ay && ax >= az)
            return new double[] {p.y, (n.x < 0 ? -p.z : p.z)};
        if(ay >= az)
            return new double[] {p.z, (n.y < 0 ? -p.x : p.x)};
        return new double[] {p.x, (n.z < 0 ? -p.y : p.y)};
    }
    
    /** ON_BOUNDARY within eps of an edge, INSIDE within the outer loop and no hole, else
     * OUTSIDE, also when p lies more than eps off the plane. */
    public static IFace.PointClassify classify(IPolygon poly, Point3d p, double eps)
    {
        Plane3d plane = poly.getPlane();
        // Off-plane points are rejected first, so the 2D test below only sees points in the plane.
        if(Math.abs(plane.distance(p)) > eps)
            return IFace.PointClassify.OUTSIDE;
        double[] q = to2d(p, plane.normal);
        boolean inside = false;
        for(Point3d[] loop : getLoops(poly, false))
        {
            for(int i = 0; i < loop.length; i++)
            {
                Point3d a = loop[i], b = loop[(i + 1) % loop.length];
                // This returns before the count is done, so a point on any edge, hole edges
                // included, is ON_BOUNDARY.
                if(new LineSeg(a, b).project(p, eps).distance(p) <= eps)
                    return IFace.PointClassify.ON_BOUNDARY;
                // Even-odd crossings of a ray towards +x, over all loops.
                double[] a2 = to2d(a, plane.normal), b2 = to2d(b, plane.normal);
                // One end must be strictly above q and the other not, so a vertex on the ray's
                // line counts once and horizontal edges never count, which keeps the divisor
                // nonzero. For the unit square and q = (0.5, 0.5) only the right edge, at x = 1,
                // toggles.
                if((a2[1] > q[1]) != (b2[1] > q[1]) &&
                        q[0] < a2[0] + (q[1] - a2[1]) * (b2[0] - a2[0]) / (b2[1] - a2[1]))
                    inside = !inside;
            }
        }
        // A point in a hole crosses both the hole and the outer loop, so its count is even and it
        // is OUTSIDE.
        return inside ? IFace.PointClassify.INSIDE : IFace.PointClassify.OUTSIDE;
    }
    
    /** Whether the filter takes FACE and some of the face lies in the hull. */
    public static boolean intersectsBox(Object owner, IPolygon poly, IIsectFilter geomSet, ConvexHull hull)
    {
        if(!geomSet.accept(GeomType.FACE))
            return false;
        for(Triangle t : GeomUtil.getTriangles(0, poly))
            if(!hull.clip(Arrays.asList(t.p1, t.p2, t.p3)).isEmpty())
                return true;
        return false;
    }
    
    /** Adds a FACE hit where the ray from rayStart to rayEnd meets the face, when the filter
     * takes FACE and the region does not leave out the face's box. */
    public static void pickPoints(IPolygon poly, IIsectCollector collector, IIsectFilter geomSet,
            Object owner, Point3d rayStart, Point3d rayEnd, Vector3d rayDir, ITest<AABox> region)
    {
        // The box test is the cheap rejection; INSIDE and INTERSECTS both go on to the exact test.
        if(!geomSet.accept(GeomType.FACE) ||
                region.test(poly.getBoundingBox(new AABox())) == Containment.OUTSIDE)
            return;
        Plane3d plane = poly.getPlane();
        double d0 = plane.distance(rayStart), d1 = plane.distance(rayEnd);
        // Equal distances mean the segment runs parallel to the plane, and the division below
        // would be by zero.
        if(d0 == d1)
            return;
        // t is where the distance, linear along the segment, reaches zero: d0 = 2 and d1 = -2 give
        // t = 0.5; outside 0 to 1 the plane lies beyond an end.
        double t = d0 / (d0 - d1);
        if(t < 0 || t > 1)
            return;
        Point3d p = new Point3d();
        p.interpolate(rayStart, rayEnd, t);
        // For Polygon this call comes back to classify here, with the tight PICK_EPS.
        if(poly.classify(p, PICK_EPS).positive)
            collector.add(owner, p, GeomType.FACE, poly);
    }
    
    /** A handle for each vertex, which drags that vertex. */
    public static Collection<? extends IHandle> generateManipHandles(IPolygon poly)
    {
        List<IHandle> out = new ArrayList<IHandle>();
        for(int l = 0; l < poly.getNumLoops(); l++)
            for(int i = 0; i < poly.getNumPoints(l); i++)
                out.add(new VertexHandle(poly, l, i));
        return out;
    }
    
    /** Moves one vertex by the drag, from the point where the drag began. */
    private static class VertexHandle implements IHandle
    {
        private final IPolygon poly;
        private final int loop, index;
        /**
         * Set by begin; modify reads it, so begin must run first.
         */
        private Point3d grab;
        /**
         * The latest modify's polygon, or poly until one runs; end returns it.
         */
        private IPolygon result;
        
        VertexHandle(IPolygon poly, int loop, int index)
        {
            this.poly = poly;
            this.loop = loop;
            this.index = index;
        }
        
        @Override
        public IGeom getGeom()
        {
            return new Point(poly.getPoint(loop, index));
        }
        
        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter()
        {
            return new Pair<SnapMode, IIsectFilter>(SnapMode.GEOMETRY, type -> true);
        }
        
        @Override
        public ISnapConstraint getConstraint(Point3d snapPoint)
        {
            return null;
        }
        
        @Override
        public void begin(Point3d point, ISnapConstraint constraint)
        {
            grab = new Point3d(point);
            result = poly;
        }
        
        @Override
        public Object modify(Point3d point)
        {
            // Each step restarts from poly, not result, and adds the whole offset from grab:
            // vertex (1, 0, 0) grabbed at (1.2, 0, 0) and dragged to (3, 1, 0) lands at (2.8, 1,
            // 0).
            Point3d[][] loops = getLoops(poly, false);
            Point3d p = new Point3d(loops[loop][index]);
            p.add(point);
            p.sub(grab);
            loops[loop][index] = p;
            // A Triangle stays a Triangle of its first three points; any other polygon comes back
            // as a Polygon.
            result = poly instanceof Triangle ? new Triangle(loops[0][0], loops[0][1], loops[0][2]) : newPoly(loops);
            return result;
        }
        
        @Override
        public Object end()
        {
            return result;
        }
    }
}
