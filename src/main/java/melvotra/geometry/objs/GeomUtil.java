package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * Static helpers for exploding, grouping and converting geometry, and for testing transforms
 * against the DOF rules.
 */
public class GeomUtil
{
    /** Indices are: 0=NegX, 1=PosX, 2=NegY, 3=PosY, 4=NegZ, 5=PosZ.
     * The side with positive sign is at index+1, negative at index-1.
     */
    public static final Vector3d[] AXIS_VECS = new Vector3d[] {
            new Vector3d(-1, 0, 0),
            new Vector3d(1, 0, 0),
            new Vector3d(0, -1, 0),
            new Vector3d(0, 1, 0),
            new Vector3d(0, 0, -1),
            new Vector3d(0, 0, 1),
    };
    
    /**
     * primTypes is a bit mask of IPrimitive.FACE, CURVE and VERTEX; other bits are ignored.
     */
    public static List<IPrimitive> explodeToTypes(IGeom geom, int primTypes)
    {
        return explodeToTypes(Arrays.asList(geom), primTypes);
    }

    public static List<IPrimitive> explodeToTypes(
            Collection<? extends IGeom> geom, int primTypes)
    {
        Class<? extends IPrimitive>[] classes = getPrimClasses(primTypes);
        
        int numPrims = 0;
        for(IGeom g : geom)
            numPrims += g.getNumPrims(primTypes);
        List<IPrimitive> out = new ArrayList<IPrimitive>(numPrims);
        
        explodeToTypes(geom, classes, out);
        // Holds only when each geometry's getNumPrims counts exactly the primitives this recursive
        // explosion reaches.
        assert out.size() == numPrims;
        return out;
    }
    
    public static <T extends IPrimitive> List<T> explode(
            IGeom geom, Class<? extends T>... primTypes)
    {
        return explode(Arrays.asList(geom), primTypes);
    }
    
    @SuppressWarnings("unchecked")
	public static <T extends IPrimitive> List<T> explode(
            Collection<? extends IGeom> geom, Class<? extends T>... primTypes)
    {
        List<T> out = new ArrayList<T>();
        explodeToTypes(geom, primTypes, out);
        return out;
    }
    
    /**
     * An item matching a requested class is kept whole and not exploded further. Anything else is
     * exploded into a fresh list and searched recursively. Items that neither match nor can
     * explode are dropped.
     */
    private static <T extends IPrimitive> void explodeToTypes(
            Collection<? extends IGeom> geom, Class<? extends T>[] primTypes, List<T> out)
    {
        for(IGeom i : geom)
        {
            if(isType(i, primTypes))
                out.add((T) i);
            else if(i.canExplode())
                explodeToTypes(i.explode(new ArrayList<IGeom>()), primTypes, out);
        }
    }
    
    /**
     * The identity check with the shared empty instance skips counting primitives.
     */
    public static boolean isEmpty(IGeom geom)
    {
        return geom == EmptyGeom.INSTANCE || geom.getNumPrims(IPrimitive.ALL_PRIMTYPES) == 0;
    }
    
    @SuppressWarnings("unchecked")
	private static Class<? extends IPrimitive>[] getPrimClasses(int primTypes)
    {
        primTypes &= IPrimitive.ALL_PRIMTYPES;
        // The array has one slot per set bit, and each branch fills the next slot. Every bit kept
        // by ALL_PRIMTYPES therefore needs a branch here, or empty slots make isType throw. For
        // example, FACE|VERTEX (5) gives {IFace, Point}.
        Class<? extends IPrimitive>[] out = new Class[Integer.bitCount(primTypes)];
        int i = 0;
        if((primTypes & IPrimitive.FACE) != 0)
            out[i++] = IFace.class;
        if((primTypes & IPrimitive.CURVE) != 0)
            out[i++] = ICurve.class;
        if((primTypes & IPrimitive.VERTEX) != 0)
            out[i++] = Point.class;
        return out;
    }
    
    /**
     * Returns false when no classes are given.
     */
    public static boolean isType(Object o, Class<?>... c)
    {
        for(int i = 0; i < c.length; i++)
            if(c[i].isInstance(o))
                return true;
        return false;
    }
    
    /** @param loops the vertices of each loop of the polygon
     * @see {@link IPolygon} for the layout of loops
     */
    public static IPolygon newPoly(Point3d[][] loops)
    {
        return PolyUtil.newPoly(loops);
    }
    
    /** @param coords the Point3d array for each vertex
     * @see {@link IPolygon} for the layout of coords and verts
     * @param verts the loop array for the polygon
     */
    public static IPolygon newPoly(Point3d[] coords, int[] verts)
    {
        return PolyUtil.newPoly(coords, verts);
    }
    
    /** @param verts the loop array for the polygon */
    public static IPolygon newPoly(Point3d[] verts)
    {
        return PolyUtil.newPoly(verts);
    }
    
    public static boolean polysEqual(IPolygon poly, IPolygon other)
    {
        return PolyUtil.polysEqual(poly, other);
    }
    
    /** Simple util for bit mask checking; no allocation.
     * Returns true if all bits in mask are set in flags. */
    public static boolean test(int flags, int mask)
    {
        // mask may be multiple bits
        
        return (flags & mask) == mask;
    }

    public static boolean isAxisAlignedTransform(ITransform xform)
    {
        return isAxisAlignedTransform(xform.toMatrix(false));
    }
    
    public static boolean isAxisAlignedTransform(Matrix4d mat)
    {
        // A zero on the diagonal is accepted without further checks
        if(mat.m00 == 0 || mat.m11 == 0 || mat.m22 == 0)
            return true;
        
        AxisAngle4d aa = getRotation(mat);
        if(aa == null)
            return false;
        
        // Angle 0 is what getRotation reports for the identity and for diagonal scales whose signs
        // are all equal.
        if(aa.angle == 0)
            return true;
        
        Vector3d axis = new Vector3d(aa.x, aa.y, aa.z);
        
// For checking axis alignment:
// - axis must be X,Y,Z or negation (normalize axis, compare epsilon vec3d)
// - angle must be N*pi/2
//     - compute: angle/pi/2 & compare distance to nearest whole number to zero (epsilon ok)

        axis.normalize();
        
        // Each component must lie within 1e-6 of a signed unit axis after normalizing.
        if(!(axis.epsilonEquals(GeomConstants.VEC3D_XPOS, 1e-6) || 
             axis.epsilonEquals(GeomConstants.VEC3D_XNEG, 1e-6) ||
             axis.epsilonEquals(GeomConstants.VEC3D_YPOS, 1e-6) ||
             axis.epsilonEquals(GeomConstants.VEC3D_YNEG, 1e-6) ||
             axis.epsilonEquals(GeomConstants.VEC3D_ZPOS, 1e-6) ||
             axis.epsilonEquals(GeomConstants.VEC3D_ZNEG, 1e-6)))
        {
            return false;
        }
        
        // Dividing by pi/2 turns quarter turns into whole numbers. PI gives 2.0 with fraction 0
        // and is accepted; PI/4 gives 0.5 and is rejected.
        double a = aa.angle / (Math.PI / 2);
        a = Math.abs(a); // for the deal of modding, sign does not matter
        
        a -= Math.rint(a);
        
        return theUtil.eq0(a, 1e-6);
    }
    
    /** Get outlines of the faces in the geometry.
     * @param geom the geometry to look within
     * @return list of boundary curves, paired with face index
     */
    public static List<Pair<ICurve,Integer>> getFaceOutlines(IGeom geom)
    {
        final List<ICurve> rec = new ArrayList<ICurve>();
        List<Pair<ICurve,Integer>> ret = new ArrayList<Pair<ICurve,Integer>>(geom.getNumPrims(IPrimitive.FACE));
        List<IPrimitive> faces = explodeToTypes(geom, IPrimitive.FACE);
        // The Integer is the face's index in the exploded face list, not in geom. A face with no
        // boundary curves adds no pairs but still uses up its index.
        for(int i = 0; i < faces.size(); i++)
        {
            IFace face = (IFace) faces.get(i);
            if(face != null)
            {
                // rec is reused for every face, so it is cleared before each getBoundary call
                // appends to it.
                rec.clear();
                face.getBoundary(rec);
                
                for(ICurve crv : rec)
                    ret.add(new Pair<ICurve,Integer>(crv, i));
            }
        }
        return ret;
    }    
    
    public static void getBoundary(List<ICurve> out, IPolygon poly)
    {
        PolyUtil.getBoundary(out, poly);
    }
    
    public static Point3d[] getAllVerts(IPolygon poly)
    {
        return PolyUtil.getAllVerts(poly, false);
    }
    
    public static Point3d[][] getLoops(IPolygon poly)
    {
        return PolyUtil.getLoops(poly, false);
    }
    
    /** Returns an array 1 larger than the number of loops in the poly. The array
     * contains the index of each loop in a complete list of all loops' vertices.
     * The last element in the array contains the total number of vertices.
     */
    public static int[] getLoopOffsets(IPolygon poly)
    {
        return PolyUtil.getLoopOffsets(poly, false);
    }
    
    /** Flattens out any nested GeomGroups in a geometry structure,
     * and adds every geometry that is not a GeomGroup to list. */
    public static void flatten(IGeom geom, List<IGeom> list)
    {
        // Nested groups are descended depth first, so leaves keep their left-to-right order.
        // EmptyGeom and other non-groups are added as they are.
        if(geom instanceof GeomGroup)
        {
            for(IGeom g : ((GeomGroup)geom).children)
                flatten(g, list);
        }
        else
            list.add(geom);
    }
    
    /** Flattens out any nested GeomGroups in a geometry structure,
     * and returns a List<IGeom> that does not contain any GeomGroups. */
    public static List<IGeom> flatten(IGeom geom)
    {
        List<IGeom> out = new ArrayList<IGeom>();
        flatten(geom, out);
        return out;
    }
    
    public static boolean isZRotation(ITransform xform)
    {
        return isZRotation(xform.toMatrix(false));
    }

    /**
     * The angle test comes first, so anything getRotation reports as angle 0 passes whatever its
     * axis. Otherwise the axis must have no X or Y part and some Z part, so both +Z and -Z pass.
     */
    public static boolean isZRotation(Matrix4d mat)
    {
        AxisAngle4d aa = getRotation(mat);
        if(aa == null)
            return false;
        
        // If angle is zero, it's a no-op, which is ok.
        
        // Otherwise the rotation axis must be the Z axis
        return theUtil.eq0(aa.angle, 1e-9) || 
                (theUtil.eq0(aa.x, 1e-9) && theUtil.eq0(aa.y, 1e-9) &&
                        !theUtil.eq0(aa.z, 1e-9));
    }
    
    /** Returns null if there is no valid rotation on the xform.
     * May return an AxisAngle with an angle of zero if the diagonal entries all
     * have the same sign and there is no rotation.
     */
    public static AxisAngle4d getRotation(Matrix4d mat)
    {
        AxisAngle4d aa = new AxisAngle4d();
        
        // Native ctor fails to get orientation of pure reflections
        aa.set(mat);
        
        // AxisAngle4d.set gives exactly (0,1,0) with angle 0 when it finds no rotation. That also
        // happens for pure reflections and axis scales, so the diagonal signs are examined
        // instead.
        if(aa.x == 0 && aa.y == 1 && aa.z == 0 && aa.angle == 0)
        {
            // Detect no rotation, and pure reflections, by checking signs of scale
            double x = Math.signum(mat.m00);
            double y = Math.signum(mat.m11);
            double z = Math.signum(mat.m22);
            
            // A zero sign means an axis is collapsed, so no orientation can be read and null is
            // returned.
            if(x == 0 || y == 0 || z == 0) // transform is flattening
                return null;
            
            // If all rotation fields are zero, and two axes are opposite, then
            // it's a reflection plus uniform scale which is axis-aligned
            
            if(!(theUtil.eq0(mat.m01, 1e-12) && theUtil.eq0(mat.m10, 1e-12) && theUtil.eq0(mat.m20, 1e-12) &&
                theUtil.eq0(mat.m02, 1e-12) && theUtil.eq0(mat.m21, 1e-12) && theUtil.eq0(mat.m12, 1e-12)))
            {
                // xform includes rotation
                return null;
            }
            
            // Only the pattern of diagonal signs is used. The axis whose sign differs from the
            // other two becomes the axis of a half turn. For example, diag(1,-1,-1) and
            // diag(-1,1,1) both give PI about X, and diag(-1,-1,-1) gives angle 0.
            if(x != y && y == z)
                aa.set(1, 0, 0, Math.PI);
            else if(x != y && x == z)
                aa.set(0, 1, 0, Math.PI);
            else if(x == y && y != z)
                aa.set(0, 0, 1, Math.PI);
            
            // else, all signs are equal: no rotation
            else
                aa.set(0, 0, 1, 0);
        }
        
        return aa;
    }
    
    public static Point3d[] xformVerts(Point3d[] verts, Matrix4d xform)
    {
        Point3d[] tmp = new Point3d[verts.length];
        for(int i = 0; i < verts.length; i++)
            tmp[i] = Util3D.xform(xform, verts[i]);
        return tmp;
    }
    
    public static Vector3d getClosestAxis(Vector3d vec)
    {
        double axisVal = 0;
        int axisIndex = -1;

        // 0 1 2
        // X Y Z
        Vector3d[] axes = new Vector3d[] {
                GeomConstants.VEC3D_XPOS,
                GeomConstants.VEC3D_YPOS,
                GeomConstants.VEC3D_ZPOS,
        };
        
        for(int i = 0; i < axes.length; i++)
        {
            double val = vec.dot(axes[i]);
            // axisVal starts at 0 and only a strictly larger magnitude wins. A zero vector
            // therefore leaves axisIndex at -1, and ties go to the earlier axis, X before Y before
            // Z. For example, (1,-2,0) picks Y with -2, giving YNEG.
            if(Math.abs(val) > Math.abs(axisVal))
            {
                axisVal = val;
                axisIndex = i;
            }
        }
        
        // If vector is empty, just pick -X
        if(axisIndex == -1)
            return GeomConstants.VEC3D_XNEG;
        
        // Reverse vector to achieve -axis, we don't deal directly with negative axes
        else if(axisVal < 0)
        {
            switch(axisIndex)
            {
            case 0: return GeomConstants.VEC3D_XNEG;
            case 1: return GeomConstants.VEC3D_YNEG;
            case 2: return GeomConstants.VEC3D_ZNEG;
            }
        }
        
        return axes[axisIndex];
    }
    
    public static List<LineSeg> getLineSegs(double tol, ICurve... crv)
    {
        return getLineSegs(tol, Arrays.asList(crv));
    }
    
    public static List<LineSeg> getLineSegs(double tol, Collection<? extends ICurve> crv)
    {
        List<LineSeg> out = new ArrayList<LineSeg>();
        for(ICurve crv0 : crv)
        {
            Mesh mesh = crv0.getSegments(tol);
            int[] idx = mesh.indices;
            int i = 0;
            // Indices are read two at a time, one pair per segment, so getSegments must return an
            // even-length index array.
            while(i < idx.length)
            {
                Point3d p0 = mesh.vertices[idx[i++]];
                Point3d p1 = mesh.vertices[idx[i++]];
                out.add(new LineSeg(p0, p1));
            }
        }
        return out;
    }
    
    public static List<LineSeg> convertToLineSegs(double tol, IGeom geom)
    {
        return convertToLineSegs(tol, Arrays.asList(geom));
    }
    
    public static List<LineSeg> convertToLineSegs(double tol, Collection<? extends IGeom> geom)
    {
        return getLineSegs(tol, theUtil.filter(explodeToTypes(geom, IPrimitive.CURVE), ICurve.class));
    }
    
    public static List<Triangle> convertToTriangles(double tol, IGeom geom)
    {
        return convertToTriangles(tol, Arrays.asList(geom));
    }
    
    public static List<Triangle> convertToTriangles(double tol, Collection<? extends IGeom> geom)
    {
        return getTriangles(tol, theUtil.filter(explodeToTypes(geom, IPrimitive.FACE), IFace.class));
    }
    
    public static List<Triangle> getTriangles(double tol, IFace... face)
    {
        return getTriangles(tol, Arrays.asList(face));
    }
    
    public static List<Triangle> getTriangles(double tol, Collection<? extends IFace> face)
    {
        List<Triangle> out = new ArrayList<Triangle>();
        for(IFace face0 : face)
        {
            Mesh mesh = face0.triangulate(tol);
            int[] idx = mesh.indices;
            int i = 0;
            // Indices are read three at a time, one triple per triangle.
            while(i < idx.length)
            {
                Point3d p0 = mesh.vertices[idx[i++]];
                Point3d p1 = mesh.vertices[idx[i++]];
                Point3d p2 = mesh.vertices[idx[i++]];
                out.add(new Triangle(p0, p1, p2));
            }
        }
        return out;
    }
    
    /**
     * Zero inputs give EmptyGeom.INSTANCE, and a single input is returned itself, unwrapped. Only
     * two or more make a GeomGroup.
     */
    public static IGeom group(IGeom... geom)
    {
        if(geom.length == 0)
            return EmptyGeom.INSTANCE;
        else if(geom.length == 1)
            return geom[0];
        return new GeomGroup(Arrays.asList(geom));
    }
    
    public static IGeom group(Collection<? extends IGeom> geom)
    {
        if(geom.isEmpty())
            return EmptyGeom.INSTANCE;
        else if(geom.size() == 1)
            return geom.iterator().next();
        return new GeomGroup(geom);
    }
    
    public static IGeom filter(IGeom geom, int primTypes)
    {
        return group(explodeToTypes(geom, primTypes));
    }
    
    public static IDOF groupDOFs(Collection<? extends IDOF> children)
    {
        // A Set is used as passed; any other collection is first deduplicated by IDOF equality. An
        // empty input means no constraint and yields FREE.
        Set<? extends IDOF> s = children instanceof Set ? (Set<? extends IDOF>) children : new HashSet<IDOF>(children);
        if(s.isEmpty())
            return IDOF.FREE;
        else if(s.size() == 1)
            return s.iterator().next();
        return new IDOF.CompositeDOF(s);
    }
    
    /**
     * At least two points are needed, checked only by assert. With exactly two the result is a
     * straight LineSeg even when closed is true. Segment i runs from pts[i] to pts[i+1], with
     * pts[i-1] and pts[i+2] as outer control points. Closed A,B,C,D gives (D,A,B,C), (A,B,C,D),
     * (B,C,D,A), (C,D,A,B). Open A,B,C,D gives (A,A,B,C), (A,B,C,D), (B,C,D,D).
     */
    public static ICurve generatePathCatmullRom(List<Point3d> pts, boolean closed, CatmullRomSpline.Type type)
    {
        assert pts.size() >= 2;
        if(pts.size() == 2)
            return new LineSeg(pts.get(0), pts.get(1));
        
        // Outer control points: the neighbours across the seam when closed,
        // otherwise the end points themselves
        Point3d preStart, postEnd;
        if(closed)
        {
            preStart = pts.get(pts.size() - 1);
            postEnd = pts.get(0);
        }
        else
        {
            preStart = pts.get(0);
            postEnd = pts.get(pts.size() - 1);
        }
        
        int nSegs = closed ? pts.size() : pts.size()-1;
        ICurve[] array = new ICurve[nSegs];
        
        Point3d iStart = preStart;
        for(int i = 0; i < pts.size() - 1; i++)
        {
            Point3d p0 = pts.get(i);
            Point3d p1 = pts.get(i+1);
            
            Point3d end = i == pts.size() - 2 ? postEnd : pts.get(i+2);
            array[i] = new CatmullRomSpline(type, iStart, p0, p1, end);
            iStart = p0;
        }
        
        // The closing segment runs from the last point back to the first. The loop has left iStart
        // at the second-to-last point.
        if(closed)
        {
            Point3d p0 = preStart; // was last input point
            Point3d p1 = postEnd; // was first input point
            
            Point3d end = pts.get(1); // second input point
            array[array.length - 1] = new CatmullRomSpline(type, iStart, p0, p1, end);
        }
        
        return new PolyCurve(array);
    }  
}
