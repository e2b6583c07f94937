/*
 * Marks geometry that wraps a single base geometry and can fold chains of such wrappers.
 */
package melvotra.geometry.objs;

/** Geometry that stands for another geometry, its base. */
public interface IProxyGeom extends IGeom
{
    public IGeom getBase();
    
    /** The same geometry with nested proxies joined into one level. */
    public IProxyGeom collapse();
}
