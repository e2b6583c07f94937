/*
 * Tests manipulation handles by dragging them the way a caller does: ask for a constraint, begin
 * at a grab point, modify one or more times, then end, which gives back the edited geometry. Each
 * handle moves one vertex by the drag's displacement, not to the drag's end point, and leaves the
 * other vertices unchanged. Under a TransformedGeom the handles work in outer coordinates and the
 * edit is carried back into the local geometry, which keeps the same transform.
 */
package melvotra.geometry.objs;

import static melvotra.geometry.objs.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.manip.IHandle;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.ISnapConstraint;

class HandleTest
{
    /** Drags the handle from grab to to, as a caller does, and returns what end gives. */
    private static Object drag(IHandle h, Point3d grab, Point3d to) throws Exception
    {
        ISnapConstraint c = h.getConstraint(grab);
        // begin must come first, with the constraint the handle gave for the grab point; before
        // that the handle has no grab point to measure moves from.
        h.begin(grab, c);
        // An in-between position, so the result must depend only on the last modify and not add up
        // every step.
        h.modify(p(to.x / 2, to.y / 2, to.z / 2));
        h.modify(to);
        return h.end();
    }
    
    @Test
    void dragTriangleVertices() throws Exception
    {
        List<IHandle> handles = new ArrayList<IHandle>(tri().generateManipHandles());
        assertEquals(3, handles.size());
        // Handle order follows vertex order, so index 1 is the triangle's second vertex, p2.
        assertEquals(p(1, 0, 0), ((Point) handles.get(1).getGeom()).point);
        assertEquals(SnapMode.GEOMETRY, handles.get(1).getPickFilter().first);
        assertTrue(handles.get(1).getPickFilter().second.accept(GeomType.VERTEX));
        // A free vertex has no constraint.
        assertNull(handles.get(1).getConstraint(p(1, 0, 0)));
        Triangle t = (Triangle) drag(handles.get(1), p(1.1, 0, 0), p(2.1, 1, 0));
        // The drag moved by (2.1, 1, 0) - (1.1, 0, 0) = (1, 1, 0), so vertex (1, 0, 0) ends at (2,
        // 1, 0), even though the grab was not on the vertex.
        assertEquals(p(2, 1, 0), t.p2);
        assertEquals(tri().p1, t.p1);
        assertEquals(tri().p3, t.p3);
        
        // The outer loop's four vertices come first, so handle 5 is the hole's second vertex, (3,
        // 1, 0).
        IPolygon holed = (IPolygon) drag(new ArrayList<IHandle>(PolyUtil.generateManipHandles(squareWithHole())).get(5),
                p(3, 1, 0), p(3.5, 0.5, 0));
        // getPoint takes the loop first, then the vertex within it.
        assertEquals(p(3.5, 0.5, 0), holed.getPoint(1, 1));
        assertEquals(p(1, 1, 0), holed.getPoint(1, 0));
    }
    
    @Test
    void dragUnderTransform() throws Exception
    {
        // Local (x, y) shows at (-2y, 2x, 1) outside.
        TransformedGeom tg = new TransformedGeom(xform(90, 2, 0, 0, 1), tri());
        List<IHandle> handles = new ArrayList<IHandle>(tg.generateManipHandles());
        assertEquals(3, handles.size());
        TransformedGeom vertex = (TransformedGeom) handles.get(1).getGeom();
        // The handle's geometry wraps a local Point: (1, 0, 0) inside is (0, 2, 1) outside.
        assertEquals(p(1, 0, 0), ((Point) vertex.geom).point);
        // Going back through (x, y) to (-2y, 2x), the outer target (-2, 2) is local (1, 1), so
        // local vertex (1, 0, 0) moves to (1, 1, 0).
        TransformedGeom moved = (TransformedGeom) drag(handles.get(1), p(0, 2, 1), p(-2, 2, 1));
        // The edit keeps the original transform object.
        assertSame(tg.getTransform(), moved.getTransform());
        Triangle t = (Triangle) moved.geom;
        // The rotation by 90 degrees is not exact in doubles, so this compares within a tolerance.
        assertTrue(t.p2.epsilonEquals(p(1, 1, 0), 1e-12));
        assertEquals(tri().p1, t.p1);
        // A sphere offers no handles, and wrapping it in a transform adds none.
        assertTrue(new TransformedGeom(xform(0, 1, 1, 0, 0), new Sphere(p(0, 0, 0), 1)).generateManipHandles().isEmpty());
    }
}
