/*
 * Lets a geometry offer the handles through which its edits are dragged.
 */
package melvotra.geometry.manip;

import java.util.Collection;

/** Geometry that can be edited by dragging handles. */
public interface IManipulatable
{
    public Collection<? extends IHandle> generateManipHandles();
}
