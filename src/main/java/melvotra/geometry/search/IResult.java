package melvotra.geometry.search;

/** Receives what a search finds, supplied by the caller. */
public interface IResult<T>
{
    /** Reports a found primitive and how it lies against the region. */
    public void mark(T prim, Containment c);
}
