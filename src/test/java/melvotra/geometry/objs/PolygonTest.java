/*
 * Tests polygons made by GeomUtil.newPoly. It covers how loops are laid out in one flat vertex
 * array and rebuilt from it, and when two polygons count as equal. It also covers the IPolygon
 * members a Triangle has too, boundary edges and face outlines, point classification, and
 * triangulation. assertCovers checks a triangulation in three ways: the triangles' areas sum to
 * the face's area, each triangle faces the same way as the face, and each centroid lies strictly
 * inside, which catches triangles falling into holes or notches.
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
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IFace.PointClassify;
import melvotra.util.Pair;

class PolygonTest
{
    /**
     * A 2 by 2 square with its upper-right 1 by 1 corner cut away, so its area is 3 and it has a
     * reflex vertex at (1, 1, 0).
     */
    private static final IPolygon L_SHAPE = GeomUtil.newPoly(new Point3d[] {
        p(0, 0, 0), p(2, 0, 0), p(2, 1, 0), p(1, 1, 0), p(1, 2, 0), p(0, 2, 0)});
    
    @Test
    void newPolyFormsAndLayout()
    {
        IPolygon holed = squareWithHole();
        assertEquals(2, holed.getNumLoops());
        // Each loop's start index in the flat array, followed by the total count: loops of 4 and 4
        // give 0, 4, 8.
        assertArrayEquals(new int[] {0, 4, 8}, GeomUtil.getLoopOffsets(holed));
        assertEquals(p(3, 1, 0), GeomUtil.getAllVerts(holed)[5]);
        // Flat vertices plus offsets are enough to rebuild an equal polygon.
        IPolygon again = GeomUtil.newPoly(GeomUtil.getAllVerts(holed), GeomUtil.getLoopOffsets(holed));
        assertTrue(GeomUtil.polysEqual(holed, again));
        assertArrayEquals(GeomUtil.getLoops(holed), GeomUtil.getLoops(again));
        assertTrue(GeomUtil.polysEqual(tri(), GeomUtil.newPoly(GeomUtil.getAllVerts(tri()))));
        // The same three vertices started from a different one do not count as equal, so
        // polysEqual also compares where a loop starts.
        assertFalse(GeomUtil.polysEqual(tri(), GeomUtil.newPoly(new Point3d[] {p(1, 0, 0), p(0, 1, 0), p(0, 0, 0)})));
        // The outer loop alone is not equal to the polygon with its hole.
        assertFalse(GeomUtil.polysEqual(holed, GeomUtil.newPoly(GeomUtil.getLoops(holed)[0])));
    }
    
    @Test
    void polygonMembersAsTriangleHasThem()
    {
        IPolygon holed = squareWithHole();
        AABox b = holed.getBoundingBox(new AABox());
        assertEquals(4, b.maxX);
        assertEquals(new Vector3d(0, 0, 1), holed.getNormal());
        assertEquals(0, holed.getPlane().distance(p(7, 7, 0)));
        assertSame(holed, ((IPlanarFace) holed).toPoly(0));
        // project drops onto the plane even where that lands in the hole: (2, 2, 5) goes to (2, 2,
        // 0).
        assertEquals(p(2, 2, 0), holed.project(p(2, 2, 5)));
        assertSame(IDOF.FREE, holed.getDOF());
        IPolygon moved = holed.transform(xform(90, 1, 0, 0, 1).toMatrix(false));
        // Turning 90 degrees about Z and raising by 1 sends hole vertex (3, 1, 0) to (-1, 3, 1).
        assertTrue(moved.getPoint(1, 1).epsilonEquals(p(-1, 3, 1), 1e-12));
        assertSame(holed, holed.optimize(q -> q));
        Point3d origin = new Point3d();
        IPolygon shared = holed.optimize(q -> q.equals(origin) ? origin : q);
        // (0, 0, 0) is the outer loop's first vertex, so after optimize that slot holds the shared
        // origin object.
        assertSame(origin, shared.getPoint(0, 0));
        // Collinear points still yield a plane object.
        assertNotNull(GeomUtil.newPoly(new Point3d[] {p(0, 0, 0), p(1, 1, 1), p(2, 2, 2)}).getPlane());
    }
    
    @Test
    void boundaryAndFaceOutlines()
    {
        List<ICurve> ring = new ArrayList<ICurve>();
        GeomUtil.getBoundary(ring, squareWithHole());
        // One LineSeg per edge: 4 for the outer loop and 4 for the hole.
        assertEquals(8, ring.size());
        for(int i = 0; i < 8; i++)
            assertSame(((LineSeg) ring.get(i)).p1, ((LineSeg) ring.get(i % 4 == 3 ? i - 3 : i + 1)).p0);
        
        List<Pair<ICurve, Integer>> outlines = GeomUtil.getFaceOutlines(
                GeomUtil.group(tri(), squareWithHole(), new Sphere(p(0, 0, 0), 1)));
        // 3 triangle edges plus 8 polygon edges make 11; the sphere adds none. The second value of
        // each pair is the loop index.
        assertEquals(11, outlines.size());
        assertEquals(0, outlines.get(2).second);
        assertEquals(1, outlines.get(10).second);
        // The last outline is the hole's closing edge, which starts at its last vertex, (1, 3, 0).
        assertEquals(p(1, 3, 0), ((LineSeg) outlines.get(10).first).p0);
    }
    
    @Test
    void classifyInsideBoundaryHoleAndOffPlane()
    {
        assertEquals(PointClassify.INSIDE, tri().classify(p(0.2, 0.2, 0), 1e-9));
        // (0.5, 0.5) lies on the hypotenuse.
        assertEquals(PointClassify.ON_BOUNDARY, tri().classify(p(0.5, 0.5, 0), 1e-9));
        assertEquals(PointClassify.OUTSIDE, tri().classify(p(0.8, 0.8, 0), 1e-9));
        IPolygon holed = squareWithHole();
        assertEquals(PointClassify.INSIDE, holed.classify(p(0.5, 2, 0), 1e-9));
        assertEquals(PointClassify.ON_BOUNDARY, holed.classify(p(4, 2, 0), 1e-9));
        // A point 1e-10 off the plane, which is within the 1e-9 tolerance, still sits on the
        // hole's edge at x = 3.
        assertEquals(PointClassify.ON_BOUNDARY, holed.classify(p(3, 2, 1e-10), 1e-9));
        assertEquals(PointClassify.OUTSIDE, holed.classify(p(2, 2, 0), 1e-9));
        assertEquals(PointClassify.OUTSIDE, holed.classify(p(5, 2, 0), 1e-9));
        // A point over the solid band but 0.1 off the plane is OUTSIDE.
        assertEquals(PointClassify.OUTSIDE, holed.classify(p(0.5, 2, 0.1), 1e-9));
    }
    
    /** The triangles' areas add up to the face's and each lies in the face. */
    private static void assertCovers(IPolygon face, double area, List<Triangle> tris)
    {
        double sum = 0;
        for(Triangle t : tris)
        {
            Vector3d n = new Vector3d();
            // The cross product of two edges has a length of twice the triangle's area, and it
            // points along the face normal when the winding matches.
            n.cross(Util3D.vector(t.p1, t.p2), Util3D.vector(t.p1, t.p3));
            assertTrue(n.dot(face.getNormal()) > 0, "same facing as the face");
            sum += n.length() / 2;
            Point3d mid = new Point3d(t.p1);
            mid.add(t.p2);
            mid.add(t.p3);
            mid.scale(1 / 3.0);
            // INSIDE, not ON_BOUNDARY, because the centroid of a triangle that has area never lies
            // on its own edge.
            assertEquals(PointClassify.INSIDE, face.classify(mid, 1e-9));
        }
        assertEquals(area, sum, 1e-9);
    }
    
    @Test
    void trianglesCoverTheFace()
    {
        assertCovers(tri(), 0.5, GeomUtil.getTriangles(0, tri()));
        IPolygon pentagon = GeomUtil.newPoly(new Point3d[] {
            p(0, 0, 0), p(2, 0, 0), p(3, 1, 0), p(1, 3, 0), p(-1, 1, 0)});
        // By the shoelace formula over the five vertices: 0 + 2 + 8 + 4 + 0 = 14, which halves to
        // an area of 7.
        assertCovers(pentagon, 7, GeomUtil.getTriangles(0, pentagon));
        assertCovers(L_SHAPE, 3, GeomUtil.getTriangles(0, L_SHAPE));
        IPolygon holed = squareWithHole();
        // The 4 by 4 square minus the 2 by 2 hole: 16 - 4 = 12.
        assertCovers(holed, 12, GeomUtil.convertToTriangles(0, holed));
        // Two holes side by side, the loops given in either turning sense.
        IPolygon twoHoles = GeomUtil.newPoly(new Point3d[][] {
            {p(0, 0, 0), p(0, 3, 0), p(5, 3, 0), p(5, 0, 0)},
            {p(1, 1, 0), p(2, 1, 0), p(2, 2, 0), p(1, 2, 0)},
            {p(3, 1, 0), p(3, 2, 0), p(4, 2, 0), p(4, 1, 0)}});
        // 5 by 3 minus two 1 by 1 holes: 15 - 2 = 13.
        assertCovers(twoHoles, 13, GeomUtil.getTriangles(0, twoHoles));
        
        List<Triangle> all = GeomUtil.convertToTriangles(0, GeomUtil.group(L_SHAPE,
                new TransformedGeom(xform(0, 2, 0, 0, 5), holed)));
        // The six L_SHAPE vertices, with no holes, give the first 4 triangles in group order. The
        // rest belong to the scaled copy of holed: scaled by 2 its area is 4 * 12 = 48, and it is
        // raised to z = 5.
        assertCovers(L_SHAPE, 3, all.subList(0, 4));
        assertCovers(holed.transform(xform(0, 2, 0, 0, 5).toMatrix(false)), 48, all.subList(4, all.size()));
    }
}
