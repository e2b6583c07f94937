/*
 * PolyUtil.pickPoints skips a face only when its box tests OUTSIDE.
 */
package melvotra.geometry.search;

/** How a volume relates to a search region. */
public enum Containment
{
    INSIDE,
    OUTSIDE,
    INTERSECTS,
}
