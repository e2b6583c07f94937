/*
 * JUnit tests for the geometry objects and helpers, each building fresh shapes through the Shapes
 * helpers so no test depends on another. nested() gives a mixed tree of groups, one moved subgroup
 * and an empty geometry that several tests count, box and move, and their expected values follow
 * its moved points. roundTrip writes and reads back through in-memory object streams, to check
 * that transforms and points survive serialization.
 */
package melvotra.geometry.objs;

import static melvotra.geometry.objs.Shapes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.NoninvertibleTransformException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IGeom.TransformInfo;
import melvotra.geometry.objs.IGeom.XformOp;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.util.theUtil;

class BuildTest
{
    @Test
    void dofRulesAcceptAndDescribe()
    {
        assertTrue(IDOF.NONE.accept(xform(0, 2, 5, 5, 5)));
        assertFalse(IDOF.NONE.accept(diag(-1, 1, 1)));
        assertFalse(IDOF.NONE.accept(xform(90, 1, 0, 0, 0)));
        assertTrue(IDOF.ALIGNED.accept(xform(90, 1, 0, 0, 0)));
        assertTrue(IDOF.ALIGNED.accept(diag(1, -1, 1)));
        assertFalse(IDOF.ALIGNED.accept(xform(45, 1, 0, 0, 0)));
        Matrix4d nearQuarter = new Matrix4d();
        nearQuarter.rotZ(Math.PI / 2 - 1e-7);
        // rotZ takes radians, so this falls 1e-7 short of a quarter turn about Z; ALIGNED still
        // accepts it, so its check allows at least that much slack.
        assertTrue(IDOF.ALIGNED.accept(new MatrixXform(nearQuarter)));
        assertTrue(IDOF.FREE.accept(xform(33, 3, 1, 2, 3)));
        Matrix4d rotX = new Matrix4d();
        rotX.rotX(0.3);
        assertTrue(IDOF.ROT_Z.accept(xform(30, 1, 1, 0, 0)));
        assertFalse(IDOF.ROT_Z.accept(new MatrixXform(rotX)));
        
        IDOF group = GeomUtil.groupDOFs(List.of(IDOF.NONE, IDOF.ROT_Z, IDOF.FREE, IDOF.NONE));
        // The group is as strict as its strictest member: NONE in it refuses a rotation that ROT_Z
        // alone would take.
        assertFalse(group.accept(xform(30, 1, 0, 0, 0)));
        assertTrue(group.accept(xform(0, 1, 4, 0, 0)));
        Set<String> rules = new TreeSet<String>();
        // The rules go into a set, so NONE listed twice gives its message once; the two strings
        // expected are all the group reports.
        group.describeRules(rules);
        assertEquals(Set.of("Rotation and mirroring are not allowed.", "Rotation may only be about the Z-axis."), rules);
        // No members means no limits, so FREE itself comes back; equal members give back that same
        // instance.
        assertSame(IDOF.FREE, GeomUtil.groupDOFs(List.of()));
        assertSame(IDOF.ROT_Z, GeomUtil.groupDOFs(List.of(IDOF.ROT_Z, IDOF.ROT_Z)));
    }
    
    @Test
    void rotationsOfMirrorsAndFlattening()
    {
        AxisAngle4d aa = GeomUtil.getRotation(diag(1, -1, -1).toMatrix(false));
        // The matrix from diag(1, -1, -1) reads back as a half turn about X.
        assertEquals(new AxisAngle4d(1, 0, 0, Math.PI), aa);
        assertNull(GeomUtil.getRotation(diag(1, 0, 1).toMatrix(false)));
        assertTrue(GeomUtil.isZRotation(diag(-1, -1, 1)));
        assertFalse(GeomUtil.isZRotation(diag(-1, 1, 1)));
    }
    
    /** A group of a Triangle, a TransformedGeom of a group of a Sphere, a Point and a LineSeg,
     * and a nested EmptyGeom. */
    private static IGeom nested()
    {
        IGeom inner = GeomUtil.group(new Sphere(p(0, 0, 0), 1), new Point(p(1, 1, 1)),
                new LineSeg(p(0, 0, 0), p(1, 0, 0)));
        return GeomUtil.group(tri(), new TransformedGeom(xform(0, 1, 10, 0, 0), inner),
                GeomUtil.group(EmptyGeom.INSTANCE, tri()));
    }
    
    @Test
    void explodeFilterGroupAndCount()
    {
        IGeom g = nested();
        // Faces are the two triangles and the sphere, the empty geometry adds none; the Point and
        // LineSeg make five in all.
        assertEquals(3, g.getNumPrims(IPrimitive.FACE));
        assertEquals(5, g.getNumPrims(IPrimitive.ALL_PRIMTYPES));
        List<IPrimitive> faces = GeomUtil.explodeToTypes(g, IPrimitive.FACE);
        assertEquals(3, faces.size());
        // Faces come in tree order, so the sphere is second, moved from the origin to (10, 0, 0)
        // by its TransformedGeom.
        assertEquals(new Point3d(10, 0, 0), ((Sphere) faces.get(1)).center);
        List<IPrimitive> others = GeomUtil.explodeToTypes(g, IPrimitive.CURVE | IPrimitive.VERTEX);
        // The Point (1, 1, 1) is moved the same way, to (11, 1, 1).
        assertEquals(new Point3d(11, 1, 1), ((Point) others.get(0)).point);
        assertEquals(new Point3d(11, 0, 0), ((LineSeg) others.get(1)).p1);
        assertEquals(1, GeomUtil.explode(g, LineSeg.class).size());
        assertEquals(3, GeomUtil.explode(g, Triangle.class, Point.class).size());
        
        assertEquals(1, ((GeomGroup) GeomUtil.filter(g, IPrimitive.ALL_PRIMTYPES)).children.stream()
                .filter(x -> x instanceof Sphere).count());
        // A triangle holds no curves, so filtering for them gives the EmptyGeom singleton.
        assertSame(EmptyGeom.INSTANCE, GeomUtil.filter(tri(), IPrimitive.CURVE));
        assertEquals(4, GeomUtil.flatten(g).size());
        assertTrue(GeomUtil.isEmpty(GeomUtil.group(EmptyGeom.INSTANCE, GeomUtil.group())));
        assertFalse(GeomUtil.isEmpty(g));
    }
    
    @Test
    void boundingBoxesGroupedAndTransformed()
    {
        AABox b = nested().getBoundingBox(new AABox());
        // x runs to 11 from the moved Point, y and z to plus and minus 1 from the unit sphere at
        // (10, 0, 0).
        assertArrayEquals(new double[] {0, -1, -1, 11, 1, 1}, corners(b), 1e-12);
        // A sphere under two transforms, scaled by 2 and moved.
        IGeom twice = new TransformedGeom(xform(0, 2, 0, 0, 5),
                new TransformedGeom(xform(0, 1, 1, 0, 0), new Sphere(p(0, 0, 0), 1)));
        b = twice.getBoundingBox(new AABox(0, 0, 0, 0, 0, 0));
        // The sphere ends with center (2, 0, 5) and radius 2, so z spans 3 to 7; the lower z of 0
        // comes from the starting box, which already holds the origin.
        assertArrayEquals(new double[] {0, -2, 0, 4, 2, 7}, corners(b), 1e-12);
        AABox empty = new AABox();
        empty.add(new AABox().transform(xform(0, 2, 1, 1, 1).toMatrix(false)));
        // Moving an empty box leaves it empty, and adding it changes nothing.
        assertTrue(empty.isEmpty());
    }
    
    @Test
    void transformsCollapseAndInvert() throws Exception
    {
        TransformedGeom t = new TransformedGeom(xform(90, 1, 0, 0, 0),
                new TransformedGeom(xform(0, 1, 1, 0, 0), tri()));
        TransformedGeom c = t.collapse();
        // collapse merges both transforms into one over the triangle itself.
        assertInstanceOf(Triangle.class, c.geom);
        // Moved first, then rotated: (1,0,0) goes to (2,0,0), then to (0,2,0).
        Triangle e = (Triangle) t.explode(new ArrayList<IGeom>()).iterator().next();
        assertTrue(e.p2.epsilonEquals(p(0, 2, 0), 1e-12));
        // Moving the collapsed result 3 along z puts p2 at (0, 2, 3).
        assertTrue(((Triangle) c.transform(new TransformInfo(xform(0, 1, 0, 0, 3)), XformOp.RETAINED))
                .p2.epsilonEquals(p(0, 2, 3), 1e-12));
        assertEquals(new Point3d(3, 0, 0), ((Triangle) tri().transform(diag(3, 3, 3).toMatrix(false))).p2);
        assertEquals(2, ((Sphere) new Sphere(p(1, 0, 0), 1).transform(diag(2, 2, 2).toMatrix(false))).radius, 1e-12);
        assertFalse(t.isAxisAlignedBlock(null));
        IGeom up = nested().transform(xform(0, 1, 0, 0, 1).toMatrix(false), XformOp.EXPLODED);
        // Moving up by 1 shifts the z range of nested() from -1..1 to 0..2 and keeps all five
        // primitives.
        assertArrayEquals(new double[] {0, -1, 0, 11, 1, 2}, corners(up.getBoundingBox(new AABox())), 1e-12);
        assertEquals(5, up.getNumPrims(IPrimitive.ALL_PRIMTYPES));
        
        ITransform inv = c.getInverseXform();
        Point3d back = new Point3d(0, 2, 0);
        inv.toMatrix(false).transform(back);
        // The inverse undoes the trace above, taking (0, 2, 0) back to (1, 0, 0).
        assertTrue(back.epsilonEquals(p(1, 0, 0), 1e-12));
        // diag(1, 0, 1) is singular, so no inverse can be built.
        assertThrows(NoninvertibleTransformException.class,
                () -> new TransformedGeom(diag(1, 0, 1), tri()).getInverseXform());
    }
    
    @Test
    void optimizeSharesPoints()
    {
        Map<Point3d, Point3d> pool = new HashMap<Point3d, Point3d>();
        // Pools points by value: the first point of each value becomes the one every equal point
        // maps to.
        IPointOptimizer op = q -> pool.computeIfAbsent(q, k -> q);
        Triangle a = tri();
        // a's points are pooled first and map to themselves, so a comes back as is; b's equal
        // points map to a's, giving a new triangle that shares them.
        assertSame(a, a.optimize(op));
        Triangle b = tri();
        Triangle ob = b.optimize(op);
        assertNotSame(b, ob);
        assertSame(a.p1, ob.p1);
        GeomGroup g = new GeomGroup(List.of(a, new Point(p(1, 0, 0)), new LineSeg(p(0, 1, 0), p(9, 9, 9))));
        assertSame(a, ((GeomGroup) g.optimize(op)).children.get(0));
        // The Point at (1, 0, 0) equals a.p2, so it is replaced by that object.
        assertSame(a.p2, ((Point) ((GeomGroup) g.optimize(op)).children.get(1)).point);
        assertSame(g, g.optimize(q -> q));
        assertSame(a, new TransformedGeom(GeomConstants.IDENTITY_TRANSFORM, a).optimize(op));
        TransformedGeom moved = new TransformedGeom(xform(0, 1, 1, 0, 0), a);
        // The child a is already pooled, so nothing changes and the same TransformedGeom comes
        // back.
        assertSame(moved, moved.optimize(op));
    }
    
    private static Object roundTrip(Object o) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try(ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(o);
        }
        // Only the written bytes link the result to o, so every object in it is newly built.
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
    
    @Test
    void serializeGroupAndOldMatrixStreams() throws Exception
    {
        MatrixXform x = xform(30, 2, 1, 2, 3);
        GeomGroup g = (GeomGroup) roundTrip(new GeomGroup(List.of(new TransformedGeom(x, tri()))));
        TransformedGeom t = (TransformedGeom) g.children.get(0);
        // MatrixXform compares by matrix values, so the read-back transform equals x.
        assertEquals(x, t.getTransform());
        assertTrue(GeomUtil.polysEqual(tri(), (Triangle) t.geom));
        
        // Older streams held a Matrix4d in the xform field.
        TransformedGeom old = new TransformedGeom(null, tri());
        // assignFinalField stores a bare Matrix4d in the final field, past the constructor; the
        // read-back transform still equals x, so reading turns the matrix into a transform.
        theUtil.assignFinalField(old, "xform", x.toMatrix(true));
        assertEquals(x, ((TransformedGeom) roundTrip(old)).getTransform());
    }
    
    @Test
    void axesVertsAndBits()
    {
        assertSame(GeomConstants.VEC3D_YNEG, GeomUtil.getClosestAxis(new Vector3d(1, -2, 0)));
        // The zero vector ties on every axis and gets the negative X axis.
        assertSame(GeomConstants.VEC3D_XNEG, GeomUtil.getClosestAxis(new Vector3d()));
        assertSame(GeomConstants.VEC3D_ZPOS, GeomUtil.getClosestAxis(new Vector3d(0.1, 0.1, 0.5)));
        Point3d[] v = GeomUtil.xformVerts(new Point3d[] {p(1, 2, 3)}, xform(0, 1, 1, 1, 1).toMatrix(false));
        // This transform moves each coordinate up by 1.
        assertEquals(p(2, 3, 4), v[0]);
        assertTrue(GeomUtil.test(7, 5));
        // 7 holds every bit of 5, while 3 lacks its 4 bit.
        assertFalse(GeomUtil.test(3, 5));
        assertTrue(GeomUtil.isType(tri(), ICurve.class, IPolygon.class));
        assertFalse(GeomUtil.isType(tri()));
    }
}
