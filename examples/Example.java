/*
 * Builds a triangle and a sphere, groups them, wraps the group in a translation and queries the
 * result. It prints the scene's bounding box, then each face primitive the scene breaks into with
 * the lowest z of that face's box. Last, it prints whether IDOF.ALIGNED accepts rotations of 90
 * and 45 degrees about Z.
 */
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Sphere;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.transform.MatrixXform;

/** Builds a small scene and prints what the library says of it. */
public class Example
{
    public static void main(String[] args)
    {
        Triangle tri = new Triangle(new Point3d(0, 0, 0), new Point3d(2, 0, 0), new Point3d(0, 2, 0));
        Sphere sphere = new Sphere(new Point3d(5, 0, 0), 1);
        Matrix4d move = new Matrix4d();
        // A new Matrix4d is all zeros and setTranslation writes only the last column, so without
        // setIdentity first every point would map to (0, 0, 10).
        move.setIdentity();
        move.setTranslation(new Vector3d(0, 0, 10));
        IGeom scene = new TransformedGeom(new MatrixXform(move), new GeomGroup(List.of(tri, sphere)));

        // Starts empty, so the scene's children alone decide the printed bounds.
        AABox box = scene.getBoundingBox(new AABox());
        System.out.printf("box: (%s, %s, %s) to (%s, %s, %s)%n",
                box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);

        for(IPrimitive face : GeomUtil.explodeToTypes(scene, IPrimitive.FACE))
            System.out.println("face: " + face.getClass().getSimpleName()
                    + " with box min z " + face.getBoundingBox(new AABox()).minZ);

        for(int degrees : new int[] {90, 45})
        {
            Matrix4d rot = new Matrix4d();
            // rotZ overwrites the whole matrix, including the bottom row, so no setIdentity is
            // needed here.
            rot.rotZ(Math.toRadians(degrees));
            System.out.println("ALIGNED accepts " + degrees + " degrees about Z: "
                    + IDOF.ALIGNED.accept(new MatrixXform(rot)));
        }
    }
}
