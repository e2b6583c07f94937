/*
 * Tests ray picking, hull selection and region search over faces, points, curves, groups and
 * transformed geometry. pick sends a ray straight down through (x, y) and records each hit in
 * Shapes.Hits, with its point, GeomType and primitive. A filter can drop hits by GeomType, and a
 * region limits where hits count. Faces report FACE hits on their plane, while points and curves
 * report VERTEX or EDGE hits near the ray and inside the region. intersectsBox tests a ConvexHull
 * against each shape, and find and getAll report each primitive with a Containment against a
 * region.
 */
package melvotra.geometry.objs;

import static melvotra.geometry.objs.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.CatmullRomSpline.Type;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

class PickTest
{
    private static final IIsectFilter ALL = type -> true;
    /**
     * A box far larger than any shape here, so the region never rules a hit out.
     */
    private static final ITest<AABox> EVERYWHERE = region(new AABox(-100, -100, -100, 100, 100, 100));
    
    /** Picks g with a ray straight down through (x, y). */
    private static Hits pick(IGeom g, double x, double y, IIsectFilter filter, ITest<AABox> region)
    {
        Hits hits = new Hits();
        // The ray runs from z = 10 to z = -10, which spans every shape used here. The owner string
        // is passed along, but Hits ignores it.
        g.pickPoints(hits, filter, "owner", p(x, y, 10), p(x, y, -10), new Vector3d(0, 0, -1), region);
        return hits;
    }
    
    @Test
    void rayMeetsFaces()
    {
        Hits hits = pick(tri(), 0.25, 0.5, ALL, EVERYWHERE);
        assertEquals(List.of(p(0.25, 0.5, 0)), hits.points);
        assertEquals(List.of(GeomType.FACE), hits.types);
        // 0.8 + 0.8 > 1, so (0.8, 0.8) is past the hypotenuse.
        assertTrue(pick(tri(), 0.8, 0.8, ALL, EVERYWHERE).points.isEmpty());
        // A filter that refuses FACE drops the triangle's only kind of hit.
        assertTrue(pick(tri(), 0.25, 0.5, type -> type != GeomType.FACE, EVERYWHERE).points.isEmpty());
        // The ray does hit the face, but the hit lies outside this region, so it is dropped.
        assertTrue(pick(tri(), 0.25, 0.5, ALL, region(new AABox(5, 5, -1, 6, 6, 1))).points.isEmpty());
        // (0.5, 2) lies in the solid band left of the hole, and (2, 2) lies in the hole.
        assertEquals(List.of(p(0.5, 2, 0)), pick(squareWithHole(), 0.5, 2, ALL, EVERYWHERE).points);
        assertTrue(pick(squareWithHole(), 2, 2, ALL, EVERYWHERE).points.isEmpty());
        // A sphere gives no hits, even for a ray through its center.
        assertTrue(pick(new Sphere(p(0, 0, 0), 1), 0, 0, ALL, EVERYWHERE).points.isEmpty());
    }
    
    @Test
    void pointsAndCurvesInTheRegion()
    {
        // A small box around (1, 0, 0). For points and curves the region decides whether a hit
        // counts.
        ITest<AABox> near = region(new AABox(0.9, -0.1, -0.1, 1.1, 0.1, 0.1));
        Hits hits = pick(new Point(p(1, 0, 0)), 1, 0, ALL, near);
        assertEquals(List.of(GeomType.VERTEX), hits.types);
        assertTrue(pick(new Point(p(2, 0, 0)), 2, 0, ALL, near).points.isEmpty());
        
        // The ray at y = 0.05 passes beside the segment, yet the reported point lies on the
        // segment at (1, 0, 0).
        hits = pick(new LineSeg(p(0, 0, 0), p(2, 0, 0)), 1, 0.05, ALL, near);
        assertEquals(List.of(GeomType.EDGE), hits.types);
        assertTrue(hits.points.get(0).epsilonEquals(p(1, 0, 0), 1e-12));
        assertTrue(pick(new LineSeg(p(0, 0, 0), p(2, 0, 0)), 1, 0.05, type -> type == GeomType.FACE, near).points.isEmpty());
        // The segment at y = 1 lies wholly outside near, so it gives no hit.
        assertTrue(pick(new LineSeg(p(0, 1, 0), p(2, 1, 0)), 1, 0.05, ALL, near).points.isEmpty());
        
        List<Point3d> pts = List.of(p(-1, 1, 0), p(0, 0, 0), p(1, 0, 0), p(2, 1, 0));
        ICurve spline = new CatmullRomSpline(Type.CENTRIPETAL, pts.get(0), pts.get(1), pts.get(2), pts.get(3));
        ICurve path = GeomUtil.generatePathCatmullRom(pts, false, Type.UNIFORM);
        for(ICurve c : List.of(spline, path))
        {
            // A ray through a point known to be on the curve must report an EDGE hit there, within
            // 1e-6.
            Point3d on = c.project(p(0.5, 0, 0), 1e-9);
            hits = pick(c, on.x, on.y, ALL, EVERYWHERE);
            assertEquals(List.of(GeomType.EDGE), hits.types);
            assertTrue(hits.points.get(0).epsilonEquals(on, 1e-6));
            assertTrue(pick(c, on.x, on.y, ALL, region(new AABox(5, 5, 5, 6, 6, 6))).points.isEmpty());
        }
    }
    
    @Test
    void groupsAndTransformsReportOuterHits()
    {
        // The second triangle is scaled by 2 and raised to z = 1. The third is scaled by diag(1,
        // 1, 0) and gives no hit here.
        IGeom g = GeomUtil.group(tri(), new TransformedGeom(xform(0, 2, 0, 0, 1), tri()),
                new TransformedGeom(diag(1, 1, 0), tri()));
        Hits hits = pick(g, 0.25, 0.5, ALL, EVERYWHERE);
        assertEquals(List.of(p(0.25, 0.5, 0), p(0.25, 0.5, 1)), hits.points);
        // The reported primitive is in outer coordinates: (1, 0, 0) scaled by 2 and raised by 1 is
        // (2, 0, 1).
        assertEquals(p(2, 0, 1), ((Triangle) hits.prims.get(1)).p2);
        // Only the moved triangle reaches (1.5, 0.2), and only a region around it there.
        hits = pick(g, 1.5, 0.2, ALL, region(new AABox(-1, -1, 0.5, 3, 3, 1.5)));
        assertEquals(List.of(p(1.5, 0.2, 1)), hits.points);
    }
    
    @Test
    void hullSelection()
    {
        // The hull spans (0.5, 0.5) to (2, 2) in XY, so its corner touches the hypotenuse x + y =
        // 1 at (0.5, 0.5).
        ConvexHull hull = hull(p(0.5, 0.5, -1), p(2, 2, 1));
        assertTrue(tri().intersectsBox(null, ALL, hull));
        // A filter that refuses every type turns off selection.
        assertFalse(tri().intersectsBox(null, type -> false, hull));
        // Moved to (0.6, 0.6), the corner has x + y = 1.2 > 1 and misses the triangle.
        assertFalse(tri().intersectsBox(null, ALL, hull(p(0.6, 0.6, -1), p(2, 2, 1))));
        // A small hull in the solid band is selected; one inside the hole, from 1.5 to 2.5, is
        // not.
        assertTrue(squareWithHole().intersectsBox(null, ALL, hull(p(0.2, 0.2, -1), p(0.3, 0.3, 1))));
        assertFalse(squareWithHole().intersectsBox(null, ALL, hull(p(1.5, 1.5, -1), p(2.5, 2.5, 1))));
        assertTrue(new Point(p(1, 1, 0)).intersectsBox(null, ALL, hull));
        assertFalse(new Point(p(0, 0, 0)).intersectsBox(null, ALL, hull));
        assertTrue(new LineSeg(p(0, 1, 0), p(3, 1, 0)).intersectsBox(null, ALL, hull));
        assertFalse(new LineSeg(p(0, 3, 0), p(3, 3, 0)).intersectsBox(null, ALL, hull));
        // The arc runs from (0, 0.4, 0) to (0.4, 0, 0). The assertions show it stays short of
        // (0.5, 0.5) but reaches the hull from (0.2, 0.2).
        ICurve arc = new CatmullRomSpline(Type.CHORDAL, p(0, 0, 0), p(0, 0.4, 0), p(0.4, 0, 0), p(0, 0, 0));
        assertFalse(arc.intersectsBox(null, ALL, hull));
        assertTrue(arc.intersectsBox(null, ALL, hull(p(0.2, 0.2, -1), p(2, 2, 1))));
        
        // A group is selected when any member is; EmptyGeom adds nothing.
        assertTrue(GeomUtil.group(new Point(p(5, 5, 5)), tri()).intersectsBox(null, ALL, hull));
        assertFalse(GeomUtil.group(new Point(p(5, 5, 5)), EmptyGeom.INSTANCE).intersectsBox(null, ALL, hull));
        // A move by (5, 5, 0) takes the triangle out of the hull, and only a hull near (5, 5)
        // reaches it.
        IGeom moved = new TransformedGeom(xform(0, 1, 5, 5, 0), tri());
        assertFalse(moved.intersectsBox(null, ALL, hull));
        assertTrue(moved.intersectsBox(null, ALL, hull(p(5.1, 5.1, -1), p(6, 6, 1))));
    }
    
    @Test
    void findAndGetAll()
    {
        Point far = new Point(p(9, 9, 9));
        IGeom g = GeomUtil.group(new Point(p(1, 1, 1)), far, new LineSeg(p(0, 0, 0), p(3, 0, 0)),
                new TransformedGeom(xform(0, 1, 0, 0, 1), tri()));
        List<Object> found = new ArrayList<Object>();
        // Each result is recorded as its Containment plus the primitive's lowest z, so the output
        // shows both which primitive was found and how it met the region.
        IResult<IPrimitive> result = (prim, c) -> found.add(c + " " + prim.getBoundingBox(new AABox()).minZ);
        g.find(region(new AABox(-1, -1, -1, 2, 2, 2)), result);
        // Reports come in group order. Point (1, 1, 1) is INSIDE; the far point is left out; the
        // line reaches x = 3, past 2, so it INTERSECTS; the raised triangle, at z = 1, is INSIDE.
        assertEquals(List.of("INSIDE 1.0", "INTERSECTS 0.0", "INSIDE 1.0"), found);
        found.clear();
        g.find(region(new AABox(-1, -1, -1, 2, 2, 0.5)), result);
        // A top at z = 0.5 leaves out the point and the triangle at z = 1, and the line at z = 0
        // still crosses.
        assertEquals(List.of("INTERSECTS 0.0"), found);
        found.clear();
        g.getAll(result);
        // getAll reports every primitive as INSIDE, including the far point.
        assertEquals(List.of("INSIDE 1.0", "INSIDE 9.0", "INSIDE 0.0", "INSIDE 1.0"), found);
        found.clear();
        EmptyGeom.INSTANCE.getAll(result);
        EmptyGeom.INSTANCE.find(region(new AABox()), result);
        assertEquals(List.of(), found);
    }
}
