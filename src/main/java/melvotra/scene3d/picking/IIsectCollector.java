/*
 * Each hit comes with the object owning it, the point hit, what it lies on and the primitive;
 * PolyUtil.pickPoints reports FACE hits through add.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.IPrimitive;
import melvotra.util.TaskProgress;

/** Receives the hits of a pick, supplied by the caller. */
public interface IIsectCollector
{
    /** Adds a hit at isect on prim. */
    public void add(Object owner, Point3d isect, GeomType type, IPrimitive prim);
    
    /** Adds a hit on geometry that extends without end. */
    public void addInfinite(Object owner, Point3d isect, GeomType type, IPrimitive prim);
    
    public TaskProgress getProgress();
}
