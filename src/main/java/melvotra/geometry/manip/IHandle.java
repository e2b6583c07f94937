package melvotra.geometry.manip;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A draggable part of a geometry. A drag calls getConstraint, begin, modify any number of times,
 * then end.
 */
public interface IHandle
{
    /** The geometry that shows the handle. */
    public IGeom getGeom();
    
    /** How the dragged point snaps, and to what. */
    public Pair<SnapMode, IIsectFilter> getPickFilter();
    
    /** The constraint for a drag grabbed at snapPoint, or null for none. */
    public ISnapConstraint getConstraint(Point3d snapPoint);
    
    /** Starts a drag grabbed at point. */
    public void begin(Point3d point, ISnapConstraint constraint);
    
    /** Drags to point, and returns the edited geometry. */
    public Object modify(Point3d point) throws Exception;
    
    /** Ends the drag, and returns the edited geometry. */
    public Object end();
}
