/*
 * Face tests in PolyUtil return at once when accept(FACE) is false.
 */
package melvotra.scene3d.picking;

/** Which kinds of pick hit the caller wants. */
public interface IIsectFilter
{
    public boolean accept(GeomType type);
}
