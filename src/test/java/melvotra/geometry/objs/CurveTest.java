/*
 * Checks line segments, Catmull-Rom splines of every Type and paths built from them in two ways:
 * by flattening a curve into a chain of line segments at a tolerance, and by projecting points
 * onto the curve. assertSegments does both checks, and most tests call it. The other tests cover
 * how many pieces an open or closed path has, flattening through groups and transforms, bounding
 * boxes, transform, and optimize, which returns the same object when nothing changes. Every point
 * comes from Shapes.p, and the shared four-point PATH is used throughout.
 */
package melvotra.geometry.objs;

import static melvotra.geometry.objs.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.CatmullRomSpline.Type;

class CurveTest
{
    /**
     * A single spline over these four points runs only from PATH[1] to PATH[2]; a path built over
     * all four runs from PATH[0] to PATH[3].
     */
    private static final List<Point3d> PATH = List.of(p(0, 0, 0), p(1, 2, 0), p(4, 2, 1), p(5, 0, 0));
    
    /** The segments join end to end from start to end, and none strays more than stol. */
    private static List<LineSeg> assertSegments(ICurve c, Point3d start, Point3d end, double stol)
    {
        List<LineSeg> segs = GeomUtil.getLineSegs(stol, c);
        // Point3d.equals compares coordinates exactly, so the chain must start and end on the
        // control points with no rounding.
        assertEquals(start, segs.get(0).p0);
        assertEquals(end, segs.get(segs.size() - 1).p1);
        for(int i = 0; i < segs.size(); i++)
        {
            LineSeg s = segs.get(i);
            // The chain must have no gaps: each segment starts at exactly the point where the one
            // before it ended.
            if(i > 0)
                assertEquals(segs.get(i - 1).p1, s.p0);
            Point3d mid = new Point3d();
            mid.interpolate(s.p0, s.p1, 0.5);
            // The midpoint is tested because it is where a chord can leave the curve. Projection
            // gets a hundredth of stol, so its own error does not use up the margin.
            assertTrue(c.project(mid, stol / 100).distance(mid) <= stol);
        }
        return segs;
    }
    
    @Test
    void segmentsAndProjection()
    {
        LineSeg line = new LineSeg(p(0, 0, 0), p(2, 0, 0));
        assertEquals(1, assertSegments(line, line.p0, line.p1, 1e-3).size());
        // (1, 5, 0) drops straight onto the segment at (1, 0, 0); the point (7, 1, 0) on the next
        // line lies past the far end, so it clamps to p1.
        assertEquals(p(1, 0, 0), line.project(p(1, 5, 0), 0));
        assertEquals(p(2, 0, 0), line.project(p(7, 1, 0), 0));
        for(Type type : Type.values())
        {
            CatmullRomSpline s = new CatmullRomSpline(type, PATH.get(0), PATH.get(1), PATH.get(2), PATH.get(3));
            int coarse = assertSegments(s, PATH.get(1), PATH.get(2), 1e-2).size();
            List<LineSeg> fine = assertSegments(s, PATH.get(1), PATH.get(2), 1e-4);
            // A tighter tolerance must cost more segments; with equal counts the tolerance would
            // be having no effect.
            assertTrue(fine.size() > coarse);
            // The projection is no farther than any point of a fine chain along the curve.
            Point3d q = p(2, 3, 0);
            double nearest = Double.MAX_VALUE;
            for(LineSeg seg : fine)
                nearest = Math.min(nearest, seg.p0.distance(q));
            Point3d on = s.project(q, 1e-6);
            assertTrue(on.distance(q) <= nearest + 1e-6);
            // A point already on the curve projects back onto itself.
            assertTrue(s.project(on, 1e-6).distance(on) < 1e-6);
        }
        // The uniform curve's middle is (-p0 + 9 p1 + 9 p2 - p3) / 16; the other types bend elsewhere.
        Point3d mid = p(2.5, 2.25, 0.5625);
        for(Type type : Type.values())
            assertEquals(type == Type.UNIFORM, new CatmullRomSpline(type, PATH.get(0), PATH.get(1), PATH.get(2), PATH.get(3))
                    .project(mid, 1e-6).distance(mid) < 1e-6);
        ICurve path = GeomUtil.generatePathCatmullRom(PATH, false, Type.CENTRIPETAL);
        assertSegments(path, PATH.get(0), PATH.get(3), 1e-3);
        // The path passes through its inner control points as well as its ends.
        assertTrue(path.project(p(1, 2, 0), 1e-6).epsilonEquals(PATH.get(1), 1e-6));
    }
    
    @Test
    void catmullRomPaths()
    {
        // With only two points the path is one straight LineSeg, even when closed is asked for.
        assertInstanceOf(LineSeg.class, GeomUtil.generatePathCatmullRom(PATH.subList(0, 2), true, Type.UNIFORM));
        for(Type type : Type.values())
        {
            for(boolean closed : new boolean[] {false, true})
            {
                PolyCurve path = (PolyCurve) GeomUtil.generatePathCatmullRom(PATH, closed, type);
                assertEquals(closed ? 4 : 3, path.curves.length);
                for(int i = 0; i < path.curves.length; i++)
                {
                    // The (i + 1) % 4 sends the closing piece of a closed path from PATH[3] back
                    // to PATH[0].
                    List<LineSeg> segs = assertSegments(path.curves[i], PATH.get(i), PATH.get((i + 1) % 4), 1e-3);
                    for(LineSeg s : segs)
                        assertFalse(Double.isNaN(s.p0.x + s.p0.y + s.p0.z), type + " stays finite");
                }
            }
        }
    }
    
    @Test
    void lineSegsOfGroupsAndTransforms()
    {
        IGeom g = GeomUtil.group(new LineSeg(p(0, 0, 0), p(1, 0, 0)), tri(),
                new TransformedGeom(xform(0, 1, 0, 0, 5), GeomUtil.generatePathCatmullRom(PATH, false, Type.UNIFORM)));
        // Segments come in group order and the triangle adds none, so segs[0] is the first line
        // and segs[1] starts the path, lifted to (0, 0, 5). The path ends at PATH[3] + (0, 0, 5) =
        // (5, 0, 5).
        List<LineSeg> segs = GeomUtil.convertToLineSegs(1e-3, g);
        assertEquals(p(1, 0, 0), segs.get(0).p1);
        assertEquals(p(0, 0, 5), segs.get(1).p0);
        assertEquals(p(5, 0, 5), segs.get(segs.size() - 1).p1);
        assertTrue(GeomUtil.convertToLineSegs(1e-3, tri()).isEmpty());
    }
    
    @Test
    void boxTransformAndOptimize()
    {
        // With evenly spaced control points on the X axis, the curve is the straight piece from
        // (1, 0, 0) to (2, 0, 0), so its box spans x from 1 to 2.
        CatmullRomSpline s = new CatmullRomSpline(Type.UNIFORM, p(0, 0, 0), p(1, 0, 0), p(2, 0, 0), p(3, 0, 0));
        PolyCurve path = (PolyCurve) GeomUtil.generatePathCatmullRom(PATH, true, Type.CHORDAL);
        AABox b = path.getBoundingBox(new AABox());
        AABox held = new AABox(b);
        for(LineSeg seg : GeomUtil.getLineSegs(1e-4, path))
            held.add(seg.p0);
        // Adding the fine chain's vertices to a copy does not grow it, so the path's box already
        // holds the whole curve.
        assertArrayEquals(corners(b), corners(held));
        AABox sb = s.getBoundingBox(new AABox());
        assertEquals(1, sb.minX, 1e-12);
        assertEquals(2, sb.maxX, 1e-12);
        
        ICurve moved = path.transform(xform(90, 1, 0, 0, 0).toMatrix(false));
        // A 90-degree turn about Z sends (x, y) to (-y, x), so PATH[1] = (1, 2, 0) lands at (-2,
        // 1, 0), which must lie on the moved curve.
        assertTrue(moved.project(p(-2, 1, 0), 1e-6).epsilonEquals(p(-2, 1, 0), 1e-6));
        // After a move of +1 in x the segment runs from (2, 1, 1) to (3, 2, 2). Projecting the
        // origin gives t = -4/3 along (1, 1, 1), which clamps to the start (2, 1, 1).
        assertEquals(p(2, 1, 1), new LineSeg(p(1, 1, 1), p(2, 2, 2)).transform(xform(0, 1, 1, 0, 0).toMatrix(false)).project(p(0, 0, 0), 0));
        
        Point3d shared = new Point3d(1, 0, 0);
        CatmullRomSpline os = s.optimize(q -> q.equals(shared) ? shared : q);
        // optimize passes each point through the function and keeps what it returns, so p1 becomes
        // the very shared instance.
        assertSame(shared, os.p1);
        assertSame(s, s.optimize(q -> q));
        assertSame(path, path.optimize(q -> q));
        // A PolyCurve's optimize reaches into its member curves.
        assertSame(shared, ((LineSeg) new PolyCurve(new ICurve[] {new LineSeg(p(1, 0, 0), p(0, 0, 0))})
                .optimize(q -> q.equals(shared) ? shared : q).curves[0]).p0);
    }
}
