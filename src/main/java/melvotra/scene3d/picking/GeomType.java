/*
 * PolyUtil's face tests check the filter for FACE before doing anything.
 */
package melvotra.scene3d.picking;

/** What a pick hit lies on. */
public enum GeomType
{
    FACE,
    EDGE,
    VERTEX,
}
